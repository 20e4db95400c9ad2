/*
 * Drives the live-lesson list screen under Robolectric against the test backend after a login. It
 * reads the three pages of MyLiveActivity as past, today and future lists and waits until five
 * lesson titles have arrived. It then taps entries and follows each intent the screen started into
 * LiveActivity, where play() supplies media info for the stream and toggles the play button twice.
 * A future lesson is expected to start nothing.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.login;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.yisheng.pulltorefresh.PullToRefreshExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.alrano.m.R;

@RunWith(RobolectricTestRunner.class)
public class MyLiveActivityTest {

	/**
	 * Casts whatever view sits under id, so a non-TextView fails with ClassCastException rather
	 * than returning a string.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<String> titles(ExpandableListView lv) {
		List<String> t = new ArrayList<String>();
		// The group count is re-read on each pass, so the list reflects the adapter at the moment
		// of the call.
		for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++) {
			// With a null convertView, getGroupView builds a fresh row for each group, so titles
			// are read even for groups that are not laid out on screen.
			t.add(text(lv.getExpandableListAdapter().getGroupView(g, false, null, lv), R.id.hist_lesson_item_name));
		}
		return t;
	}

	/** Starts the lesson screen a list opened and plays its stream, as the device would: the button says 暂停, then 播放. */
	private static View play(Intent intent, String stream) {
		// Gives ShadowMediaPlayer info for this exact data source: 60000 ms long with no
		// preparation delay, so the player can prepare the stream.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
		View live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get().getWindow().getDecorView();
		View button = live.findViewById(R.id.live_play);
		button.performClick();
		// The label turns to 暂停 only later, so the test waits here; the pause click below is then
		// checked at once.
		waitFor(() -> "暂停".equals(text(live, R.id.live_play)));
		button.performClick();
		assertEquals("播放", text(live, R.id.live_play));
		return live;
	}

	@Test
	public void pastTodayAndFutureLessonsOpenAndPlay() {
		backend();
		login();
		MyLiveActivity a = Robolectric.buildActivity(MyLiveActivity.class).setup().get();
		ExpandableListView[] lists = new ExpandableListView[3];
		for (int i = 0; i < 3; i++) {
			// Each page holds a pull-to-refresh wrapper, and getRefreshableView returns the
			// ExpandableListView inside it.
			lists[i] = ((PullToRefreshExpandableListView) a.views.get(i).findViewById(R.id.exp_lv)).getRefreshableView();
		}
		ExpandableListView past = lists[0], today = lists[1], future = lists[2];
		// The three lists fill independently, so the test waits for the combined count of 2 + 1 +
		// 2 before asserting any single list.
		waitFor(() -> titles(past).size() + titles(today).size() + titles(future).size() == 5);
		assertEquals(Arrays.asList("科学小实验", "绘本共读：好饿的毛毛虫"), titles(past));
		assertEquals(Arrays.asList("睡前故事会"), titles(today));
		assertEquals(Arrays.asList("唐诗里的四季", "英文儿歌律动"), titles(future));

		// Taps today's first group; getNextStartedActivity then hands over, and consumes, the
		// intent the screen started.
		today.performItemClick(null, 0, 0);
		View live = play(shadowOf(a).getNextStartedActivity(), "http://cdn.kidsradio.example/media/live3.wav");
		assertEquals("直播课程", text(live, R.id.common_title));
		assertEquals("睡前故事会", text(live, R.id.live_title));

		// a past lesson opens to its parts: a replay, and the story it was made from
		past.performItemClick(null, 1, 1);
		ExpandableListAdapter parts = past.getExpandableListAdapter();
		// getChildView(1, 0, …) builds the first part of past group 1, and the buttons on that row
		// carry the click listeners tested next.
		View first = parts.getChildView(1, 0, false, null, past);
		first.findViewById(R.id.tv_hisliv_review).performClick();
		live = play(shadowOf(a).getNextStartedActivity(), "http://cdn.kidsradio.example/media/live1.wav");
		assertEquals("课程回放", text(live, R.id.common_title));
		assertEquals("第一节 毛毛虫出生", text(live, R.id.live_title));
		first.findViewById(R.id.hist_lesson_listen).performClick();
		// The listen button starts a screen for story "101", the story this lesson was made from.
		assertEquals("101", shadowOf(a).getNextStartedActivity().getStringExtra("storyId"));

		// a future lesson has nothing to open yet
		future.performItemClick(null, 0, 0);
		// Earlier intents were already consumed, so null here means the future lesson's click
		// started nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
