/*
 * Lists the albums of one channel identified by the cid extra, using the optional title extra as
 * the screen title. onCreate checks for cid, init sets up the title and list, and getData requests
 * the channel view. getData parses its album array into list, and setdata binds it. Tapping a row
 * opens the album screen with that album's id. If cid is missing, only a toast is shown and
 * nothing is set up.
 */
package cn.alrano.m.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.alrano.m.R;
import cn.alrano.m.adapter.FrequencyListAdapter;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.AlbumInfo;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Description :Bo频道列表
 */
public class FrequencyListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

  /**
   * Replaced as a whole by each successful response and null until then. onItemClick indexes it
   * directly by row position.
   */
  List<AlbumInfo> list;
  private FrequencyListAdapter adapter;
  private ListView frequency_list;
  private String cid;
  /**
   * Defaults to empty so setTitle gets a non-null value when the title extra is absent.
   */
  private String title = "";


  @Override
  protected void onCreate(Bundle saveInstance) {
    super.onCreate(saveInstance);
    this.setContentView(R.layout.frequencylist_layout);
    if (getIntent().hasExtra("cid")) {
      cid = getIntent().getStringExtra("cid");
      if (getIntent().hasExtra("title")) {
        title = getIntent().getStringExtra("title");
      }
      init();
      getData();
    } else {
      ToastUtils.show(activity, "缺少cid");
    }
  }

  private void init() {
    // Records an analytics event each time this screen is set up.
    MobclickAgent.onEvent(this, "frequency");
    setTitle(title);
    initGoBack(null, null);
    frequency_list = (ListView) findViewById(R.id.frequency_list);
    frequency_list.setOnItemClickListener(this);
  }

  private void getData() {
    RequestParams params = new RequestParams();
    params.addQueryStringParameter("_c", "channel");
    params.addQueryStringParameter("_a", "view");
    params.addQueryStringParameter("cid", cid);
    params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
    sendHttpGet("http://api.kidstory.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {

      @Override
      public void onSuccess(MyHttpInfo respInfo) {
        // A false status or empty data is ignored silently: no toast, and the list is left as it
        // was.
        if (respInfo.getStatus() && !TextUtils.isEmpty(respInfo.getData())) {
          JSONObject job = JSON.parseObject(respInfo.getData());
          // Only the album field of the data object is used.
          list = JSON.parseArray(job.getString("album"), AlbumInfo.class);
          setdata();
        }

      }

      @Override
      public void onFailure(Exception error, String msg) {
        if (!TextUtils.isEmpty(msg)) {
          ToastUtils.show(activity, msg);
        }
        error.printStackTrace();
      }
    });
  }

  private void setdata() {
    // The adapter is built on the first bind with the list current at that time. Every bind
    // reattaches it and notifies it.
    if (adapter == null) {
      adapter = new FrequencyListAdapter(activity, list);
    }
    frequency_list.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The clicked album id is passed on as a string.
    LogicUtil.gotoAlbumActivity(activity, list.get(position).getId() + "");
  }

}
