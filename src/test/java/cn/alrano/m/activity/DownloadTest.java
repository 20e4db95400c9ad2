/*
 * Robolectric tests of downloading stories. They cover a single story through DownloadService and
 * its notification, the mobile-data setting, the multi-select picker, and the downloading and
 * downloaded pages of DownloadActivity. Each case starts on wifi with external storage mounted and
 * the main screen open, and open() records every activity so tearDown can close it. Network
 * behaviour is staged by swapping the JVM-wide ProxySelector: one case routes the story's host to
 * a local socket that cuts replies short, and Gate holds connections until the case releases them.
 * Results are checked in MyDb and on disk, where a complete file's length equals the story's file
 * size.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.login;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.alrano.m.R;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.service.DownloadService;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.UserUtil;

/** Downloads: one story through DownloadService, multi-select, the downloading and downloaded lists. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private Application app;
	/**
	 * Controllers of every activity that open() builds, kept so tearDown can close each of them.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		backend();
		app = RuntimeEnvironment.getApplication();
		// files land in the sandbox's external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserUtil.savePath = "";
		network(ConnectivityManager.TYPE_WIFI);
		// the main screen, which loads the download lists the service keeps up to date
		open(MainActivity.class, new Intent(app, MainActivity.class));
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			// Pause, stop and destroy run in lifecycle order.
			c.pause().stop().destroy();
		}
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the active network with a connected one of the given type, with subtype 0 and
		// available.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume until it is visible.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** The album screen of album 1 (stories 101, 102, 103), loaded. */
	private AlbumDetailActivity album() {
		AlbumDetailActivity a = open(AlbumDetailActivity.class, new Intent(app, AlbumDetailActivity.class).putExtra("alid", "1"));
		final ListView list = (ListView) a.findViewById(R.id.category_detail_list);
		// Four rows: the header plus stories 101, 102 and 103.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		return a;
	}

	private static View row(ListView list, int position) {
		// Builds the row straight from the adapter with no recycled view, so any position works
		// whether or not it is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static ListView page(DownloadActivity d, int index) {
		// d.views holds the pager's pages; as the cases use them, 0 lists albums, 1 downloaded
		// stories and 2 stories still downloading.
		return (ListView) d.views.get(index).findViewById(R.id.list_download);
	}

	/** The story's file is whole on disk and its row says downloaded. */
	private static void assertDownloaded(StoryInfo story) {
		assertNotNull(MyDb.selectDownloadedStory(story.getId()));
		// A complete file has exactly file_size bytes; a partial one is shorter.
		assertEquals(story.getFile_size(), new File(MyDb.selectStory(story.getId()).getFilePath()).length());
	}

	/** Taps a story's download button in the album; returns the DownloadService start it makes, or null. */
	private Intent tapDownload(ListView list, int position) {
		row(list, position).findViewById(R.id.albumdetail_item_download).performClick();
		// getNextStartedService removes what it returns, so each call sees only starts made since
		// the last call; null means the tap started nothing.
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void storyDownloadsThroughTheServiceAndItsNotificationOpensTheDownloads() throws Exception {
		ListView list = (ListView) album().findViewById(R.id.category_detail_list);
		StoryInfo story = (StoryInfo) list.getAdapter().getItem(1);
		// The row's arrow opens its hidden panel, where the download button is.
		row(list, 1).findViewById(R.id.albumdetail_item_down).performClick();
		Intent start = tapDownload(list, 1);
		assertEquals("已加入下载", ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		// The recorded start intent is handed to a real service instance, with flags 0 and start
		// id 1.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		waitFor(() -> MyDb.selectDownloadedStory(101) != null);
		assertDownloaded(story);
		// Downloading the story also records its album, id 1.
		assertEquals(1, MyDb.selectInsertAlbum(1).getId());

		// The notification is posted under the story's id, 101, and shows the title, 100% and full
		// progress once done.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
		assertEquals("佩奇去露营", shadowOf(n).getContentTitle());
		assertEquals("100%", shadowOf(n).getContentText());
		assertEquals(100, shadowOf(n).getProgress());

		// the notification's tap opens the downloads, where the story and its album are listed
		n.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), tap.getComponent().getClassName());
		DownloadActivity d = open(DownloadActivity.class, tap);
		// Page 0 row 0 is the album; on page 1, row 0 is a header, so the story is row 1.
		assertEquals("小猪佩奇的故事", ((TextView) row(page(d, 0), 0).findViewById(R.id.freq_item_title)).getText().toString());
		assertEquals("佩奇去露营", ((TextView) row(page(d, 1), 1).findViewById(R.id.tv_title)).getText().toString());

		// already downloaded: not fetched again; its file gone: fetched again
		assertNull(tapDownload(list, 1));
		assertEquals("已下载此音频", ShadowToast.getTextOfLatestToast());
		// Deleting the file makes the next tap start a fresh download.
		assertTrue(new File(MyDb.selectStory(101).getFilePath()).delete());
		assertNotNull(tapDownload(list, 1));
	}

	@Test
	public void aDownloadCutOffPartWayTakesDownItsProgressNotification() throws Exception {
		ListView list = (ListView) album().findViewById(R.id.category_detail_list);
		final StoryInfo story = (StoryInfo) list.getAdapter().getItem(1);
		// the network to the story's host drops each transfer after 10000 of its 100000 bytes
		final ServerSocket cut = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) {
					Socket s = cut.accept();
					// The request is read once, up to 8192 bytes, and never parsed.
					s.getInputStream().read(new byte[8192]);
					// The header promises 100000 bytes, but only 10000 follow before the socket
					// closes, so the client sees the stream end early.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes("US-ASCII"));
					s.getOutputStream().write(new byte[10000]);
					s.close();
				}
			} catch (IOException e) {
				// closed at the end of the case
			}
		}).start();
		final ProxySelector real = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// A URI counts as the story's host when the media URL starts with it followed by a
				// slash; every other URI goes to the saved selector.
				return story.getMedia().startsWith(uri + "/") ? Arrays.asList(new Proxy(Proxy.Type.HTTP, cut.getLocalSocketAddress())) : real.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			Robolectric.buildService(DownloadService.class, tapDownload(list, 1)).create().startCommand(0, 1);
			// The wait ends when the story reaches download status 4; the file then holds only the
			// 10000 bytes that were sent.
			waitFor(() -> MyDb.selectStory(101).getDownloadStatues() == 4);
		} finally {
			// Restoring in finally keeps the JVM-wide selector from carrying into later cases even
			// when the wait fails.
			ProxySelector.setDefault(real);
			cut.close();
		}
		assertEquals(10000, new File(MyDb.selectStory(101).getFilePath()).length());
		// The progress notification is removed rather than left at a partial value.
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101));
	}

	@Test
	public void noDownloadStartsOnMobileDataUntilTheSettingAllowsIt() {
		network(ConnectivityManager.TYPE_MOBILE);
		ListView list = (ListView) album().findViewById(R.id.category_detail_list);
		// Position 2 is story 102: on mobile data the tap is refused with a toast and nothing is
		// stored for that story.
		assertNull(tapDownload(list, 2));
		assertEquals("当前为移动网络，请在设置中允许移动网络下载", ShadowToast.getTextOfLatestToast());
		assertNull(MyDb.selectStory(102));

		// Tapping the switch in settings allows mobile downloads, and the same story tap then
		// starts the service and stores the story.
		open(SettingActivity.class, new Intent(app, SettingActivity.class)).findViewById(R.id.iv_download_switch).performClick();
		assertNotNull(tapDownload(list, 2));
		assertNotNull(MyDb.selectStory(102));
	}

	/** Album 1 → its download button → MultiDownloadActivity. */
	private MultiDownloadActivity multi() {
		login();
		AlbumDetailActivity a = album();
		a.findViewById(R.id.txt_download).performClick();
		// The album's download button started MultiDownloadActivity, and this builds a real
		// instance from that intent.
		return open(MultiDownloadActivity.class, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void multiSelectDownloadsOnlyThePickedStories() {
		MultiDownloadActivity m = multi();
		ListView list = (ListView) m.findViewById(R.id.lv_download);
		// Row 0 of the picker holds the select-all button; rows 1 to 3 are the stories.
		View selectAll = row(list, 0).findViewById(R.id.btn_select_all);
		selectAll.performClick();
		assertTrue(((CheckBox) row(list, 3).findViewById(R.id.chk_download)).isChecked());
		// The second tap clears every pick, so the download tap has nothing to queue and starts
		// nothing.
		selectAll.performClick();
		m.findViewById(R.id.img_download).performClick();
		assertEquals("请选择下载", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivity());

		// Positions 1 and 3 are stories 101 and 103, so 102 is left out.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(3);
		m.findViewById(R.id.img_download).performClick();
		assertEquals("已加入队列", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(m).getNextStartedActivity();
		List<StoryInfo> picked = new ArrayList<StoryInfo>(next.getExtras().<StoryInfo>getParcelableArrayList("storyInfos"));
		assertEquals(2, picked.size());
		DownloadActivity d = open(DownloadActivity.class, next);
		// Opening DownloadActivity with the picked stories runs their downloads; the wait ends
		// when both are recorded as downloaded.
		waitFor(() -> MyDb.selectDownloadedStory().size() == 2);
		for (StoryInfo s : picked) {
			assertDownloaded(s);
		}
		assertNull(MyDb.selectStory(102));
		// The unpicked story has neither a record nor a file.
		assertFalse(new File(UserUtil.getFile(), "102.wav").exists());
		// finished stories left the downloading list
		assertEquals(1, page(d, 2).getAdapter().getCount());
		// The downloading page is down to its header row, which counts zero stories.
		assertEquals("共0个节目", ((TextView) row(page(d, 2), 0).findViewById(R.id.txt_download_num)).getText().toString());
		// The album counts only its two downloaded stories.
		assertEquals(2, MyDb.SelectStoryNumInAlbum("1"));
	}

	/** Album 1 → select all → download: the DownloadActivity start with its three stories. */
	private Intent downloadWholeAlbum() {
		MultiDownloadActivity m = multi();
		row((ListView) m.findViewById(R.id.lv_download), 0).findViewById(R.id.btn_select_all).performClick();
		m.findViewById(R.id.img_download).performClick();
		return shadowOf(m).getNextStartedActivity();
	}

	/** A slow network: a connection to a held address waits until the test lets it through. */
	private static final class Gate extends ProxySelector {
		/**
		 * The selector in place when the gate is built; select and connectFailed defer to it, and
		 * the case restores it.
		 */
		final ProxySelector real = ProxySelector.getDefault();
		private final Set<String> held = new HashSet<String>();

		synchronized void hold(List<StoryInfo> stories) {
			for (StoryInfo s : stories) {
				held.add(s.getMedia());
			}
		}

		synchronized void release(StoryInfo story) {
			held.remove(story.getMedia());
			notifyAll();
		}

		@Override
		public synchronized List<Proxy> select(URI uri) {
			// Each hold is bounded at 15 seconds, so a story that is never released still gets its
			// proxies instead of blocking forever.
			long end = System.currentTimeMillis() + 15000;
			// The whole URI is compared with the held media URLs, so only requests for exactly
			// those files wait.
			while (held.contains(uri.toString()) && System.currentTimeMillis() < end) {
				try {
					// wait gives up the lock, so hold and release can run while a select waits;
					// release's notifyAll wakes it before the 100 ms are up.
					wait(100);
				} catch (InterruptedException e) {
					// An interrupt ends the wait at once and the request goes ahead.
					break;
				}
			}
			return real.select(uri);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
			real.connectFailed(uri, address, e);
		}
	}

	private static List<Integer> rows(ListView list) {
		List<Integer> rows = new ArrayList<Integer>();
		// Starting at 1 skips the header row; the result is the story ids in list order.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			rows.add(((StoryInfo) list.getAdapter().getItem(i)).getId());
		}
		return rows;
	}

	@Test
	public void downloadingListPausesResumesAndDropsFinishedStories() {
		Intent next = downloadWholeAlbum();
		final List<StoryInfo> stories = new ArrayList<StoryInfo>(next.getExtras().<StoryInfo>getParcelableArrayList("storyInfos"));
		Gate gate = new Gate();
		gate.hold(stories);
		ProxySelector.setDefault(gate);
		try {
			ActivityController<DownloadActivity> c = Robolectric.buildActivity(DownloadActivity.class, next).create();
			// The lifecycle is driven by hand through create, start, postCreate and resume,
			// without visible(), and the controller is registered for tearDown as open() would do.
			opened.add(c.start().postCreate(null).resume());
			final ListView list = page(c.get(), 2);
			View header = row(list, 0);
			TextView count = (TextView) header.findViewById(R.id.txt_download_num);
			// All three stories are listed while their connections are held.
			assertEquals("共3个节目", count.getText().toString());

			// pause all while the replies are on their way
			View pauseAll = header.findViewById(R.id.btn_select_all);
			// The header's button acts on every story; pausing swaps its background to the start
			// icon.
			pauseAll.performClick();
			assertEquals(R.drawable.btn__start, shadowOf(pauseAll.getBackground()).getCreatedFromResId());
			// The connections are released only after the pause, so each reply reaches a paused
			// download.
			for (StoryInfo s : stories) {
				gate.release(s);
			}
			waitFor(() -> {
				for (int i = 1; i < list.getAdapter().getCount(); i++) {
					if (((StoryInfo) list.getAdapter().getItem(i)).getStatus() != 4) {
						return false;
					}
				}
				return true;
			});
			// Paused stories stay listed in album order, each with no story record and a partial
			// file.
			assertEquals(Arrays.asList(101, 102, 103), rows(list));
			for (StoryInfo s : stories) {
				assertNull(MyDb.selectStory(s.getId()));
				assertTrue(new File(UserUtil.getFile(), s.getId() + ".wav").length() < s.getFile_size());
			}
			// edit mode: a tap on the header row picks nothing
			c.get().common_right_text.performClick();
			shadowOf(list).performItemClick(0);

			// resume; the first story finishes first and leaves the list
			gate.hold(stories);
			pauseAll.performClick();
			// Resuming swaps the background back to the pause icon.
			assertEquals(R.drawable.btn_pause, shadowOf(pauseAll.getBackground()).getCreatedFromResId());
			gate.release(stories.get(0));
			waitFor(() -> MyDb.selectDownloadedStory(101) != null);
			// The finished story 101 leaves the list, and the header count drops to two.
			assertEquals(Arrays.asList(102, 103), rows(list));
			assertEquals("共2个节目", count.getText().toString());

			// then the others, one by one and reply by reply: the list holds exactly the unfinished stories
			for (int k = 1; k < 3; k++) {
				gate.release(stories.get(k));
				// A hand-made 15-second loop is used instead of waitFor, so the list can be
				// checked after every single main-looper task.
				long end = System.currentTimeMillis() + 15000;
				// The loop runs until story k is downloaded and the main looper has no tasks left,
				// running one posted task per pass.
				while (MyDb.selectDownloadedStory(stories.get(k).getId()) == null || !shadowOf(Looper.getMainLooper()).isIdle()) {
					assertTrue("timed out", System.currentTimeMillis() < end);
					if (!shadowOf(Looper.getMainLooper()).isIdle()) {
						shadowOf(Looper.getMainLooper()).runOneTask();
					}
					List<Integer> unfinished = new ArrayList<Integer>();
					for (StoryInfo s : stories) {
						if (MyDb.selectDownloadedStory(s.getId()) == null) {
							unfinished.add(s.getId());
						}
					}
					// After each task the list must equal exactly the not-yet-downloaded stories,
					// in order, with a matching header count, so no in-between state may show a
					// finished story or drop an unfinished one.
					assertEquals(unfinished, rows(list));
					assertEquals("共" + unfinished.size() + "个节目", count.getText().toString());
				}
			}
		} finally {
			// Restores the selector from before the gate even when an assertion fails.
			ProxySelector.setDefault(gate.real);
		}
		for (StoryInfo s : stories) {
			assertDownloaded(s);
		}
	}

	@Test
	public void downloadedListsPlayFromTheFileAndDeleteStoriesAndAlbums() {
		Intent next = downloadWholeAlbum();
		List<StoryInfo> stories = new ArrayList<StoryInfo>(next.getExtras().<StoryInfo>getParcelableArrayList("storyInfos"));
		DownloadActivity d0 = open(DownloadActivity.class, next);
		waitFor(() -> MyDb.selectDownloadedStory().size() == 3);
		File[] files = new File[3];
		for (int i = 0; i < 3; i++) {
			// Paths are captured now because deleting a story removes its record.
			files[i] = new File(MyDb.selectStory(stories.get(i).getId()).getFilePath());
		}
		// 我的下载, as MineFragment opens it
		LogicUtil.gotoDownloadingView(d0, new ArrayList<StoryInfo>(), 1, null);
		DownloadActivity d = open(DownloadActivity.class, shadowOf(d0).getNextStartedActivity());
		ListView programs = page(d, 1);
		// The count is in the header row at position 0.
		TextView count = (TextView) row(programs, 0).findViewById(R.id.category_detail_num);
		assertEquals("共3个节目", count.getText().toString());

		// a tap plays the story from its file
		shadowOf(programs).performItemClick(2);
		Intent play = shadowOf(d).getNextStartedActivity();
		assertEquals(String.valueOf(stories.get(1).getId()), play.getStringExtra("storyId"));
		open(PlayerActivity.class, play);
		// The player passes the story to a service under "storyInfo", and its path is the
		// downloaded file, so playback uses the local copy.
		StoryInfo playing = (StoryInfo) shadowOf(app).getNextStartedService().getSerializableExtra("storyInfo");
		assertEquals(files[1].getPath(), playing.getFilePath());

		// edit mode: the first story picked and deleted; a second delete with nothing picked deletes nothing
		d.viewPager.setCurrentItem(1);
		d.common_right_text.performClick();
		// Position 1 picks the first story.
		shadowOf(programs).performItemClick(1);
		d.views.get(1).findViewById(R.id.txt_delete).performClick();
		assertEquals("共2个节目", count.getText().toString());
		assertFalse(files[0].exists());
		assertNull(MyDb.selectStory(stories.get(0).getId()));
		d.common_right_text.performClick();
		d.views.get(1).findViewById(R.id.txt_delete).performClick();
		assertEquals(2, MyDb.selectDownloadedStory().size());
		assertTrue(files[1].exists() && files[2].exists());

		// the row's delete icon
		row(programs, 1).findViewById(R.id.img_delete).performClick();
		// After the first story's deletion, position 1 holds the second story, so its delete icon
		// removes that file.
		assertFalse(files[1].exists());
		assertEquals("共1个节目", count.getText().toString());

		// the album picked and deleted: its row, its stories and their files go
		ListView albums = page(d, 0);
		d.viewPager.setCurrentItem(0);
		d.common_right_text.performClick();
		// On the album page, position 0 is album 1 itself.
		shadowOf(albums).performItemClick(0);
		d.views.get(0).findViewById(R.id.txt_delete).performClick();
		assertNull(MyDb.selectInsertAlbum(1));
		assertFalse(files[2].exists());
		// No stories remain counted for album 1.
		assertEquals(0, MyDb.SelectStoryNumInAlbum("1"));
	}

	/** The story a DownloadService start carries. */
	private StoryInfo startedDownload() {
		Intent start;
		// Drains the queue of started services and skips any that are not DownloadService, such as
		// a player service, until a download start appears.
		while ((start = shadowOf(app).getNextStartedService()) != null) {
			if (DownloadService.class.getName().equals(start.getComponent().getClassName())) {
				return start.getParcelableExtra("fileInfo");
			}
		}
		return null;
	}

	@Test
	public void storyDownloadsFromTheCollectionsAndThePlayer() {
		login();
		ListView list = (ListView) album().findViewById(R.id.category_detail_list);
		// Position 2 is story 102; collecting it puts it into the collection list.
		row(list, 2).findViewById(R.id.albumdetail_item_collect).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		final ListView collects = open(CollectActivity.class, new Intent(app, CollectActivity.class)).lv.getRefreshableView();
		waitFor(() -> collects.getAdapter() != null && collects.getAdapter().getCount() == 2);
		// Row 1's download button starts the service for story 102, which travels as fileInfo with
		// its id, name and media URL.
		row(collects, 1).findViewById(R.id.tv_download).performClick();
		StoryInfo collected = startedDownload();
		assertEquals(102, collected.getFileId());
		assertEquals("乔治的恐龙", collected.getFileName());
		assertTrue(collected.getFileUrl().endsWith("/media/102.wav"));
		assertNotNull(MyDb.selectStory(102));

		final PlayerActivity player = open(PlayerActivity.class, new Intent(app, PlayerActivity.class).putExtra("storyId", "103"));
		waitFor(() -> "跳泥坑".equals(((TextView) player.findViewById(R.id.player_story_name)).getText().toString()));
		// The player's download button queues story 103 and stores it with album id 1.
		player.findViewById(R.id.player_download).performClick();
		assertEquals(103, startedDownload().getFileId());
		assertEquals(1, MyDb.selectStory(103).getFileAlbumId());
	}
}
