/*
 * Shows the same paged pull-to-refresh story list as the ranking page, here fed by
 * _a=ProgramReferrer and cached under todayRecommentCache. An auto-scrolling image banner is added
 * as the list's header view. Each cached or fetched JSON object holds "last", a "data" array of
 * StoryInfo and a "focus_img" array of FocusInfo, and the focus array drives both the banner pages
 * and a row of dot indicators. The fragment is the banner's page change listener, recolouring the
 * dots as pages change. getBannerInfo fetches one live item by id and opens it.
 */
package cn.alrano.m.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.alrano.m.R;
import cn.alrano.m.adapter.ImagePagerAdapter;
import cn.alrano.m.adapter.TodayRankingExpandableAdapter;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.FocusInfo;
import cn.alrano.m.model.LiveItemInfo;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.ToastUtils;
import cn.alrano.m.views.AutoScrollViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.yisheng.pulltorefresh.PullToRefreshBase;
import com.yisheng.pulltorefresh.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class RecommentFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	/**
	 * Tag passed to LogicUtil.gotoLiveActivity when getBannerInfo opens a live item.
	 */
	public static final String LIVE = "recommentFragment_live";
	private PullToRefreshExpandableListView refreshExpandableListView;
	private ExpandableListView today_explv;// todayExpandableList
	private TodayRankingExpandableAdapter todayAdapter;
	/**
	 * Paging cursor from the latest "last" field; while it is empty a pull-up sends no last_id.
	 */
	private String last = "";
	/**
	 * Shared in place by the adapter and the click handler; it is cleared and refilled, never
	 * reassigned.
	 */
	private List<StoryInfo> todayList = new ArrayList<StoryInfo>();
	/**
	 * Banner items; null until a cache or response is parsed and reassigned by each parse, so
	 * setData hands the current list to pagerAdapter every time.
	 */
	private List<FocusInfo> focusList;
	private AutoScrollViewPager viewPager;// todayBanner
	private LinearLayout dots_ll;
	private ImagePagerAdapter pagerAdapter;
	private View view;

	/**
	 * Inflated once here and attached as the list header the first time setData builds the
	 * adapter.
	 */
	private View bannerView;
	private LiveItemInfo liveItem = null;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The kept view is detached from its previous parent so it can be returned again; init and
		// the first request run only on first creation.
		if (view != null) {
			if (view.getParent() != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.today_layout, null);
			init();
			getData(false);
		}

		return view;
	}

	private void init() {
		refreshExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.today_explv);
		today_explv = refreshExpandableListView.getRefreshableView();
		refreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Pull down reloads the first page; pull up asks for the page after last.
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
		// Consumes group taps until setData installs the real handler.
		today_explv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		bannerView = LayoutInflater.from(activity).inflate(R.layout.today_banner_layout, null);
		viewPager = (AutoScrollViewPager) bannerView.findViewById(R.id.today_banner_pager);
		dots_ll = (LinearLayout) bannerView.findViewById(R.id.today_banner_dot_ll);
		// focusList is still null on first creation; setData supplies the parsed list later
		// through setList.
		pagerAdapter = new ImagePagerAdapter(activity, focusList, this);
		// The cache has the same shape as a response's data; any exception is logged and the lists
		// keep what they held until the network answer.
		try {
			String todaycache = MyDb.select("todayRecommentCache");
			logger("todayRecommentCache ", todaycache == null ? "缓存为空" : todaycache.toString());
			if (!TextUtils.isEmpty(todaycache)) {
				logger("取缓存 Today");
				JSONObject job = JSON.parseObject(todaycache);
				last = job.getString("last");
				List<StoryInfo> temptodayList = JSON.parseArray(job.getString("data"), StoryInfo.class);
				if (todayList != null)
					todayList.clear();
				todayList.addAll(temptodayList);
				logger("temptodayList ", temptodayList.toString());
				if (focusList == null) {
					focusList = new ArrayList<>();
				} else {
					focusList.clear();
				}
				focusList = JSON.parseArray(job.getString("focus_img"), FocusInfo.class);
				logger("focusList ", focusList.toString());
				// The banner and the list header are first set up here or after the first
				// successful response, whichever comes first.
				setData();
			}
		} catch (Exception e) {
			logger("todayRecommentCache ", " 缓存出问题了 " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * As on the ranking page, isPullUp true appends the next page.
	 */
	private void getData(final boolean isPullUp) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "today");
		params.addQueryStringParameter("_a", "ProgramReferrer");
		// last_id is sent only on a pull-up with a non-empty cursor.
		if (isPullUp && !"".equals(last))
			params.addQueryStringParameter("last_id", last);
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
		sendHttpGet("http://api.sample-host.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {
			@Override
			public void onSuccess(MyHttpInfo respInfo) {
				if (respInfo.getStatus()) {
					if (!TextUtils.isEmpty(respInfo.getData())) {
						final String tempJson = respInfo.getData();
						final JSONObject job = JSON.parseObject(respInfo.getData());
						last = job.getString("last");
						List<StoryInfo> temptodayList = JSON.parseArray(job.getString("data"), StoryInfo.class);
						if (temptodayList != null) {
							// Banner items are re-parsed from every successful response, pull-ups
							// included, so the banner follows the newest page.
							if (focusList != null)
								focusList.clear();
							else
								focusList = new ArrayList<>();
							focusList = JSON.parseArray(job.getString("focus_img"), FocusInfo.class);

							// Pull-up appends; a refresh replaces the list and rewrites the cache
							// with the raw data string on a background thread.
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
										MyDb.insertOrUpdate("todayRecommentCache", tempJson, "todayRecomment");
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
				// The indicator is stopped after success or a server error, and onFailure does the
				// same.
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
		// The pager is re-bound on each call with infinite looping and a 3000 ms auto-scroll
		// interval, then the dots are redrawn with the first highlighted.
		pagerAdapter.setList(focusList);
		pagerAdapter.setInfiniteLoop(true);
		pagerAdapter.notifyDataSetChanged();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setInterval(3000L);
		pagerAdapter.setList(focusList);
		viewPager.startAutoScroll();
		setDots(0);

		if (today_explv == null) {
			today_explv = (ExpandableListView) activity.findViewById(R.id.today_explv);
		}
		// First call only: the banner header is added before setAdapter, the order ListView
		// requires for header views on older Android releases.
		if (todayAdapter == null) {
			todayAdapter = new TodayRankingExpandableAdapter(activity, todayList, "recomment");
			today_explv.addHeaderView(bannerView);
			today_explv.setAdapter(todayAdapter);
		} else {
			todayAdapter.setData(todayList);
		}
		todayAdapter.notifyDataSetChanged();
		// All groups are expanded, and the handler below consumes taps so they stay open.
		for (int i = 0; i < todayList.size(); i++) {
			today_explv.expandGroup(i);
		}
		today_explv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				StoryInfo info = todayList.get(groupPosition);

				// Type 1 opens the link in the web view activity; type 2 opens the player for a
				// non-zero item id, else the album; the tap is always consumed.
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


	/**
	 * Builds one 30x30 dot per focus item, white at index and black elsewhere; for example, 4
	 * items with index 0 give white, black, black, black. While focusList is null, nothing is
	 * drawn.
	 */
	private void setDots(int index) {
		if (focusList != null) {
			dots_ll.removeAllViews();
			for (int i = 0; i < focusList.size(); i++) {
				ImageView iv = new ImageView(activity);
				iv.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
				if (i == index) {
					iv.setImageResource(R.drawable.dot_white);
				} else {
					iv.setImageResource(R.drawable.dot_black);
				}
				iv.setPadding(3, 10, 3, 10);
				dots_ll.addView(iv);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * With infinite looping the pager position can exceed the item count, so it is taken modulo
	 * the size: position 7 with 3 items lights dot 1. Dots are updated only when their count
	 * matches focusList, that is, after setDots has built them for the current list.
	 */
	@Override
	public void onPageSelected(int position) {
		if (dots_ll.getChildCount() == focusList.size()) {
			int pos = position % focusList.size();
			if (pos < 0) {
				pos = 0;
			}
			for (int i = 0; i < focusList.size(); i++) {
				if (i == pos) {
					((ImageView) dots_ll.getChildAt(i)).setImageResource(R.drawable.dot_white);
				} else {
					((ImageView) dots_ll.getChildAt(i)).setImageResource(R.drawable.dot_black);
				}
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}


	/**
	 * Requests the live item for item_id with _a=liveItem; a successful non-empty response is
	 * parsed into liveItem and opened through LogicUtil.gotoLiveActivity with the LIVE tag. No
	 * refresh indicator is involved.
	 */
	public void getBannerInfo(int item_id) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "today");
		params.addQueryStringParameter("_a", "liveItem");
		params.addQueryStringParameter("item_id", item_id + "");
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
		sendHttpGet("http://api.sample-host.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {
			@Override
			public void onSuccess(MyHttpInfo respInfo) {

				if (respInfo.getStatus()) {
					logger("Chien", "进入了");
					if (!TextUtils.isEmpty(respInfo.getData())) {
						liveItem = JSON.parseObject(respInfo.getData(), LiveItemInfo.class);
						logger("Chien",liveItem.getTitle());
						LogicUtil.gotoLiveActivity(activity, LIVE, null, null, liveItem, null);
					}

				} else {
					ToastUtils.show(activity, respInfo.getMsg());
				}

			}

			@Override
			public void onFailure(Exception error, String msg) {
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.show(activity, msg);
				}
				error.printStackTrace();
				logger("Chien", msg);
			}
		});
	}


}
