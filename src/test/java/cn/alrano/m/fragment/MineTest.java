/*
 * Tests the Mine tab of MainActivity when logged out, when logged in, and through its exit entry.
 * The mineTab helper builds the activity, taps the tab and drains the main looper. The opened
 * helper taps an entry and returns the class of the next started activity. Logged out, every
 * account entry leads to RegistActivity. Logged in, two seeded subscriptions must give a badge of
 * 1, and opening subscriptions passes one new album, hides the badge and updates its stored time.
 * The test then checks the entry targets, the notice page, and a profile edit.
 */
package cn.alrano.m.fragment;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.login;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import cn.alrano.m.R;
import cn.alrano.m.activity.BookListActivity;
import cn.alrano.m.activity.CollectActivity;
import cn.alrano.m.activity.DownloadActivity;
import cn.alrano.m.activity.HistoryActivity;
import cn.alrano.m.activity.MainActivity;
import cn.alrano.m.activity.MyDataActivity;
import cn.alrano.m.activity.MyHostActivity;
import cn.alrano.m.activity.MyLiveActivity;
import cn.alrano.m.activity.PubWebviewActivity;
import cn.alrano.m.activity.RegistActivity;
import cn.alrano.m.activity.SettingActivity;
import cn.alrano.m.activity.SubActivity;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.AlbumInfo;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/** The app's main screen on its Mine tab. */
	private static MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_mine_tv).performClick();
		// Drains the main looper so the tab's posted work has run before the tab is used.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String opened(MainActivity main, int entry) {
		main.findViewById(entry).performClick();
		// Null when the click started nothing, in which case the next line throws
		// NullPointerException.
		Intent next = shadowOf(main).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void loggedOutTheEntriesLeadToLoggingIn() {
		backend();
		MainActivity main = mineTab();
		// A logged-out tab shows an empty name.
		assertEquals("", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		for (int entry : new int[] { R.id.civ_head, R.id.ll_mine_data, R.id.ll_mine_subscription, R.id.ll_mine_history,
				R.id.ll_mine_host, R.id.ll_mine_live, R.id.ll_mine_book }) {
			// Each of these seven entries must send a guest to RegistActivity. Settings, checked
			// next, opens without logging in.
			assertEquals(RegistActivity.class.getName(), opened(main, entry));
		}
		assertEquals(SettingActivity.class.getName(), opened(main, R.id.ll_mine_setting));
	}

	@Test
	public void loggedInShowsTheUserAndBadgesNewStoriesOfSubscribedAlbums() {
		backend();
		login();
		AlbumInfo peppa = new AlbumInfo(), tales = new AlbumInfo();
		peppa.setId(1);
		tales.setId(2);
		// Only album 1's stored time is behind the backend's newest story. So the badge reads "1",
		// newSubs holds one album, and opening the list moves album 1's stored time forward.
		MyDb.insertSubInfo(peppa, "2016-05-01 00:00:00", 0);
		MyDb.insertSubInfo(tales, "2016-06-01 00:00:00", 0);
		final MainActivity main = mineTab();
		waitFor(() -> "佩奇妈妈".equals(((TextView) main.findViewById(R.id.tv_name)).getText().toString()));
		waitFor(() -> badge(main) != null);
		assertEquals("1", badge(main).getText().toString());

		main.findViewById(R.id.ll_mine_subscription).performClick();
		Intent subs = shadowOf(main).getNextStartedActivity();
		assertEquals(SubActivity.class.getName(), subs.getComponent().getClassName());
		assertEquals(1, subs.getParcelableArrayListExtra("newSubs").size());
		assertNotEquals(View.VISIBLE, badge(main).getVisibility());
		assertEquals("2016-05-05 08:00:00", MyDb.selectSubTime(1));

		// The two arrays run in parallel: entries[i] must open screens[i]. Both civ_head and
		// ll_mine_data lead to MyDataActivity.
		int[] entries = { R.id.civ_head, R.id.ll_mine_data, R.id.ll_mine_host, R.id.ll_mine_live, R.id.ll_mine_book,
				R.id.ll_mine_collect, R.id.ll_mine_download, R.id.ll_mine_history, R.id.ll_mine_setting };
		Class<?>[] screens = { MyDataActivity.class, MyDataActivity.class, MyHostActivity.class, MyLiveActivity.class,
				BookListActivity.class, CollectActivity.class, DownloadActivity.class, HistoryActivity.class, SettingActivity.class };
		for (int i = 0; i < entries.length; i++) {
			assertEquals(screens[i].getName(), opened(main, entries[i]));
		}
		main.findViewById(R.id.ll_mine_notice).performClick();
		Intent notice = shadowOf(main).getNextStartedActivity();
		assertEquals(PubWebviewActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("系统通知", notice.getStringExtra("title"));
		// Builds the notice screen from the intent to check that it shows the title and loads the
		// passed URL.
		PubWebviewActivity page = Robolectric.buildActivity(PubWebviewActivity.class, notice).setup().get();
		assertEquals("系统通知", ((TextView) page.findViewById(R.id.common_title)).getText().toString());
		assertEquals(notice.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
		assertTrue(notice.getStringExtra("url").endsWith("/common_ext_index/1.html"));

		// after a change in the profile the tab reads the user again
		final MyDataActivity profile = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		// Waits until the profile has shown the user's sex, so the dialog edits loaded data.
		waitFor(() -> ((TextView) profile.findViewById(R.id.tv_sex)).length() > 0);
		profile.findViewById(R.id.ll_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_boy).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the sex was edited, so the re-read user still shows the same name.
		assertEquals("佩奇妈妈", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
	}

	/** The badge the tab puts beside its subscription entry, or null. */
	private static TextView badge(MainActivity main) {
		// The badge is taken to be the last child of my_badge's parent. Any other last child gives
		// null.
		ViewGroup holder = (ViewGroup) main.findViewById(R.id.my_badge).getParent();
		View last = holder.getChildAt(holder.getChildCount() - 1);
		return last instanceof BadgeView ? (TextView) last : null;
	}

	@Test
	public void theLastEntryEndsTheApp() {
		backend();
		MainActivity main = mineTab();
		SecurityManager before = System.getSecurityManager();
		// The empty checkPermission allows every other action, including restoring the old manager
		// in finally. checkExit turns System.exit(status) into a SecurityException that carries
		// the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.findViewById(R.id.ll_mine_logout).performClick();
			fail("the app did not end");
		} catch (SecurityException e) {
			// The entry must call System.exit with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restores the previous manager so later tests can exit normally.
			System.setSecurityManager(before);
		}
	}
}
