/*
 * Exercises the main screen under Robolectric with the test backend. It covers tab taps and swipes
 * across six pager pages with the moving underline, the double back press that exits, back inside
 * the lessons web page, replies that are not JSON, the stored location fix and the mini player
 * bar. An exit is caught by turning System.exit into an exception for the length of one key press.
 * Playback tests go through playFirstRecommended, which builds the player screen and PlayerService
 * by hand from the Intents the app queued. The service then stays live while later screens are
 * checked.
 */
package cn.alrano.m.activity;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import cn.alrano.m.R;
import cn.alrano.m.fragment.BaseFragment;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.service.DownloadService;
import cn.alrano.m.service.PlayerService;
import cn.alrano.m.utils.SpUtils;

import com.baidu.location.LocationClient;
import com.youzan.sdk.web.plugin.YouzanBrowser;

/**
 * Each test starts the backend and builds a fresh main screen through MainScreen.start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * One back key-down event, shared by every press.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	/**
	 * The application whose shadow records the services started and stopped.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Where the tab underline ends its move. */
	private static float underline(MainActivity a) {
		Transformation t = new Transformation();
		Animation an = a.findViewById(R.id.main_tab_line_iv).getAnimation();
		// Before the first frame getStartTime is Animation.START_ON_FIRST_FRAME (-1), so it is
		// clamped to 0 as the time to sample from.
		long start = Math.max(an.getStartTime(), 0);
		// The first sample starts the animation; the second, 1000 ms later, reads its end state
		// for any animation that finishes within that second.
		an.getTransformation(start, t);
		an.getTransformation(start + 1000, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		// MTRANS_X is the horizontal translation, which the tests compare with the tab's left edge
		// within 1 pixel.
		return m[Matrix.MTRANS_X];
	}

	/** Presses back; true when that ended the app through System.exit (trapped). */
	private static boolean backEndsApp(MainActivity a) {
		SecurityManager old = System.getSecurityManager();
		// Allowing every permission lets the finally block put the old manager back, while exit
		// alone throws, so System.exit inside onKeyDown ends in the catch instead of the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			// Restored on every path, so no exit outside this press is trapped.
			System.setSecurityManager(old);
		}
	}

	/** Taps Find's first recommended story and lets the player screen start the player service on it. */
	private ServiceController<PlayerService> playFirstRecommended(MainActivity a) {
		// Every media source reports 60000 ms of length and a 10 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
		ExpandableListView rec = lists(a).get(0);
		// Child 1 of Find's first list is clicked with its own item id; the click opens the player
		// screen.
		rec.performItemClick(rec.getChildAt(1), 1, rec.getItemIdAtPosition(1));
		// opened(PlayerActivity.class) supplies the Intent the click started; setup() brings the
		// player screen up so it can start the service.
		ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, opened(PlayerActivity.class)).setup();
		// The service start is queued asynchronously, so the wait polls the application's started
		// services.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		// startCommand(0, 1) passes no flags and start id 1.
		ServiceController<PlayerService> s = Robolectric.buildService(PlayerService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		idle(1100);
		// The player screen is torn down, so later checks see the service and the screens under
		// test only.
		player.pause().stop().destroy();
		return s;
	}

	@Test
	public void tabsAndSwipesReachTheSixPages() {
		backend();
		MainActivity a = start().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.main_container_vp);
		int[] tabs = {R.id.main_tab_find_tv, R.id.main_tab_hot_tv, R.id.main_tab_classify_tv, R.id.main_tab_lessons_tv,
				R.id.main_tab_mine_tv, R.id.main_tab_search_rl};
		// Tab index equals pager page; visiting 4, 1, 3, 0, 2 out of order checks that each tap
		// moves both the pager and the underline to that tab.
		for (int p : new int[] {4, 1, 3, 0, 2}) {
			a.findViewById(tabs[p]).performClick();
			idle(100);
			assertEquals(p, pager.getCurrentItem());
			assertEquals(a.findViewById(tabs[p]).getLeft(), underline(a), 1);
		}
		// A drag to the left moves forward one page, from page 2, where the loop ended, to 3; the
		// drag to the right below returns to 2.
		drag(pager, -250, 0);
		idle(600);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(a.findViewById(tabs[3]).getLeft(), underline(a), 1);
		drag(pager, 250, 0);
		idle(600);
		assertEquals(2, pager.getCurrentItem());
		a.findViewById(tabs[5]).performClick();
		idle(100);
		assertEquals(5, pager.getCurrentItem());
		// The search page, index 5, hides the underline.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.main_tab_line_iv).getVisibility());
	}

	@Test
	public void backTwiceWithinOneAndAHalfSecondsEndsTheApp() throws InterruptedException {
		backend();
		MainActivity a = start().get();
		// The first press only shows the toast.
		assertFalse(backEndsApp(a));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// 1600 ms is past the 1500 ms window, so the next press counts as a first press again and
		// shows the toast once more.
		Thread.sleep(1600); // the app times the presses by the wall clock
		assertFalse("too late for a second press", backEndsApp(a));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// This press falls within the window of the previous one and exits.
		assertTrue(backEndsApp(a));
		assertTrue(a.isFinishing());
		// On exit the screen finishes and stops DownloadService and then PlayerService, in that
		// order.
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void backOnTheLessonsPageGoesBackInItsWebPageFirst() {
		backend();
		MainActivity a = start().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.main_container_vp);
		// Five forward drags from page 0 reach page 5; the two back drags then land on page 3,
		// P_LESSON.
		for (int p = 1; p <= 5; p++) {
			drag(pager, -250, 0);
			idle(600);
		}
		drag(pager, 250, 0);
		idle(600);
		drag(pager, 250, 0);
		idle(600);
		assertEquals(MainActivity.P_LESSON, pager.getCurrentItem());
		WebView page = views(pager, YouzanBrowser.class).get(0);
		// Two entries in the web page's history make canGoBack true, so the first back press goes
		// back in the page.
		shadowOf(page).pushEntryToHistory(page.getUrl());
		shadowOf(page).pushEntryToHistory("http://m.storyhub.example/album/1.html");
		// That press neither exits nor shows a toast and leaves the page with nothing to go back
		// to; the next press falls through to the exit toast.
		assertFalse(backEndsApp(a));
		assertFalse(page.canGoBack());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(backEndsApp(a));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReplyThatIsNoJsonReachesTheScreenAndItsPageAsAFailure() {
		backend();
		MainActivity a = start().get();
		final List<String> got = new ArrayList<String>();
		// Collects one entry per reply: "success" or the failure message.
		MyHttpRequestCallBack<MyHttpInfo> caller = new MyHttpRequestCallBack<MyHttpInfo>() {
			@Override
			public void onSuccess(MyHttpInfo result) {
				got.add("success");
			}

			@Override
			public void onFailure(Exception exception, String msg) {
				got.add(msg);
			}
		};
		String page = "http://m.storyapp.example/?to=url&url=801"; // a story's share page: HTML
		// Both the activity and the first page's fragment get the same HTML URL; neither reply
		// parses as JSON, so each caller receives the failure message.
		a.sendHttpGet(page, caller);
		ViewPager pager = (ViewPager) a.findViewById(R.id.main_container_vp);
		((BaseFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0)).sendHttpGet(page, caller);
		waitFor(() -> got.size() == 2);
		// List.toString joins the two messages with ", " inside brackets.
		assertEquals("[请求失败, 请求失败]", got.toString());
	}

	@Test
	public void aLocationFixIsKeptInTheLocationPreferences() {
		backend();
		// The test location is cleared in finally even when start() fails, so it holds for this
		// screen only.
		LocationClient.setTestLocation(39.9, 116.4);
		try {
			start();
		} finally {
			LocationClient.clearTestLocation();
		}
		// The coordinates are kept as strings under "lat" and "lon" in the "location" preferences,
		// with "" as the default when absent.
		assertEquals("39.9", SpUtils.get(app, "lat", "", "location"));
		assertEquals("116.4", SpUtils.get(app, "lon", "", "location"));
	}

	@Test
	public void theMiniPlayerBarFollowsThePlayingStory() {
		backend();
		MainActivity a = start().get();
		View bar = a.findViewById(R.id.playerView);
		// Hidden until something plays.
		assertEquals(View.GONE, bar.getVisibility());
		PlayerService service = playFirstRecommended(a).get();
		assertEquals(View.VISIBLE, bar.getVisibility());
		final TextView title = (TextView) bar.findViewById(R.id.player_title);
		assertEquals("佩奇去露营", title.getText().toString());
		final ImageView cover = (ImageView) bar.findViewById(R.id.player_roundimg);
		// The wait ends only once the cover is a bitmap 16 pixels wide.
		waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 16); // the server's picture

		// Each tap on the bar's play button flips the service's isPlay.
		bar.findViewById(R.id.player_play).performClick();
		assertFalse(service.isPlay);
		bar.findViewById(R.id.player_play).performClick();
		assertTrue(service.isPlay);

		bar.findViewById(R.id.player_next).performClick();
		// Idling inside the poll lets main-thread work run between checks while the next story is
		// loaded.
		waitFor(() -> {
			idle(100);
			return "乔治的恐龙".equals(title.getText().toString());
		});
		bar.findViewById(R.id.common_player_main).performClick();
		// The next story is 102; tapping the bar opens the player screen on it.
		assertEquals("102", opened(PlayerActivity.class).getStringExtra("storyId"));

		a.findViewById(R.id.main_tab_hot_tv).performClick();
		idle(100);
		GridView hot = (GridView) a.findViewById(R.id.hot_gridview);
		// The first hot album's detail screen has its own bar, which after idling shows the story
		// the service is playing.
		hot.performItemClick(hot.getChildAt(0), 0, 0);
		final AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, opened(AlbumDetailActivity.class)).setup().get();
		idle(1100);
		assertEquals("乔治的恐龙", ((TextView) album.findViewById(R.id.player_title)).getText().toString());
	}

	@Test
	public void aScreenWithoutTheBarFollowsPauseAndStart() {
		backend();
		MainActivity a = start().get();
		PlayerService service = playFirstRecommended(a).get();
		a.findViewById(R.id.main_tab_mine_tv).performClick();
		idle(100);
		a.findViewById(R.id.ll_mine_setting).performClick();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened(SettingActivity.class)).setup().get();
		idle(1100);
		// The settings screen has no mini bar but keeps its own isPlaying flag in step with the
		// service.
		assertTrue(settings.isPlaying);
		// Cleared so the final check sees only log lines written while the two broadcasts were
		// handled.
		ShadowLog.clear();
		// Each send of this play-button broadcast flips playback, in the service and on the
		// settings screen.
		Intent button = new Intent(PlayerService.ACTION_BUTTON).putExtra(PlayerService.INTENT_BUTTONID_TAG, PlayerService.BUTTON_PLAY_ID);
		app.sendBroadcast(button);
		idle(100);
		assertFalse(service.isPlay);
		assertFalse(settings.isPlaying);
		app.sendBroadcast(button);
		idle(100);
		assertTrue(service.isPlay);
		assertTrue(settings.isPlaying);
		// Nothing was logged under the EventBus tag while the broadcasts were handled.
		assertTrue(ShadowLog.getLogsForTag("EventBus").isEmpty());
	}
}
