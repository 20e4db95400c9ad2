/*
 * Robolectric tests of the hot tab. The first taps the tab and checks the grid's size, one title,
 * the paid-album marker, and that tapping an item starts AlbumDetailActivity with that album's id.
 * The second seeds MyDb with stale cached replies under four tags before the app starts, taps the
 * audio entry, and passes once none of those caches still holds the stale marker "旧".
 */
package cn.alrano.m.fragment;

import static cn.alrano.m.MainScreen.idle;
import static cn.alrano.m.MainScreen.opened;
import static cn.alrano.m.MainScreen.start;
import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.alrano.m.R;
import cn.alrano.m.activity.AlbumDetailActivity;
import cn.alrano.m.activity.MainActivity;
import cn.alrano.m.database.MyDb;

@RunWith(RobolectricTestRunner.class)
public class HotFragmentTest {

	@Test
	public void theHotGridOpensTheTappedAlbum() {
		backend();
		MainActivity a = start().get();
		a.findViewById(R.id.main_tab_hot_tv).performClick();
		// Runs the work the tab click posted, so the grid is filled before it is read.
		idle(0);
		GridView grid = (GridView) a.findViewById(R.id.hot_gridview);
		assertEquals(7, grid.getCount());
		assertEquals("宝宝儿歌", ((TextView) grid.getChildAt(1).findViewById(R.id.category_title)).getText().toString());
		// Item 1 is a free album, so its tag image is gone; item 5 below is the paid one, so its
		// tag is shown.
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.category_image_tag).getVisibility());
		assertEquals("a paid album is marked", View.VISIBLE,
				grid.getChildAt(5).findViewById(R.id.category_image_tag).getVisibility());
		// The view, position and id all point at item 1. The expected "alid" of "8" ties that
		// position to album 8 in the backend's data.
		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
		assertEquals("8", opened(AlbumDetailActivity.class).getStringExtra("alid"));
	}

	@Test
	public void theCacheAStartShowsFirstIsTheLatestReply() {
		backend();
		// what an earlier start cached, before the server's lists changed
		MyDb.insert("HotFragment", "[{\"id\":99,\"title\":\"旧专辑\"}]", "HotFragment");
		String old = "{\"last\":\"1\",\"next_day\":\"2016-01-01\",\"data\":[{\"title\":\"旧故事\"}],"
				+ "\"days\":[{\"time\":\"2016-01-01\",\"day_data\":[{\"title\":\"旧故事\"}]}],\"focus_img\":[]}";
		final String[] tags = {"todayRecommentCache", "todayNewCache", "todayRankingCache", "HotFragment"};
		for (int i = 0; i < 3; i++) {
			MyDb.insert(tags[i], old, null);
		}
		MainActivity a = start().get();
		a.findViewById(R.id.txt_audio).performClick();
		// The condition is false while any of the four tags still holds text containing "旧", which
		// every seeded value contains. It is true only once each cache has been rewritten from the
		// server's reply.
		waitFor(() -> {
			for (String tag : tags) {
				if (MyDb.select(tag).contains("旧")) {
					return false;
				}
			}
			return true;
		});
	}
}
