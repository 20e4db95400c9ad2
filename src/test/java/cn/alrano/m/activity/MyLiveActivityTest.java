package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.login;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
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

import cn.alrano.m.R;
import cn.alrano.m.WebEngine;

@RunWith(RobolectricTestRunner.class)
public class MyLiveActivityTest {

	private static ExpandableListView list(MyLiveActivity a, int page) {
		return ((PullToRefreshExpandableListView) a.views.get(page).findViewById(R.id.exp_lv)).getRefreshableView();
	}

	private static String groupTitle(ExpandableListView lv, int group) {
		View row = lv.getExpandableListAdapter().getGroupView(group, false, null, lv);
		return ((TextView) row.findViewById(R.id.hist_lesson_item_name)).getText().toString();
	}

	/** Starts the lesson screen with the intent a list opened, and plays its stream as the device would. */
	private static LiveActivity play(Intent intent, String stream) {
		assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(WebEngine.fetch(stream).startsWith("RIFF"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
		LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
		Button button = (Button) live.findViewById(R.id.live_play);
		button.performClick();
		waitFor(() -> "暂停".equals(button.getText().toString()));
		button.performClick();
		assertEquals("播放", button.getText().toString());
		return live;
	}

	private static String text(LiveActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void pastTodayAndFutureLessonsOpenAndPlay() {
		backend();
		login();
		MyLiveActivity a = Robolectric.buildActivity(MyLiveActivity.class).setup().get();
		ExpandableListView past = list(a, 0), today = list(a, 1), future = list(a, 2);
		waitFor(() -> past.getExpandableListAdapter().getGroupCount() == 2 && today.getExpandableListAdapter().getGroupCount() == 1
				&& future.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("科学小实验", groupTitle(past, 0));
		assertEquals("绘本共读：好饿的毛毛虫", groupTitle(past, 1));
		assertEquals("睡前故事会", groupTitle(today, 0));
		assertEquals("唐诗里的四季", groupTitle(future, 0));
		assertEquals("英文儿歌律动", groupTitle(future, 1));

		// today's lesson goes live
		today.performItemClick(null, 0, 0);
		LiveActivity live = play(shadowOf(a).getNextStartedActivity(), "http://cdn.kidsradio.example/media/live3.wav");
		assertEquals("直播课程", text(live, R.id.common_title));
		assertEquals("睡前故事会", text(live, R.id.live_title));

		// a past lesson opens to its parts: a replay, and the story it was made from
		past.performItemClick(null, 1, 1);
		assertTrue(past.isGroupExpanded(1));
		ExpandableListAdapter parts = past.getExpandableListAdapter();
		assertEquals(2, parts.getChildrenCount(1));
		View first = parts.getChildView(1, 0, false, null, past);
		first.findViewById(R.id.tv_hisliv_review).performClick();
		live = play(shadowOf(a).getNextStartedActivity(), "http://cdn.kidsradio.example/media/live1.wav");
		assertEquals("课程回放", text(live, R.id.common_title));
		assertEquals("第一节 毛毛虫出生", text(live, R.id.live_title));
		first.findViewById(R.id.hist_lesson_listen).performClick();
		Intent story = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("101", story.getStringExtra("storyId"));
		assertEquals(View.GONE, parts.getChildView(1, 1, true, null, past).findViewById(R.id.hist_lesson_listen).getVisibility());

		// a future lesson has nothing to open yet
		future.performItemClick(null, 0, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
