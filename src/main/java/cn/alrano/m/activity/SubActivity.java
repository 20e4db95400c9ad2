/*
 * Lists the user's subscribed albums in a pull-to-refresh list that refreshes only from the top.
 * The base list activity sends the request built by createRequestParams and passes each response
 * to requestSuccess, which replaces the whole list. The newSubs list from the launching intent
 * goes to the adapter. Tapping an album posts a "badgeGone" event for each matching
 * new-subscription entry and then opens that album.
 */
package cn.alrano.m.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.alrano.m.R;
import cn.alrano.m.adapter.SubAdapter;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.model.SubInfo;
import cn.alrano.m.model.SubscribInfo;
import cn.alrano.m.utils.LogicUtil;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.yisheng.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class SubActivity extends BaseListViewActivity {

	private List<SubInfo> subInfoList;
	private SubAdapter adapter;
	private ArrayList<SubscribInfo> newSubs;

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setTitle("我的订阅");
		initGoBack(getResources().getString(R.string.boya_fm), null);
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// Requires the intent to carry extras with a "newSubs" list; the click handler iterates it
		// without a null check.
		newSubs = getIntent().getExtras().getParcelableArrayList("newSubs");

		subInfoList = new ArrayList<SubInfo>();
		adapter = new SubAdapter(this, subInfoList, newSubs);
		lv.setAdapter(adapter);
		getData(1);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// List positions are one ahead of subInfoList, so the first album is tapped at
				// position 1 and read from index 0.
				SubInfo subInfo = subInfoList.get(position - 1);
				//清除该专辑的红点
				MyMessage msg = new MyMessage();
				// Every matching entry posts the same msg object, so duplicate ids in newSubs send
				// the event more than once.
				for (int i = 0;i < newSubs.size(); ++i) {
					if (subInfo.getAlbum_id() == newSubs.get(i).getId()) {
						msg.argInt1 = subInfo.getAlbum_id();
						EventBus.getDefault().post(msg, "badgeGone");
					}
				}
				LogicUtil.gotoAlbumActivity(activity,
						String.valueOf(subInfo.getAlbum_id()));
			}
		});

	}

	@Override
	protected RequestParams createRequestParams() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "user");
		params.addQueryStringParameter("_a", "subscribe");

		return params;
	}

	@Override
	protected void requestSuccess(String data) {
		List<SubInfo> tempList = JSON.parseArray(data, SubInfo.class);
		// A null or empty response empties the current list too, then calls dataNull.
		if (tempList == null || tempList.size() == 0) {
			subInfoList.clear();
			adapter.notifyDataSetChanged();
			dataNull();
		} else {
			// The response replaces the current items rather than being appended, so each reload
			// shows only the latest list.
			subInfoList.clear();
			subInfoList.addAll(tempList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean listIsNull() {
		// The base class checks this; a null or empty list both count as having no data.
		return (subInfoList == null || subInfoList.size() == 0);
	}

}
