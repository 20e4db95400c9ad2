/*
 * Shows the signed-in user's collected items as a pull-to-refresh list and opens the player for a
 * tapped entry. It overrides the list-activity hooks for building the user/collection request
 * parameters, applying a successful response and reporting an empty list. Each successful response
 * replaces the whole list contents.
 */
package cn.alrano.m.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.alrano.m.R;
import cn.alrano.m.adapter.CollectAdapter;
import cn.alrano.m.model.CollectInfo;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.UrlConfig;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.yisheng.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseListViewActivity implements
		UrlConfig {

	private CollectAdapter adapter;
	private List<CollectInfo> collectInfoList;

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setTitle("我的收藏");
		initGoBack(getResources().getString(R.string.boya_fm), null);
		// Pull-from-start only: the collection is always reloaded as a whole, with no paging.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		collectInfoList = new ArrayList<>();
		// The adapter holds this list instance, so requestSuccess edits it in place and then
		// notifies.
		adapter = new CollectAdapter(this, collectInfoList);
		lv.setAdapter(adapter);
		getData(1);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Click positions run one ahead of collectInfoList indices, so position 1 maps to
				// the first collected entry.
				CollectInfo collectInfo = collectInfoList.get(position - 1);
				LogicUtil.gotoPlayerActivity(activity, String.valueOf(collectInfo.getItem_id()));
			}
		});
	}

	/**
	 * 封装获取数据的参数
	 */
	@Override
	protected RequestParams createRequestParams() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "user");
		params.addQueryStringParameter("_a", "collection");
		params.addQueryStringParameter(NetUtils.getTimestampParameter(activity));
		return params;
	}

	/**
	 * 获取请求成功数据后对数据进行处理
	 */
	@Override
	protected void requestSuccess(String data) {
		List<CollectInfo> tempList = JSON.parseArray(data, CollectInfo.class);
		// A null or empty response empties the shown list too, then calls dataNull.
		if (tempList == null || tempList.size() == 0) {
			collectInfoList.clear();
			adapter.notifyDataSetChanged();
			dataNull();
		} else {
			collectInfoList.clear();
			collectInfoList.addAll(tempList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean listIsNull() {
		// True before the first response arrives and after an empty one.
		return collectInfoList == null || collectInfoList.size() == 0;
	}

}
