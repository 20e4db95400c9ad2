/*
 * Shows a pull-to-refresh list of day groups of stories, with every group kept expanded. The view
 * is inflated once and reused; on first inflation init fills the list from the JSON cached in the
 * local database, and getData then requests fresh data. Pulling down replaces the list and
 * rewrites the cache in the background, while pulling up sends the stored next_day cursor as time
 * and appends the days it returns. setData binds todayList to the adapter, expands all groups and
 * routes child clicks by redirect type.
 */
package cn.alrano.m.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.alrano.m.R;
import cn.alrano.m.adapter.TodayExpandableAdapter;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.FocusInfo;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.model.TodayGroupInfo;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.yisheng.pulltorefresh.PullToRefreshBase;
import com.yisheng.pulltorefresh.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class NewFragment extends BaseFragment {
	private View view;
	private PullToRefreshExpandableListView refreshExpandableListView;
	private ExpandableListView today_explv;
	private TodayExpandableAdapter todayAdapter;
	/**
	 * Cursor taken from next_day in the cache or the last response; while it is empty, a pull-up
	 * sends no time parameter.
	 */
	private String time = "";
	private List<FocusInfo> focusList;

	/**
	 * The single list shared by the adapter and the click handler; it is cleared and refilled in
	 * place, never replaced.
	 */
	private List<TodayGroupInfo> todayList = new ArrayList<TodayGroupInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// 复用已创建的视图，先从原父容器中移除
		if (view != null) {
			// A view can have only one parent, so the reused view must be detached from its old
			// container before it is returned again.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.today_layout, null);
			init();
			getData(false);
		}
		return view;
	}

	private void init() {
		refreshExpandableListView = (PullToRefreshExpandableListView) view
				.findViewById(R.id.today_explv);
		today_explv = refreshExpandableListView.getRefreshableView();

		// BOTH enables pull-down and pull-up, which map to a replacing load and an appending load.
		refreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshExpandableListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {

						getData(false);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {

						getData(true);
					}
				});

		today_explv.setGroupIndicator(null);

		// 拦截分组点击，使分组始终保持展开
		today_explv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				// Consuming the group click stops groups from collapsing.
				return true;
			}
		});

		try {
			// Reads the key that getData writes; any parse error is caught and logged, leaving the
			// list as far as it got.
			String todaycache = MyDb.select("todayNewCache");
			logger("todayNewCache ", todaycache == null ? "缓存为空"
					: todaycache.toString());
			if (!TextUtils.isEmpty(todaycache)) {
				logger("取缓存 Today");
				JSONObject job = JSON.parseObject(todaycache);
				// Restores the cursor so a pull-up right after the cached page continues from it.
				time = job.getString("next_day");
				List<TodayGroupInfo> temptodayList = JSON.parseArray(job.getString("days"), TodayGroupInfo.class);

				if (todayList != null) {
					todayList.clear();
				}
				todayList.addAll(temptodayList);
				logger("temptodayList ", temptodayList.toString());
				setData();
			}
		} catch (Exception e) {
			logger("todayNewCache ", " 缓存出问题了 " + e.toString());
			e.printStackTrace();
		}
	}
	private void getData(final boolean isPullUp) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "today");
		params.addQueryStringParameter("_a", "ProgramNew");
		params.addQueryStringParameter("day", "2");
		// The cursor is sent only for pull-up, so a pull-down always asks for the latest page.
		if (isPullUp && !"".equals(time)) {
			params.addQueryStringParameter("time", time);
		}
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
		sendHttpGet("http://api.kidsapp.example/?", params,
				new MyHttpRequestCallBack<cn.alrano.m.model.MyHttpInfo>() {
					@Override
					public void onSuccess(cn.alrano.m.model.MyHttpInfo respInfo) {
						if (respInfo.getStatus()) {
							if (!TextUtils.isEmpty(respInfo.getData())) {
								// Kept as a final copy for the background cache write.
								final String tempJson = respInfo.getData();
								JSONObject job = JSON.parseObject(respInfo.getData());
								// Updated on every successful response, for pull-down and pull-up
								// alike.
								time = job.getString("next_day");
								List<TodayGroupInfo> temptodayList = JSON.parseArray(job.getString("days"), TodayGroupInfo.class);
								if (temptodayList != null) {
									// Only replacing loads are cached, so the cache always holds
									// the first page and never appended pages.
									if (isPullUp) {
										todayList.addAll(temptodayList);
										logger("上拉 " + todayList.size() + "   " + todayList.toString());
									} else {
										if (todayList != null) {
											todayList.clear();
										}
										todayList.addAll(temptodayList);

										// Writes the cache to the database off the main thread.
										new AsyncTask<Void, Void, Void>() {
											@Override
											protected Void doInBackground(
													Void... params) {
												logger("缓存 Today");
												MyDb.insertOrUpdate(
														"todayNewCache",
														tempJson, "todayNew");
												return null;
											}
										}.execute();
									}
									setData();
								}
							}
						} else {
							ToastUtils.show(activity, respInfo.getMsg());
						}
						// Called after success and failure alike so the refresh indicator always
						// stops.
						refreshExpandableListView.onRefreshComplete();
					}

					@Override
					public void onFailure(Exception error, String msg) {
						if (!TextUtils.isEmpty(msg)) {
							ToastUtils.show(activity, msg);
						}
						error.printStackTrace();
						refreshExpandableListView.onRefreshComplete();
					}
				});

	}

	protected void setData() {
		// Falls back to looking up the list in the activity when the field is not set.
		if (today_explv == null) {
			today_explv = (ExpandableListView) activity
					.findViewById(R.id.today_explv);
		}

		// The adapter is created once and later only given the list again.
		if (todayAdapter == null) {
			todayAdapter = new TodayExpandableAdapter(activity, todayList);
			today_explv.setAdapter(todayAdapter);
		} else {
			todayAdapter.setData(todayList);
		}

		todayAdapter.notifyDataSetChanged();
		// Groups can open only through this loop, since group clicks are consumed.
		for (int i = 0; i < todayList.size(); i++) {
			today_explv.expandGroup(i);
		}

		today_explv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				StoryInfo info = todayList.get(groupPosition)
						.getDay_data().get(childPosition);
					// Type 1 opens the link in a web view; type 2 opens the player when item_id is
					// non-zero, otherwise the album; any other type does nothing, but the click is
					// still consumed.
					if (info.getRedirect_type() == 1) {
						LogicUtil.gotoPubWebviewActivity(activity, "" + info.getLink(), null);

					} else if (info.getRedirect_type() == 2) {
						if (info.getItem_id() != 0) {
							LogicUtil.gotoPlayerActivity(activity, String.valueOf(info.getItem_id()));
						} else {
							logger("Chien专辑", String.valueOf(info.getAlbum_id()));
							LogicUtil.gotoAlbumActivity(activity, String.valueOf(info.getAlbum_id()));
						}
					}

				return true;
			}
		});
	}
}
