/*
 * Shows three live-broadcast lists as pages under a title bar: history, today and upcoming. Each
 * list has its own LiveView, which fetches its first page when the screen is created.
 */
package cn.alrano.m.activity;

import android.os.Bundle;

import cn.alrano.m.viewutil.LiveView;

/**
 * 我的直播间
 */
public class MyLiveActivity extends BaseViewPageActivityWithTitle {
	public static final String LIVE_FUTURE = "live_future";
	public static final String LIVE_TODAY = "live_today";
	public static final String LIVE_HISTORY = "live_history";

	private LiveView live_history = null;
	private LiveView live_today = null;
	private LiveView live_future = null;

	@Override
	protected void onCreate(Bundle saveInstance) {
		// The three pages and itemCount are filled before super.onCreate. Page order here must
		// match the title order in getTitleContents.
		boolLoadFirst = true;
		live_history = new LiveView(this, LIVE_HISTORY);
		live_today = new LiveView(this, LIVE_TODAY);
		live_future = new LiveView(this, LIVE_FUTURE);

		views.add(live_history.get_View());
		views.add(live_today.get_View());
		views.add(live_future.get_View());
		itemCount = views.size();
		super.onCreate(saveInstance);
		initGoBack(null, null);
		setTitle("直播间");
		// Index 1 is the second entry, the today list, which pairs with the second title.
		index = 1;
		init();
	}

	/**
	 * Each list fetches starting from its own page field, so the three lists load on their own.
	 */
	private void init() {
		live_history.getData(live_history.page);
		live_today.getData(live_today.page);
		live_future.getData(live_future.page);
	}

	/**
	 * Left empty because loading happens per list in init.
	 */
	@Override
	public void getData() {

	}

	@Override
	public void getTitleContents() {
		listTitle.add("历史直播");
		listTitle.add("今日直播");
		listTitle.add("将要直播");
	}
}
