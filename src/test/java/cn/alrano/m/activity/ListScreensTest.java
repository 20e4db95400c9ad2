/*
 * Drives the Mine tab's list screens (collections, listening history, subscriptions) and the
 * related-albums list under Robolectric, against the backend that backend() starts. Server state
 * is set up either by userDid requests or through the album screen's subscribe button. Each screen
 * is then opened from the Intent that its Mine entry starts. Rows are read through row(), which
 * scrolls and idles the main looper before picking the child view. The activity fields in
 * Constants are shared with the app and are reset after every test.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.login;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.yisheng.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import cn.alrano.m.R;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.service.DownloadService;
import cn.alrano.m.utils.Constants;
import cn.alrano.m.utils.UserUtil;

/**
 * Each test calls backend() first; tests that need a user also call login(), whose token userDid
 * appends to its requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	/** Records what the screen hands to the share panel (a stand-in that shows nothing). */
	public static class SharingCollect extends CollectActivity {
		/**
		 * Title and URL of the last share, joined by one space; read right after the share tap, so
		 * the call has to happen within that click.
		 */
		String shared;

		@Override
		public void setShareContent(String image, String title, String text, String url, String media) {
			shared = title + " " + url;
			super.setShareContent(image, title, text, url, media);
		}
	}

	/**
	 * The same recorder for the history screen, which shares through shareToCircle rather than
	 * setShareContent; its field is polled, as that share may come after the menu tap returns.
	 */
	public static class SharingHistory extends HistoryActivity {
		String shared;

		@Override
		public void shareToCircle(String image, String title, String text, String url, String media) {
			shared = title + " " + url;
			super.shareToCircle(image, title, text, url, media);
		}
	}

	@After
	public void noActivityRunning() {
		// The chained assignment nulls all three fields; the history test sets them, and without
		// this the next test would start with an activity in place.
		Constants.ACTIVE_ID = Constants.BEGIN_TIME = Constants.END_TIME = null;
	}

	/** What a story's player reports (item/listen) or its collect button sends, for the user logged in. */
	private static void userDid(String query) throws Exception {
		// Opening the stream sends the GET and waits for the response headers, so the server has
		// acted before this returns; the body is never read. The token comes from the stored
		// login, so login() must run first.
		InputStream in = new URL("http://api.storyapp.example/?" + query + "&token="
				+ UserUtil.getToken(RuntimeEnvironment.getApplication())).openStream();
		in.close();
	}

	/** Opens the Mine tab, tapped before the first layout as in SearchFragmentTest. */
	private static MainActivity mineTab() {
		// create() alone builds the tabs without laying them out; the tap lands in that window,
		// and the rest of the lifecycle runs afterwards.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
		main.get().findViewById(R.id.main_tab_mine_tv).performClick();
		return main.start().postCreate(null).resume().visible().get();
	}

	/** Taps an entry of the Mine tab and gives the screen it starts. */
	private static Intent fromMineTab(int entry) {
		MainActivity main = mineTab();
		main.findViewById(entry).performClick();
		// The Intent of the next activity the tap started, or null if it started none; callers
		// read its component straight away.
		return shadowOf(main).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible in one call.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ListView list(Activity a) {
		// The id holds the pull-to-refresh wrapper; its inner ListView carries one header row at
		// position 0, which is why counts elsewhere subtract 1 and row() adds 1.
		return ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
	}

	private static View row(ListView lv, int index) {
		// Data index plus one skips the header; selecting it scrolls the row onto the screen, and
		// idling the main looper lets the list lay out before children are read.
		lv.setSelection(index + 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Child indexes count only visible rows, so the adapter position is shifted by the first
		// visible one: index 2 gives position 3, and with position 1 first on screen that is child
		// 2.
		return lv.getChildAt(index + 1 - lv.getFirstVisiblePosition());
	}

	private static String title(ListView lv, int index) {
		return ((TextView) row(lv, index).findViewById(R.id.tv_title)).getText().toString();
	}

	private static Intent started(Activity a, Class<?> type) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Fails with a NullPointerException when nothing was started, and with a comparison
		// failure when another screen was.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** AlbumDetailActivity once its album has loaded. */
	private static AlbumDetailActivity album(String alid) {
		AlbumDetailActivity a = start(AlbumDetailActivity.class, new Intent().putExtra("alid", alid));
		// The wait treats a header view on the detail list as the sign that the album has loaded.
		waitFor(() -> ((ListView) a.findViewById(R.id.category_detail_list)).getHeaderViewsCount() > 0);
		return a;
	}

	@Test
	public void collectionsAndHistoryAskForLoginFirst() {
		backend();
		// Without login() both entries lead to the registration screen; fromMineTab opens a fresh
		// main screen for each tap.
		assertEquals(RegistActivity.class.getName(), fromMineTab(R.id.ll_mine_collect).getComponent().getClassName());
		assertEquals(RegistActivity.class.getName(), fromMineTab(R.id.ll_mine_history).getComponent().getClassName());
	}

	@Test
	public void collectionsExpandPlayDownloadShareAndUncollect() throws Exception {
		backend();
		login();
		// Collected in the order 101, 201, 801; row 0 later shares, downloads and plays story 801,
		// so the last one collected is listed first.
		userDid("_c=user&_a=collectionitem&iid=101");
		userDid("_c=user&_a=collectionitem&iid=201");
		userDid("_c=user&_a=collectionitem&iid=801");
		Intent intent = fromMineTab(R.id.ll_mine_collect);
		assertEquals(CollectActivity.class.getName(), intent.getComponent().getClassName());
		SharingCollect a = start(SharingCollect.class, intent);
		ListView lv = list(a);
		// Three stories plus the header row.
		waitFor(() -> lv.getCount() - 1 == 3);
		assertEquals("小星星", title(lv, 0));
		assertEquals("丑小鸭", title(lv, 1));
		assertEquals("佩奇去露营", title(lv, 2));

		row(lv, 0).findViewById(R.id.ll_expand).performClick();
		// Fetched again after the expand tap, which may rebind the row, before its hidden part is
		// checked.
		View row = row(lv, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_hideview).getVisibility());
		row.findViewById(R.id.tv_share).performClick();
		assertEquals("小星星 http://m.storyapp.example/?to=url&url=801", a.shared);
		// Turned on before the download tap; the checks below expect that tap to start
		// DownloadService at once.
		UserUtil.setAllowGprsDownload(a, true);
		row.findViewById(R.id.tv_download).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// The service gets the row's StoryInfo as the "fileInfo" parcelable extra, carrying the id
		// of story 801.
		assertEquals(801, ((StoryInfo) service.getParcelableExtra("fileInfo")).getId());
		// Position 1 is the first story, as the header holds position 0.
		lv.performItemClick(row, 1, 1);
		assertEquals("801", started(a, PlayerActivity.class).getStringExtra("storyId"));

		// Row 1 is story 201; removing it leaves 801 and 101.
		row(lv, 1).findViewById(R.id.tv_delete).performClick();
		waitFor(() -> lv.getCount() - 1 == 2);
		assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
		// the server no longer holds it either
		CollectActivity later = start(CollectActivity.class, intent);
		// A fresh screen built from the same Intent loads the list from the server again, so two
		// rows show that the removal was sent there.
		ListView again = list(later);
		waitFor(() -> again.getCount() - 1 == 2);
		assertEquals("小星星", title(again, 0));
		assertEquals("佩奇去露营", title(again, 1));
		// both uncollected on the player screen, then a pull reloads an empty list
		userDid("_c=user&_a=collectionitem&iid=801");
		userDid("_c=user&_a=collectionitem&iid=101");
		Steps.pull((PullToRefreshListView) later.findViewById(R.id.lv), false);
		waitFor(() -> again.getCount() - 1 == 0);
	}

	@Test
	public void subscriptionsShowNewStoriesOpenTheAlbumAndUnsubscribe() {
		backend();
		login();
		// Albums 1 and 4 are subscribed through their detail screens.
		for (String alid : new String[] { "1", "4" }) {
			album(alid).findViewById(R.id.txt_subscribe).performClick();
			waitFor(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
			// Clearing the toast makes the next album's wait see its own success message, not the
			// one left by the previous album.
			ShadowToast.reset();
		}
		// album 1 was subscribed before its latest story (2016-05-05 08:00) came out
		MyDb.updateSubInfo(1, "2016-05-01 00:00:00");

		MainActivity main = mineTab();
		View myBadge = main.findViewById(R.id.my_badge);
		// BadgeView adds its view next to the target in the target's parent, so the wait is for
		// that parent to be a ViewGroup holding a visible badge.
		waitFor(() -> myBadge.getParent() instanceof ViewGroup && badge((ViewGroup) myBadge.getParent()) != null);
		assertEquals("1", badge((ViewGroup) myBadge.getParent()).getText().toString());
		main.findViewById(R.id.ll_mine_subscription).performClick();
		Intent intent = started(main, SubActivity.class);

		SubActivity a = start(SubActivity.class, intent);
		ListView lv = list(a);
		// Two subscribed albums plus the header row.
		waitFor(() -> lv.getCount() - 1 == 2);
		assertEquals("三字经", title(lv, 0));
		// Row 0 is album 4, whose head shows no badge; row 1 is album 1, whose stored time was
		// moved back.
		assertNull(badge((ViewGroup) row(lv, 0).findViewById(R.id.civ_head).getParent()));
		View newer = row(lv, 1);
		assertEquals("小猪佩奇的故事", title(lv, 1));
		assertEquals("1", badge((ViewGroup) newer.findViewById(R.id.civ_head).getParent()).getText().toString());
		// a refresh binds the row again: the head keeps one badge
		pullDown(a);
		// The parent holds the head and one badge; a rebind that added a second badge would make
		// this 3.
		assertEquals(2, ((ViewGroup) row(lv, 1).findViewById(R.id.civ_head).getParent()).getChildCount());
		// Position 2 is row 1 behind the header; opening album 1 from it records one click for
		// that album in the local database.
		lv.performItemClick(newer, 2, 2);
		assertEquals("1", started(a, AlbumDetailActivity.class).getStringExtra("alid"));
		assertEquals(1, MyDb.selectSubClick(1));

		row(lv, 0).findViewById(R.id.tv_cancel).performClick();
		// Cancelling row 0 drops album 4 from the list and from the local table, and a new screen
		// shows only album 1.
		waitFor(() -> lv.getCount() - 1 == 1);
		assertEquals("取消订阅", ShadowToast.getTextOfLatestToast());
		assertEquals(1, MyDb.SelectSubscrib().size());
		ListView again = list(start(SubActivity.class, intent));
		waitFor(() -> again.getCount() - 1 == 1);
		assertEquals("小猪佩奇的故事", title(again, 0));
	}

	/** Drags the list down from its start, as a user asking for it again, and waits for the reply. */
	private static void pullDown(Activity a) {
		Steps.pull((PullToRefreshListView) a.findViewById(R.id.lv), false);
		// the status line, in the list's header row, shows until the reply
		View status = ((ViewGroup) list(a).getChildAt(0)).getChildAt(0);
		// Child 0 of the list is the header row only while the list sits at its top, and the
		// status line is that row's first child.
		assertEquals(View.VISIBLE, status.getVisibility());
		waitFor(() -> status.getVisibility() == View.GONE);
	}

	/** The shown badge over a view (BadgeView puts it beside the view), or null. */
	private static TextView badge(ViewGroup holder) {
		// Scans only the holder's direct children and returns the first visible BadgeView; an
		// absent badge and a hidden one both give null.
		for (int i = 0; i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i) instanceof BadgeView && holder.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (TextView) holder.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void historyNewestFirstPlaysAndSharesTheActivityToMoments() throws Exception {
		backend();
		login();
		// Listens reported in the order 101, 201, 801; the list expects 801, the latest, first.
		userDid("_c=item&_a=listen&item_id=101&stop_time=1000");
		userDid("_c=item&_a=listen&item_id=201&stop_time=1000");
		userDid("_c=item&_a=listen&item_id=801&stop_time=1000");
		Intent intent = fromMineTab(R.id.ll_mine_history);
		assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
		// no activity running: no share button
		assertEquals(View.GONE, start(HistoryActivity.class, intent).findViewById(R.id.common_menu).getVisibility());

		// what SplashActivity keeps from today/activePag
		Constants.ACTIVE_ID = "1";
		// Begin and end bracket the current time, so activity 1 counts as running and the share
		// menu is shown.
		Constants.BEGIN_TIME = "2016-01-01 00:00:00";
		Constants.END_TIME = "2099-12-31 23:59:59";
		SharingHistory a = start(SharingHistory.class, intent);
		ListView lv = list(a);
		waitFor(() -> lv.getCount() - 1 == 3);
		assertEquals("小星星", title(lv, 0));
		assertEquals("丑小鸭", title(lv, 1));
		assertEquals("佩奇去露营", title(lv, 2));
		// Row 1, at position 2 behind the header, is story 201.
		lv.performItemClick(row(lv, 1), 2, 2);
		assertEquals("201", started(a, PlayerActivity.class).getStringExtra("storyId"));

		a.findViewById(R.id.common_menu).performClick();
		// Polls instead of asserting at once, as the share call may come after the click has
		// returned.
		waitFor(() -> a.shared != null);
		// The shared title and link belong to activity 1, not to any story in the list.
		assertEquals("五一听故事赢好礼 http://m.storyhub.example/?to=active&id=1", a.shared);
	}

	@Test
	public void relatedAlbumsOfTheChannelOpenTheAlbum() {
		backend();
		AlbumDetailActivity detail = album("4");
		// The related entry of album 4 opens the channel list, which the test then builds from the
		// same Intent.
		detail.findViewById(R.id.txt_related).performClick();
		Intent intent = started(detail, FrequencyListActivity.class);
		FrequencyListActivity a = start(FrequencyListActivity.class, intent);
		assertEquals("相关推荐", ((TextView) a.findViewById(R.id.common_title)).getText().toString());
		ListView lv = (ListView) a.findViewById(R.id.frequency_list);
		// Idling after the wait lays out the rows, so child 1 exists to be read and clicked; it
		// opens album 5.
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("唐诗三百首", ((TextView) lv.getChildAt(1).findViewById(R.id.freq_item_title)).getText().toString());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals("5", started(a, AlbumDetailActivity.class).getStringExtra("alid"));

		// a caller that names no channel
		start(FrequencyListActivity.class, new Intent());
		// Without a cid extra the screen shows an error toast.
		assertEquals("缺少cid", ShadowToast.getTextOfLatestToast());
	}
}
