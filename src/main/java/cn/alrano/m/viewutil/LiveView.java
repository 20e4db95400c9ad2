/*
 * Shows one of three live-broadcast lists in an expandable list, chosen by the key given to the
 * constructor: "live_history", "live_future", or any other key for today's list. Only the list and
 * adapter for that key are created; the other two stay null, and each method picks its branch by
 * currentPage. createRequestParams builds the query for the chosen list, requestSuccess parses the
 * JSON reply into it and refreshes its adapter, and get_View attaches that adapter and the click
 * listeners.
 */
package cn.alrano.m.viewutil;

import android.view.View;
import android.widget.ExpandableListView;

import cn.alrano.m.activity.BaseActivity;
import cn.alrano.m.adapter.LiveHistoryAdapter;
import cn.alrano.m.model.LiveInfo;
import cn.alrano.m.model.LiveItemInfo;
import cn.alrano.m.utils.ListUtils;
import cn.alrano.m.utils.LogUtils;
import cn.alrano.m.utils.LogicUtil;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class LiveView extends BaseExpanableView implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {
	private LiveItemInfo itemInfo = null;
	private LiveHistoryAdapter historyAdapter, futureAdapter, todayAdapter;
	List<LiveInfo> history_list, future_list, today_list;
	@Override
	protected boolean listIsNull() {
		if (currentPage.equals("live_history")) {
			return ListUtils.isEmpty(history_list);
		} else if (currentPage.equals("live_future")) {
			return ListUtils.isEmpty(future_list);
		} else {
			return ListUtils.isEmpty(today_list);
		}
	}
	/**
	 * Calls getData for the current page, then returns the matching list field as it stands once
	 * getData returns.
	 */
	public List<LiveInfo> getdata() {
		List<LiveInfo> list = null;
		if (currentPage.equals("live_history")) {
			getData(page);
			list = history_list;
		} else if (currentPage.equals("live_future")) {
			getData(page);
			list = future_list;
		} else {
			getData(page);
			list = today_list;
		}
		return list;
	}


	public LiveView(BaseActivity activity, String current) {
		super(activity, current);

		if (current.equals("live_history")) {
			history_list = new ArrayList<LiveInfo>();
			historyAdapter = new LiveHistoryAdapter(activity, history_list, "live_history");
		} else if (current.equals("live_future")) {
			future_list = new ArrayList<LiveInfo>();
			futureAdapter = new LiveHistoryAdapter(activity, future_list, "live_future");
		} else {
			today_list = new ArrayList<LiveInfo>();
			todayAdapter = new LiveHistoryAdapter(activity, today_list, "live_today");
		}
	}

	@Override
	protected RequestParams createRequestParams() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "user");
		// The type value picks the list: 1 for history, 3 for future, 2 for today.
		params.addQueryStringParameter("_a", "live");
		if (currentPage.equals("live_history")) {
			params.addQueryStringParameter("type", "1");
		} else if (currentPage.equals("live_future")) {
			params.addQueryStringParameter("type", "3");
		} else {
			params.addQueryStringParameter("type", "2");
		}
		return params;

	}

	@Override
	protected void requestSuccess(String data) {
		if (currentPage.equals("live_history")) {
			// The parsed list replaces the field and goes to the adapter, so later group clicks
			// index into the new data.
			history_list = JSON.parseArray(data, LiveInfo.class);
			historyAdapter.setData(history_list);
			historyAdapter.notifyDataSetChanged();
		} else if (currentPage.equals("live_future")) {
			future_list = JSON.parseArray(data, LiveInfo.class);
			futureAdapter.setData(future_list);
			futureAdapter.notifyDataSetChanged();
		} else {
			today_list = JSON.parseArray(data, LiveInfo.class);
			todayAdapter.setData(today_list);
			todayAdapter.notifyDataSetChanged();
		}
	}


	public View get_View() {
		if (currentPage.equals("live_history")) {
			exp_lv.setAdapter(historyAdapter);
		} else if (currentPage.equals("live_future")) {
			exp_lv.setAdapter(futureAdapter);
		} else {
			exp_lv.setAdapter(todayAdapter);
		}
		exp_lv.setOnGroupClickListener(this);
		exp_lv.setOnChildClickListener(this);
		return view;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (currentPage.equals("live_history")) {
			// History groups flip their expan flag and redraw; future groups do nothing; today
			// groups open the live screen, passing the group position as text.
			history_list.get(groupPosition).setExpan(!history_list.get(groupPosition).isExpan());
			historyAdapter.notifyDataSetChanged();
		} else if (currentPage.equals("live_future")) {
		} else {
			LiveInfo mLiveInfo = today_list.get(groupPosition);
			LogUtils.e(groupPosition + "Chien");
			LogicUtil.gotoLiveActivity(activity, "live_today", mLiveInfo, null, null,groupPosition+"");
		}
		// Returning false leaves the ExpandableListView's own expand and collapse handling in
		// place.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		boolean handled = false;
		if (currentPage.equals("live_history")) {
			// Child clicks count as handled only on the history page.
			handled = true;
		} else if (currentPage.equals("live_future")) {
		}

		return handled;
	}
}
