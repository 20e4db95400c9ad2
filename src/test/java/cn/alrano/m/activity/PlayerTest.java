package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.login;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.alrano.m.R;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.service.DownloadService;
import cn.alrano.m.service.PlayerService;
import cn.alrano.m.utils.LogicUtil;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/** Every story lasts 20 minutes for the device's media player. */
	private static final int LENGTH = 20 * 60000;
	private final List<DataSource> played = new ArrayList<DataSource>();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private ServiceController<PlayerService> service;
	private Application app;

	@Before
	public void mediaPlayer() {
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(LENGTH, 0);
		});
	}

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
		for (ActivityController<?> c : screens) {
			c.close();
		}
	}

	/** Opens the player as the app does (LogicUtil.gotoPlayerActivity) and hosts the service it starts. */
	private PlayerActivity play(String storyId) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		LogicUtil.gotoPlayerActivity(from, storyId);
		PlayerActivity p = open(shadowOf(from).getNextStartedActivity());
		final Intent[] start = new Intent[1];
		waitFor(() -> (start[0] = shadowOf(app).getNextStartedService()) != null
				&& PlayerService.class.getName().equals(start[0].getComponent().getClassName()));
		service = Robolectric.buildService(PlayerService.class, start[0]).create().startCommand(0, 1);
		idle(1);
		return p;
	}

	private PlayerActivity open(Intent intent) {
		ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		screens.add(c);
		return c.get();
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The time the player shows as heard, in seconds. */
	private static int heard(Activity a) {
		String[] t = text(a, R.id.player_time_current).split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	private static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Lifts the finger from the seek bar at this share of its length. */
	private static void seek(PlayerActivity a, float share) {
		SeekBar bar = (SeekBar) a.findViewById(R.id.player_seekbar);
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * share;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	private static void tap(String text) {
		Gestures.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	private Intent started(Class<?> screen) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void storyPlaysWithProgressPauseSeekNextAndPrevious() {
		backend();
		PlayerActivity p = play("101");
		assertEquals("佩奇去露营", text(p, R.id.player_story_name));
		assertEquals("@《小猪佩奇的故事》", text(p, R.id.player_story_intor));
		idle(30);
		assertEquals("20:00", text(p, R.id.player_time_total));
		int at = heard(p);
		assertTrue(at >= 29 && at <= 31);
		assertEquals(2, ((SeekBar) p.findViewById(R.id.player_seekbar)).getProgress());

		p.findViewById(R.id.player_play).performClick();
		toast("暂停");
		assertFalse(service.get().isPlay);
		idle(10);
		assertEquals(at, heard(p));
		p.findViewById(R.id.player_play).performClick();
		toast("开始播放");
		idle(10);
		assertTrue(heard(p) >= at + 9);

		seek(p, 0.5f);
		idle(2);
		at = heard(p);
		assertTrue(at >= 600 && at <= 603);

		p.findViewById(R.id.player_next).performClick();
		toast("正在加载下一首");
		waitFor(() -> played.size() == 2);
		idle(2);
		assertEquals("乔治的恐龙", text(p, R.id.player_story_name));
		assertTrue(heard(p) <= 2);
		p.findViewById(R.id.player_pre).performClick();
		waitFor(() -> played.size() == 3);
		idle(2);
		assertEquals("佩奇去露营", text(p, R.id.player_story_name));
		p.findViewById(R.id.player_pre).performClick();
		toast("已经是第一首");
		idle(2);
		assertEquals("佩奇去露营", text(p, R.id.player_story_name));
	}
}
