/*
 * Shows a pull-to-refresh expandable list of StoryInfo groups. It is filled first from a JSON
 * string cached in MyDb under todayRankingCache, then from a GET request with _c=today and
 * _a=ProgramIndividuation. init wires up the list and loads the cache, and getData fetches a page.
 * A refresh or first load replaces todayList and rewrites the cache in the background, while a
 * pull-up appends to it using the saved last cursor. setData pushes todayList into the adapter and
 * expands every group, so last and todayList are state shared by the cache load, the responses and
 * the group clicks.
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
import cn.alrano.m.adapter.TodayRankingExpandableAdapter;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.model.StoryInfo;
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

public class RankingFragment extends BaseFragment {

	/**
	 * Wrapper whose inner ExpandableListView is kept in today_explv; onRefreshComplete is called
	 * on it after every request so its refresh indicator stops.
	 */
	private PullToRefreshExpandableListView refreshExpandableListView;
	private ExpandableListView today_explv;// todayExpandableList

	private TodayRankingExpandableAdapter todayAdapter;
	/**
	 * Paging cursor read from the "last" field of the latest cached or fetched JSON; while it is
	 * empty a pull-up sends no last_id.
	 */
	private String last = "";

	/**
	 * Shared with the adapter and the group click handler; it is cleared and refilled in place,
	 * never reassigned, so click positions match what the adapter shows.
	 */
	private List<StoryInfo> todayList = new ArrayList<StoryInfo>();

	private View view;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// On a repeat call the kept view is detached from its old parent, since a view may have
		// only one parent; init and the first request run only on first creation.
		if (view != null) {
			if (view.getParent() != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.today_layout, null);
			init();
			// Runs after init has shown any cached list, so cached stories appear at once and are
			// then replaced by the fresh first page.
			getData(false);
		}

		return view;
	}

	private void init() {
		refreshExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.today_explv);
		today_explv = refreshExpandableListView.getRefreshableView();
		refreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				getData(true);
			}
		});
		today_explv.setGroupIndicator(null);
		// Consumes group taps, blocking expand and collapse, until setData installs the real
		// handler.
		today_explv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		// A parse or database failure is only logged and leaves todayList as it was until the
		// network answer arrives.
		try {
			String todaycache = MyDb.select("todayRankingCache");
			logger("todayRankingCache ", todaycache == null ? "缓存为空" : todaycache.toString());
			if (!TextUtils.isEmpty(todaycache)) {
				logger("取缓存 TodayRanking");

				JSONObject job = JSON.parseObject(todaycache);
				last = job.getString("last");
				List<StoryInfo> temptodayList = JSON.parseArray(job.getString("data"), StoryInfo.class);
				if (todayList != null)
					todayList.clear();
				todayList.addAll(temptodayList);
				logger("temptodayList ", temptodayList.toString());
				setData();
			}
		} catch (Exception e) {
			logger("todayRankingCache ", " 缓存出问题了 " + e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * @param isPullUp true:上拉   false:下拉/初始化
	 */
	private void getData(final boolean isPullUp) {
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("_c", "today");
		params.addQueryStringParameter("_a", "ProgramIndividuation");
		// last_id is added only for a pull-up with a non-empty cursor; a pull-down always asks for
		// the first page.
		if (isPullUp && !"".equals(last))
			params.addQueryStringParameter("last_id", last);
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
		sendHttpGet("http://api.sample-host.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {
			@Override
			public void onSuccess(MyHttpInfo respInfo) {
				if (respInfo.getStatus()) {
					if (!TextUtils.isEmpty(respInfo.getData())) {
						final String tempJson = respInfo.getData();
						JSONObject job = JSON.parseObject(respInfo.getData());
						last = job.getString("last");
						List<StoryInfo> temptodayList = JSON.parseArray(job.getString("data"), StoryInfo.class);
						if (temptodayList != null) {
							// Pull-up appends the page; otherwise the list is replaced and the raw
							// data string is written to the cache on a background thread, keeping
							// the database write off the UI thread.
							if (isPullUp) {
								todayList.addAll(temptodayList);
								logger("上拉 " + todayList.size() + "   " + todayList.toString());
							} else {
								if (todayList != null)
									todayList.clear();
								todayList.addAll(temptodayList);

								new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										logger("缓存 Today");
										MyDb.insertOrUpdate("todayRankingCache", tempJson, "todayRanking");
										return null;
									}
								}.execute();
							}
							// Reached only when "data" parsed to a list; an empty data string
							// leaves the view unchanged.
							setData();
						}
					}
				} else {
					ToastUtils.show(activity, respInfo.getMsg());
				}
				refreshExpandableListView.onRefreshComplete();
			}

			@Override
			public void onFailure(Exception error, String msg) {
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.show(activity, msg);
				}
				error.printStackTrace();
				// Stopping the indicator on failure too lets the user pull again.
				refreshExpandableListView.onRefreshComplete();
			}
		});
	}

	protected void setData() {
		if (today_explv == null) {
			today_explv = (ExpandableListView) activity.findViewById(R.id.today_explv);
		}
		if (todayAdapter == null) {
			todayAdapter = new TodayRankingExpandableAdapter(activity, todayList, "constants");
			today_explv.setAdapter(todayAdapter);
		} else {
			todayAdapter.setData(todayList);
		}
		todayAdapter.notifyDataSetChanged();
		// Every group is expanded, e.g. 20 stories open groups 0 to 19; since the handler below
		// consumes group taps, they stay open.
		for (int i = 0; i < todayList.size(); i++) {
			today_explv.expandGroup(i);
		}
		today_explv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				StoryInfo info = todayList.get(groupPosition);

				// Type 1 passes the link to the web view activity; type 2 opens the player for a
				// non-zero item id, else the album; any other type does nothing but the tap is
				// still consumed.
				if (info.getRedirect_type() == 1) {
					LogicUtil.gotoPubWebviewActivity(activity, "" + info.getLink(), null);
				} else if (info.getRedirect_type() == 2) {
					if (info.getItem_id() != 0) {
						LogicUtil.gotoPlayerActivity(activity, String.valueOf(info.getItem_id()));
					} else {
						LogicUtil.gotoAlbumActivity(activity, String.valueOf(info.getAlbum_id()));
					}
				}
				return true;
			}
		});

	}

}
