/*
 * Shows a grid of HotInfo items, first from JSON cached in the local database and then from a
 * network GET request. A successful response replaces the list, rebuilds the grid adapter and
 * saves the raw JSON back to the cache on a background thread. The inflated view is created once
 * and reused, and tapping a cell opens the album screen for that item's id.
 */
package cn.alrano.m.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.alrano.m.R;
import cn.alrano.m.adapter.CategoryGridAdapter;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.HotInfo;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class HotFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    private View view;
    private List<HotInfo> list;
    private GridView gridview;
    private CategoryGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept across view recreation, so a reused view is only detached from its old
        // parent (a view may have just one parent), and neither the cache nor the network is read
        // again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        else {
            view = inflater.inflate(R.layout.hot_layout, null);
            gridview = (GridView) view.findViewById(R.id.hot_gridview);
            //取缓存
            try {
                String hotcache = MyDb.select("HotFragment");
                if (!TextUtils.isEmpty(hotcache)) {
                    logger("取缓存 HotFragment");
                    list = JSON.parseArray(hotcache, HotInfo.class);
                    setdata();
                }
            } catch (Exception e) {
            }
            // The request runs even after a cache hit, so the cached grid shows first and is
            // replaced when the response arrives.
            getdata();
        }
            return view;
    }

    private void getdata() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("_c", "subject");
        params.addQueryStringParameter("_a", "index");
        params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
        sendHttpGet("http://api.storyhub.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {
            @Override
            public void onSuccess(MyHttpInfo respInfo) {
                // Only a true status with non-empty data replaces the list; otherwise whatever was
                // loaded from the cache stays on screen.
                if (respInfo.getStatus() && !TextUtils.isEmpty(respInfo.getData())) {
                    final String  tempJson = respInfo.getData() ;
                    list = JSON.parseArray(tempJson,HotInfo.class);
                    setdata();
                    // The same JSON string that was just parsed is written under the key that
                    // onCreateView reads, off the main thread.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            logger("缓存 HotFragment");
                            MyDb.insertOrUpdate("HotFragment", tempJson, "HotFragment");
                            return null;
                        }
                    }.execute();
                }
            }
            @Override
            public void onFailure(Exception error, String msg) {
                // The toast appears only for a non-empty message, while the stack trace is printed
                // on every failure.
                if(!TextUtils.isEmpty(msg)){
                    ToastUtils.show(activity,msg);
                }
                error.printStackTrace();
            }

        });
    }

    /**
     * A new adapter is built from the current list on each call, so list must be assigned first;
     * both the cache and the network paths call this.
     */
    protected void setdata() {
        adapter = new CategoryGridAdapter(activity, list);
        //分类列表
        gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gridview.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes list directly, which matches the adapter because setdata always
        // builds the adapter from this same list.
        HotInfo info = list.get(position);
        LogicUtil.gotoAlbumActivity(activity,String.valueOf(info.getId()));


    }
}
