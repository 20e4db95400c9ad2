/*
 * Plays stories end to end through PlayerActivity and PlayerService under Robolectric. Each test
 * opens the player as the app does, takes the service-start intent the launch produced and hosts
 * that service itself, then moves time forward by idling the main looper. The media-info provider
 * set in @Before logs each data source into played and gives each one a 20-minute length.
 * played.size() therefore counts the tracks the service has opened, and the total time reads
 * 20:00. The service and every built screen are kept so that @After can tear them down.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.*;
import static cn.alrano.m.activity.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.time.Duration;
import java.util.*;

import cn.alrano.m.R;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.service.*;
import cn.alrano.m.utils.LogicUtil;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/** Every story lasts 20 minutes for the device's media player. */
	private static final int LENGTH = 20 * 60000;
	/**
	 * Data sources in the order the service opened them; a replay of the same story adds a new
	 * entry.
	 */
	private final List<DataSource> played = new ArrayList<DataSource>();
	/**
	 * Every controller that open() or a test builds is added here so close() can finish it.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	/**
	 * Stays null until play() runs, which is why close() checks it.
	 */
	private ServiceController<PlayerService> service;
	private Application app;

	@Before
	public void mediaPlayer() {
		app = RuntimeEnvironment.getApplication();
		// Called for any source the shadow player is given, so no test has to register URLs or
		// file paths in advance.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(LENGTH, 0);
		});
	}

	/** The service and screens stay subscribed to the EventBus until destroyed. */
	@After
	public void close() {
		if (service != null) {
			service.destroy();
		}
		for (ActivityController<?> c : screens) {
			c.close();
		}
	}

	/** Opens the player as the app does (LogicUtil.gotoPlayerActivity) and hosts the service it starts. */
	private PlayerActivity play(String storyId) {
		// A bare Activity serves as the launch context; started() then yields the PlayerActivity
		// intent it fired.
		LogicUtil.gotoPlayerActivity(Robolectric.buildActivity(Activity.class).setup().get(), storyId);
		PlayerActivity p = open(started(PlayerActivity.class));
		final Intent[] start = new Intent[1];
		// getNextStartedService consumes intents, so the loop keeps polling past non-player
		// services until a PlayerService start shows up. The one-element array lets the lambda
		// hand that intent out.
		waitFor(() -> (start[0] = shadowOf(app).getNextStartedService()) != null
				&& PlayerService.class.getName().equals(start[0].getComponent().getClassName()));
		// startCommand(0, 1) delivers the captured intent with no flags and startId 1, as a first
		// start would.
		service = Robolectric.buildService(PlayerService.class, start[0]).create().startCommand(0, 1);
		// One second of looper time lets the service's posted setup run before the test inspects
		// the screen.
		idle(1);
		return p;
	}

	private PlayerActivity open(Intent intent) {
		ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		screens.add(c);
		return c.get();
	}

	private static void idle(int seconds) {
		// idleFor advances the main looper's clock and runs every task that falls due within that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The time the player shows as heard, in seconds. */
	private static int heard(Activity a) {
		// Parses "mm:ss" into seconds, for example "06:30" gives 6*60+30 = 390.
		String[] t = text(a, R.id.player_time_current).split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	/** Taps the seek bar at this share of its length. */
	private static void seek(PlayerActivity a, float share) {
		SeekBar bar = (SeekBar) a.findViewById(R.id.player_seekbar);
		// Maps the share onto the track between the paddings; for example, padding 10 on each
		// side, width 220 and share 0.5 give x = 10 + 200*0.5 = 110.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * share;
		long t = SystemClock.uptimeMillis();
		// A down event and an up event at the same point 50 ms apart form a single tap at x,
		// halfway down the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	private static View dialog() {
		// Returns null once the latest dialog is dismissed, so assertNull(dialog()) means no
		// prompt is open.
		return ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : null;
	}

	/** Taps the player's button and waits until the service plays the n-th story. */
	private void skip(PlayerActivity p, int button, int n) {
		p.findViewById(button).performClick();
		// Each story the service opens adds one source, so n is the running count of tracks
		// played, not an index.
		waitFor(() -> played.size() == n);
		// Two more seconds let the screen pick up the new story's name and time.
		idle(2);
	}

	@Test
	public void storyPlaysWithProgressPauseSeekNextAndPrevious() {
		backend();
		PlayerActivity p = play("101");
		assertEquals("佩奇去露营", text(p, R.id.player_story_name));
		assertEquals("@《小猪佩奇的故事》", text(p, R.id.player_story_intor));
		// Thirty seconds of looper time is 30 of 1200 seconds; the bar shows that 2.5% as progress
		// 2.
		idle(30);
		assertEquals("20:00", text(p, R.id.player_time_total));
		int at = heard(p);
		// The one-second window on each side allows for the tick phase of the progress timer.
		assertTrue(at >= 29 && at <= 31);
		assertEquals(2, ((SeekBar) p.findViewById(R.id.player_seekbar)).getProgress());

		p.findViewById(R.id.player_play).performClick();
		toast("暂停");
		assertFalse(service.get().isPlay);
		idle(10);
		// While paused, ten seconds of idling must leave the heard time unchanged.
		assertEquals(at, heard(p));
		p.findViewById(R.id.player_play).performClick();
		toast("开始播放");
		idle(10);
		assertTrue(heard(p) >= at + 9);
		seek(p, 0.5f);
		idle(2);
		// Half of the 1200-second story is 600 seconds; the upper bound allows for the two seconds
		// of idling after the seek.
		assertTrue(heard(p) >= 600 && heard(p) <= 603);

		skip(p, R.id.player_next, 2);
		assertEquals("乔治的恐龙", text(p, R.id.player_story_name));
		assertTrue(heard(p) <= 2);
		// Going back reopens story 101 as a new source, so the count reaches 3 rather than
		// returning to 1.
		skip(p, R.id.player_pre, 3);
		assertEquals("佩奇去露营", text(p, R.id.player_story_name));
		p.findViewById(R.id.player_pre).performClick();
		// On the first story, previous only toasts; no new source is opened.
		toast("已经是第一首");
	}

	@Test
	public void playerPraisesCollectsDescribesDownloadsAndOpensItsMenu() {
		backend();
		PlayerActivity p = play("101");
		p.findViewById(R.id.player_collect).performClick();
		// Without a login, collecting opens RegistActivity instead of calling the server.
		started(RegistActivity.class);
		assertEquals("35", text(p, R.id.tv_zan_num));
		p.findViewById(R.id.rl_zan).performClick();
		waitFor(() -> "36".equals(text(p, R.id.tv_zan_num)));
		// A second praise is refused with a toast, and the count stays at 36 even after a second
		// of idling.
		p.findViewById(R.id.rl_zan).performClick();
		toast("已赞过");
		idle(1);
		assertEquals("36", text(p, R.id.tv_zan_num));
		assertTrue(p.findViewById(R.id.tv_zan_num).isShown());

		login();
		// After login, two taps toggle the collection: first added, then removed.
		p.findViewById(R.id.player_collect).performClick();
		toast("收藏成功");
		p.findViewById(R.id.player_collect).performClick();
		toast("取消收藏成功");
		p.findViewById(R.id.player_words_img).performClick();
		assertTrue(p.findViewById(R.id.player_words_bg).isShown());
		assertEquals("佩奇一家去露营\n主播：小雨姐姐", text(p, R.id.player_words_txt));

		Steps.wifi();
		p.findViewById(R.id.player_download).performClick();
		// The download tap starts DownloadService with the current StoryInfo as the "fileInfo"
		// extra.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals(101, ((StoryInfo) download.getParcelableExtra("fileInfo")).getId());

		menu(p, R.id.txt_popwindow_album);
		assertEquals("1", started(AlbumDetailActivity.class).getStringExtra("alid"));
		menu(p, R.id.txt_popwindow_share);
		// A share is counted on the server under "item:101".
		waitFor(() -> Server.state("shares").contains("\"item:101\":1"));
		idle(20);
		// Twenty seconds of listening followed by a pause come before the history menu, and the
		// history screen is then expected to list this story.
		p.findViewById(R.id.player_play).performClick();
		menu(p, R.id.txt_popwindow_history);
		// The history intent is built into a real screen and registered in screens so close() ends
		// it.
		ActivityController<HistoryActivity> h = Robolectric.buildActivity(HistoryActivity.class, started(HistoryActivity.class)).setup();
		screens.add(h);
		waitFor(() -> find(h.get().getWindow().getDecorView(), "佩奇去露营") != null);
	}

	private void menu(PlayerActivity p, int item) {
		p.findViewById(R.id.common_menu).performClick();
		// The menu button shows a popup window, and the item is tapped inside that popup's content
		// view.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	@Test
	public void notificationShowsTheStoryAndItsControlsResumeTheProgress() {
		backend();
		PlayerActivity p = play("101");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts its notification under id 200; while playing it carries FLAG_NO_CLEAR.
		Notification n = shadowOf(nm).getNotification(200);
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
		// Inflating the RemoteViews shows what a device would draw: the story name and the album
		// name.
		View shown = n.contentView.apply(app, new FrameLayout(app));
		assertTrue(find(shown, "佩奇去露营") != null && find(shown, "小猪佩奇的故事") != null);

		button(PlayerService.BUTTON_PLAY_ID);
		assertFalse(service.get().isPlay);
		// Once paused, the notification carries FLAG_AUTO_CANCEL.
		assertTrue((shadowOf(nm).getNotification(200).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		int at = heard(p);
		idle(5);
		assertEquals(at, heard(p));
		button(PlayerService.BUTTON_PLAY_ID);
		assertTrue(service.get().isPlay);
		idle(5);
		assertTrue(heard(p) >= at + 4);

		button(PlayerService.BUTTON_NEXT_ID);
		waitFor(() -> played.size() == 2);
		idle(2);
		assertEquals("乔治的恐龙", text(p, R.id.player_story_name));
		// The notification's content intent reopens the player, and a fresh screen must show the
		// story now playing, not the one first opened.
		Intent back = shadowOf(shadowOf(nm).getNotification(200).contentIntent).getSavedIntent();
		PlayerActivity again = open(back);
		assertEquals("乔治的恐龙", text(again, R.id.player_story_name));
		assertEquals("20:00", text(again, R.id.player_time_total));
	}

	/**
	 * Presses a button of the player's notification. A device copies the Intent into each
	 * PendingIntent; Robolectric keeps the object, which the service changes after making the play
	 * button's, so the broadcast the button carries is sent here.
	 */
	private void button(int id) {
		app.sendBroadcast(new Intent(PlayerService.ACTION_BUTTON).putExtra(PlayerService.INTENT_BUTTONID_TAG, id));
		// Running the looper delivers the broadcast to the service's receiver before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sleepTimerSetsAnAlarmOrStopsAfterTheStory() {
		backend();
		PlayerActivity p = play("101");
		p.findViewById(R.id.player_timing).performClick();
		find(dialog(), "10分钟后关闭").performClick();
		toast("10分钟后停止播放");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm must fall about 600000 ms (ten minutes) from now, within one minute either
		// way.
		assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 600000) < 60000);
		// The alarm's PendingIntent opens MainActivity with the boolean extra "shutdown" set.
		Intent shut = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MainActivity.class.getName(), shut.getComponent().getClassName());
		assertTrue(shut.getBooleanExtra("shutdown", false));

		p.findViewById(R.id.player_timing).performClick();
		find(dialog(), "播放完后自动关闭").performClick();
		toast("播放完后停止播放");
		// Seeking to 0.99 leaves about 12 of 1200 seconds, so 15 idle seconds pass the end of the
		// story.
		seek(p, 0.99f);
		idle(15);
		assertTrue(started(MainActivity.class).getBooleanExtra("shutdown", false));
		// Stopping after the story means that no next source was opened.
		assertEquals(1, played.size());
	}

	@Test
	public void resumeReminderSeeksToWhereALongStoryWasLeft() {
		backend();
		// 390000 ms is 6 minutes 30 seconds, the point the resume prompt names; story 102's record
		// sits at 1080000 ms of 1200000.
		record(101, 390000);
		record(102, LENGTH - 120000);
		PlayerActivity p = play("101");
		assertNotNull(find(dialog(), "您上次听到了6分30秒，是否继续听呢?"));
		find(dialog(), "确定").performClick();
		idle(2);
		// After confirming, the heard time lands between 384 and 387 seconds.
		assertTrue(heard(p) >= 384 && heard(p) <= 387);

		skip(p, R.id.player_next, 2);
		// Story 102 shows no prompt even though it has a play record.
		assertNull(dialog());
		skip(p, R.id.player_pre, 3);
		// Returning to 101 brings the prompt back; "不再提醒" turns it off, so the later visits to 101
		// and 102 open with no dialog.
		find(dialog(), "不再提醒").performClick();
		skip(p, R.id.player_next, 4);
		skip(p, R.id.player_pre, 5);
		assertNull(dialog());
	}

	/** A play record as an earlier listen leaves it: ms into a 20-minute story. */
	private static void record(int id, int ms) {
		StoryInfo heard = new StoryInfo();
		heard.setId(id);
		heard.setTotalTime(LENGTH);
		heard.setCurrentTime(ms);
		// Writes the record straight into the local database, as an earlier listen would leave it.
		MyDb.insertPlayRecord(heard);
	}

	@Test
	public void aDownloadedStoryPlaysFromItsFile() throws Exception {
		backend();
		StoryInfo s = new StoryInfo();
		s.setFileId(102);
		s.setMedia("http://cdn.kidsradio.example/media/102.wav");
		MyDb.insertStoryInfo(s);
		// The 100 given here reappears below as the seek bar's secondary progress.
		MyDb.updateStoryProgress(102, 16044, 100, 16044);
		// The path comes from the database; the test creates an empty file there so that the
		// player finds a local copy.
		File file = new File(MyDb.selectStory(102).getFilePath());
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();

		PlayerActivity p = play("102");
		// The first source opened is the local file path, not the media URL stored with the story.
		assertEquals(DataSource.toDataSource(file.getPath()), played.get(0));
		assertEquals(100, ((SeekBar) p.findViewById(R.id.player_seekbar)).getSecondaryProgress());
		idle(3);
		assertTrue(heard(p) >= 2);
		p.findViewById(R.id.player_download).performClick();
		// For a story already on disk, the download tap only toasts.
		toast("已下载此音频");
	}
}
