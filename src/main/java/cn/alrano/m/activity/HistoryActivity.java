/*
 * Shows the user's listening history in a pull-to-refresh list that only allows pull-down. The
 * base list activity sends the request built by createRequestParams and passes the returned data
 * to requestSuccess. requestSuccess replaces the rows in place. Tapping a row opens the player for
 * that item. When Constants.isShow() is true, a share button fetches campaign data with
 * getShareData and then shares it through shareToCircle.
 */
package cn.alrano.m.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.alrano.m.R;
import cn.alrano.m.adapter.HistoryAdapter;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.HistoryInfo;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.utils.Constants;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.TimeUtils;
import cn.alrano.m.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.yisheng.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :收听历史
 */
public class HistoryActivity extends BaseListViewActivity {
	
	/**
	 * The adapter holds this same instance, so requestSuccess changes it in place instead of
	 * assigning a new list.
	 */
	private List<HistoryInfo> historyInfoList;
	private HistoryAdapter adapter;
	/**
	 * Filled by getShareData and read by shareToCircle.
	 */
	private String pic_url,share_title,share_url;
	
	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setTitle("收听历史");
		initGoBack(getResources().getString(R.string.boya_fm), null);
		// The share button is added only when Constants.isShow() returns true.
		if (Constants.isShow()) {
			initRightImg(R.drawable.img_share_active, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// These two lines only log time comparisons. Sharing goes ahead regardless of
					// their result.
					LogUtils.e("Dbgtime" + (TimeUtils.getTimeInLong(Constants.BEGIN_TIME) <= TimeUtils.getCurrentTimeInLong()));
					LogUtils.e("DbgBegintime" + (TimeUtils.getCurrentTimeInLong() > TimeUtils.getTimeInLong(Constants.END_TIME)));
					getShareData();
				}
			});
		}
		//只允许下拉刷新
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		historyInfoList = new ArrayList<HistoryInfo>();
		adapter = new HistoryAdapter(this, historyInfoList);
		lv.setAdapter(adapter);
		// Requests page 1 on first display.
		getData(1);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one ahead of the data index, so position 0 is a row before
				// the first history item.
				HistoryInfo historyInfo = historyInfoList.get(position - 1);
				LogicUtil.gotoPlayerActivity(HistoryActivity.this.activity,
						String.valueOf(historyInfo.getItem_id()));
			}
		});
	}

	/**
	 * Description :获取分享的接口
	 */
	private void getShareData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "user");
		params.addQueryStringParameter("_a", "activity");
		params.addQueryStringParameter("active_id", Constants.ACTIVE_ID);
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
		sendHttpGet("http://api.kidstory.example/?", params,new MyHttpRequestCallBack<MyHttpInfo>() {

			@Override
			public void onSuccess(MyHttpInfo respInfo) {
				// Share data is read only from a successful, non-empty response. Otherwise nothing
				// happens.
				if (respInfo.getStatus() && !TextUtils.isEmpty(respInfo.getData())) {
					JSONObject job = JSON.parseObject(respInfo.getData());
					pic_url = job.getString("media");
					share_url = job.getString("url");
					share_title = job.getString("title");
					LogUtils.e("pic_url" + pic_url + "," + "share_url" + share_url);
					shareToCircle();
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

	/**
	 * 分享到朋友圈
	 */
	private void shareToCircle(){
		// Sharing is skipped when the response had no url. content is an inherited field.
		if (share_url != null) {
			shareToCircle(pic_url, share_title, content, share_url, null);
		}
	}
	@Override
	protected RequestParams createRequestParams() {
		// Only the controller and action are set here.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "user");
		params.addQueryStringParameter("_a", "history");
		return params;
	}

	@Override
	protected void requestSuccess(String data) {
		// An empty or unparsable-to-empty response empties the rows shown too, then calls dataNull().
		List<HistoryInfo> tempList = JSON.parseArray(data, HistoryInfo.class);
		if (tempList == null || tempList.size() == 0) {
			historyInfoList.clear();
			adapter.notifyDataSetChanged();
			dataNull();
		} else {
			// Each success replaces the whole list rather than appending, so the rows always
			// mirror the latest response.
			historyInfoList.clear();
			historyInfoList.addAll(tempList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean listIsNull() {
		return historyInfoList == null || historyInfoList.size() == 0;
	}
}
