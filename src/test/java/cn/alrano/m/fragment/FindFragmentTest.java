/*
 * Checks the find screen's recommended, newest and ranking lists against the test backend. Pulling
 * down reloads a list, and pulling up pages more rows until no more come. A tap on a row or banner
 * page opens the screen its redirect type names. Ranking rows are numbered with two digits, or
 * show VIP.
 */
package cn.alrano.m.fragment;

import static cn.alrano.m.MainScreen.drag;
import static cn.alrano.m.MainScreen.idle;
import static cn.alrano.m.MainScreen.lists;
import static cn.alrano.m.MainScreen.opened;
import static cn.alrano.m.MainScreen.start;
import static cn.alrano.m.MainScreen.views;
import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import cn.alrano.m.R;
import cn.alrano.m.activity.AlbumDetailActivity;
import cn.alrano.m.activity.LiveActivity;
import cn.alrano.m.activity.MainActivity;
import cn.alrano.m.activity.PlayerActivity;
import cn.alrano.m.activity.PubWebviewActivity;
import cn.alrano.m.adapter.TodayExpandableAdapter;
import cn.alrano.m.views.AutoScrollViewPager;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

	/** Pulls the list down (or, scrolled to its end, up) and waits until the reply has been shown. */
	private static void pull(final ExpandableListView list, boolean up) {
		// A one-element array lets the anonymous observer set a flag the method can read.
		final boolean[] shown = {false};
		// The observer is registered before the drag, so only the reply to this pull sets the
		// flag.
		list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				shown[0] = true;
			}
		});
		// The list must sit at its last row, or first, for the drag to go past that edge.
		list.setSelection(up ? list.getCount() - 1 : 0);
		idle(0);
		ViewGroup pullable = (ViewGroup) list.getParent();
		// A negative offset drags up for more, and a positive one drags down to reload.
		drag(pullable, 0, up ? -200 : 200);
		TextView status = (TextView) ((ViewGroup) pullable.getChildAt(0)).getChildAt(0);
		// Only a pull down shows the status text while waiting.
		assertEquals(up ? View.GONE : View.VISIBLE, status.getVisibility());
		waitFor(() -> shown[0]);
		assertEquals("the pull indicator stops", View.GONE, status.getVisibility());
	}

	private static String rowText(ExpandableListView list, int group, int id) {
		// A null convertView makes the adapter build a new row, whose text is then read.
		View row = list.getExpandableListAdapter().getGroupView(group, true, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The 最新 list (stories grouped by day). */
	private static ExpandableListView newest(MainActivity a) {
		// The 最新 list is the one using TodayExpandableAdapter.
		for (ExpandableListView l : lists(a)) {
			if (l.getExpandableListAdapter() instanceof TodayExpandableAdapter) {
				return l;
			}
		}
		throw new AssertionError("no 最新 list");
	}

	/** Taps a row: a group, or with child >= 0 a group's child. */
	private static void tap(ExpandableListView list, int group, int child) {
		// A child below 0 taps the group row; otherwise the packed position is turned into its
		// flat list position.
		int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, list.getItemIdAtPosition(flat));
	}

	@Test
	public void theThreeFindTabsShowRecommendedNewestAndRanking() {
		backend();
		MainActivity a = start().get();
		ExpandableListView recommended = lists(a).get(0);
		// Four recommended groups come with four banner dots.
		assertEquals(4, recommended.getExpandableListAdapter().getGroupCount());
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.today_banner_dot_ll)).getChildCount());
		assertEquals("佩奇去露营", rowText(recommended, 0, R.id.today_child_title));
		pull(recommended, true);
		// A pull up adds a second page of four; a pull down reloads back to the first four.
		assertEquals(8, recommended.getExpandableListAdapter().getGroupCount());
		pull(recommended, false);
		assertEquals(4, recommended.getExpandableListAdapter().getGroupCount());

		a.findViewById(R.id.txt_open).performClick();
		idle(0);
		// The 最新 tab button is disabled once selected.
		assertFalse(a.findViewById(R.id.txt_open).isEnabled());
		ExpandableListView newest = newest(a);
		assertEquals(2, newest.getExpandableListAdapter().getGroupCount());
		assertEquals("2016-05-05", rowText(newest, 0, R.id.today_group_date));
		tap(newest, 0, 0);
		assertEquals("101", opened(PlayerActivity.class).getStringExtra("storyId"));

		a.findViewById(R.id.txt_audio).performClick();
		// The ranking list appears only after its tab is opened and its data arrives.
		waitFor(() -> lists(a).size() == 2 && lists(a).get(1).getCount() > 0);
		ExpandableListView ranking = lists(a).get(1);
		// Rank numbers are two digits.
		assertEquals("01", rowText(ranking, 0, R.id.today_child_short_title));
		assertEquals("小星星", rowText(ranking, 0, R.id.today_child_title));
		tap(ranking, 0, -1);
		assertEquals("801", opened(PlayerActivity.class).getStringExtra("storyId"));
	}

	@Test
	public void rowsAndBannersOpenWhatTheirRedirectTypeSays() {
		backend();
		MainActivity a = start().get();
		ExpandableListView recommended = lists(a).get(0);
		// Group 0 opens the player, group 1 an album, and group 3 the web page.
		tap(recommended, 0, -1);
		assertEquals("101", opened(PlayerActivity.class).getStringExtra("storyId"));
		tap(recommended, 1, -1);
		assertEquals("2", opened(AlbumDetailActivity.class).getStringExtra("alid"));
		tap(recommended, 3, -1);
		assertEquals("http://m.storyhub.example/web/1.html", opened(PubWebviewActivity.class).getStringExtra("url"));

		AutoScrollViewPager banner = (AutoScrollViewPager) a.findViewById(R.id.today_banner_pager);
		// Each call waits one turn of 3000 ms, so turns 1 to 4 must come in order.
		assertEquals("3", bannerAfterTurn(banner, 1, AlbumDetailActivity.class).getStringExtra("alid"));
		assertEquals("http://m.storyhub.example/web/1.html", bannerAfterTurn(banner, 2, PubWebviewActivity.class).getStringExtra("url"));
		Intent live = bannerAfterTurn(banner, 3, LiveActivity.class);
		// The live intent is built into the screen to check that it shows the live title.
		LiveActivity screen = Robolectric.buildActivity(LiveActivity.class, live).setup().get();
		assertEquals("睡前故事会", ((TextView) screen.findViewById(R.id.live_title)).getText().toString());
		assertEquals("101", bannerAfterTurn(banner, 4, PlayerActivity.class).getStringExtra("storyId"));
	}

	/** Lets the banner turn by itself to its page number turn, taps that page and gives what it opened. */
	private static Intent bannerAfterTurn(AutoScrollViewPager banner, int turn, Class<? extends Activity> screen) {
		// The banner turns one page by itself in 3000 ms; the test taps the child whose left edge
		// is turn × width, e.g. 960 for turn 2 at width 480.
		idle(3000);
		assertEquals(turn, banner.getCurrentItem());
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i).getLeft() == turn * banner.getWidth()) {
				banner.getChildAt(i).performClick();
			}
		}
		return opened(screen);
	}

	@Test
	public void pullingUpPagesToTheEndAndRanksAreNumbered() {
		backend();
		MainActivity a = start().get();
		ExpandableListView recommended = lists(a).get(0);
		// The third pull adds nothing, so the count stays at 10.
		for (int n : new int[] {8, 10, 10}) {
			pull(recommended, true);
			assertEquals(n, recommended.getExpandableListAdapter().getGroupCount());
		}
		a.findViewById(R.id.txt_open).performClick();
		idle(0);
		ExpandableListView newest = newest(a);
		// Pages of 4, then 2 and 1 more day, then none.
		for (int n : new int[] {4, 6, 7, 7}) {
			pull(newest, true);
			assertEquals(n, newest.getExpandableListAdapter().getGroupCount());
		}
		assertEquals("2016-04-29", rowText(newest, 6, R.id.today_group_date));
		a.findViewById(R.id.txt_audio).performClick();
		waitFor(() -> lists(a).size() == 2 && lists(a).get(1).getCount() > 0);
		ExpandableListView ranking = lists(a).get(1);
		// Ranking grows by 4, then 4, 4 and 3, then stops at 19.
		for (int n : new int[] {8, 12, 16, 19, 19}) {
			pull(ranking, true);
			assertEquals(n, ranking.getExpandableListAdapter().getGroupCount());
		}
		// Ranks go on past 9 as "09", then "10".
		assertEquals("09", rowText(ranking, 8, R.id.today_child_short_title));
		assertEquals("10", rowText(ranking, 9, R.id.today_child_short_title));
		assertEquals("白雪公主", rowText(ranking, 13, R.id.today_child_title));
		assertEquals("a story the user may not hear shows VIP", "VIP", rowText(ranking, 13, R.id.today_child_short_title));
	}
}
