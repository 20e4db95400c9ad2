package cn.alrano.m.fragment;

import static cn.alrano.m.MainScreen.drag;
import static cn.alrano.m.MainScreen.lists;
import static cn.alrano.m.MainScreen.opened;
import static cn.alrano.m.MainScreen.start;
import static cn.alrano.m.MainScreen.views;
import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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
		final boolean[] shown = {false};
		list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				shown[0] = true;
			}
		});
		list.setSelection(up ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pullable = (ViewGroup) list.getParent();
		drag(pullable, 0, up ? -200 : 200);
		TextView status = (TextView) ((ViewGroup) pullable.getChildAt(0)).getChildAt(0);
		assertEquals(up ? View.GONE : View.VISIBLE, status.getVisibility());
		waitFor(() -> shown[0]);
		assertEquals("the pull indicator stops", View.GONE, status.getVisibility());
	}

	private static String rowText(ExpandableListView list, int group, int id) {
		View row = list.getExpandableListAdapter().getGroupView(group, true, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The Find list whose adapter is of the given kind (推荐 has the banner header). */
	private static ExpandableListView list(MainActivity a, boolean banner, Class<?> adapter) {
		for (ExpandableListView l : lists(a)) {
			if ((l.getHeaderViewsCount() > 0) == banner && adapter.isInstance(l.getExpandableListAdapter())) {
				return l;
			}
		}
		throw new AssertionError("no such list");
	}

	private static void tapGroup(ExpandableListView list, int group) {
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		list.performItemClick(null, flat, list.getItemIdAtPosition(flat));
	}

	@Test
	public void theThreeFindTabsShowRecommendedNewestAndRanking() {
		backend();
		MainActivity a = start().get();
		ExpandableListView recommended = lists(a).get(0);
		assertEquals(4, recommended.getExpandableListAdapter().getGroupCount());
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.today_banner_dot_ll)).getChildCount());
		assertEquals("佩奇去露营", rowText(recommended, 0, R.id.today_child_title));
		pull(recommended, true);
		assertEquals(8, recommended.getExpandableListAdapter().getGroupCount());
		pull(recommended, false);
		assertEquals(4, recommended.getExpandableListAdapter().getGroupCount());

		a.findViewById(R.id.txt_open).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.findViewById(R.id.txt_open).isEnabled());
		ExpandableListView newest = list(a, false, TodayExpandableAdapter.class);
		assertEquals(2, newest.getExpandableListAdapter().getGroupCount());
		assertEquals("2016-05-05", rowText(newest, 0, R.id.today_group_date));

		a.findViewById(R.id.txt_audio).performClick();
		final MainActivity main = a;
		waitFor(() -> lists(main).size() == 2 && lists(main).get(1).getCount() > 0);
		ExpandableListView ranking = lists(a).get(1);
		assertEquals("01", rowText(ranking, 0, R.id.today_child_short_title));
		assertEquals("小星星", rowText(ranking, 0, R.id.today_child_title));
		tapGroup(ranking, 1);
		Intent player = opened();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("101", player.getStringExtra("storyId"));
	}

	@Test
	public void rowsAndBannersOpenWhatTheirRedirectTypeSays() {
		backend();
		MainActivity a = start().get();
		ExpandableListView recommended = lists(a).get(0);
		tapGroup(recommended, 1);
		assertEquals("2", opened().getStringExtra("alid"));
		tapGroup(recommended, 3);
		assertEquals("http://m.storyhub.example/web/1.html", opened().getStringExtra("url"));

		AutoScrollViewPager banner = (AutoScrollViewPager) a.findViewById(R.id.today_banner_pager);
		assertEquals("3", bannerAfterTurn(banner, 1).getStringExtra("alid"));
		assertEquals("http://m.storyhub.example/web/1.html", bannerAfterTurn(banner, 2).getStringExtra("url"));
		Intent live = bannerAfterTurn(banner, 3);
		assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
		LiveActivity screen = Robolectric.buildActivity(LiveActivity.class, live).setup().get();
		assertEquals("睡前故事会", ((TextView) screen.findViewById(R.id.live_title)).getText().toString());
		Intent story = bannerAfterTurn(banner, 4);
		assertEquals(PlayerActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("101", story.getStringExtra("storyId"));
	}

	/** Lets the banner turn by itself to its page number turn, taps that page and gives what it opened. */
	private static Intent bannerAfterTurn(AutoScrollViewPager banner, int turn) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(turn, banner.getCurrentItem());
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i).getLeft() == turn * banner.getWidth()) {
				banner.getChildAt(i).performClick();
			}
		}
		return opened();
	}

	@Test
	public void pullingUpPagesToTheEndAndRanksAreNumbered() {
		backend();
		MainActivity a = start().get();
		ExpandableListView recommended = lists(a).get(0);
		for (int n : new int[] {8, 10, 10}) {
			pull(recommended, true);
			assertEquals(n, recommended.getExpandableListAdapter().getGroupCount());
		}
		a.findViewById(R.id.txt_open).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView newest = list(a, false, TodayExpandableAdapter.class);
		for (int n : new int[] {4, 6, 7, 7}) {
			pull(newest, true);
			assertEquals(n, newest.getExpandableListAdapter().getGroupCount());
		}
		assertEquals("2016-04-29", rowText(newest, 6, R.id.today_group_date));
		a.findViewById(R.id.txt_audio).performClick();
		final MainActivity main = a;
		waitFor(() -> lists(main).size() == 2 && lists(main).get(1).getCount() > 0);
		ExpandableListView ranking = lists(a).get(1);
		for (int n : new int[] {8, 12, 16, 19, 19}) {
			pull(ranking, true);
			assertEquals(n, ranking.getExpandableListAdapter().getGroupCount());
		}
		assertEquals("09", rowText(ranking, 8, R.id.today_child_short_title));
		assertEquals("10", rowText(ranking, 9, R.id.today_child_short_title));
		assertEquals("白雪公主", rowText(ranking, 13, R.id.today_child_title));
		assertEquals("a story the user may not hear shows VIP", "VIP", rowText(ranking, 13, R.id.today_child_short_title));
	}
}
