/*
 * Robolectric tests of the album screen, run against the server that backend() prepares. Each case
 * opens the screen the way the app does, through LogicUtil.gotoAlbumActivity. It then waits until
 * the list holds one header row plus one row per story before tapping anything. The first case
 * walks through subscribing (as a guest, then after login), collecting, sharing, single and multi
 * downloads, playing and related albums. The other cases cover an album with no stories and a
 * locked album with one free story.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.*;
import static cn.alrano.m.activity.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.ArrayList;

import cn.alrano.m.R;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.service.DownloadService;
import cn.alrano.m.utils.LogicUtil;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailTest {

	/** The album screen as the app opens it (LogicUtil.gotoAlbumActivity), once its stories are listed. */
	private static AlbumDetailActivity open(String alid, final int stories) {
		// In Robolectric the launching activity only records the start;
		// started(AlbumDetailActivity.class) then supplies that intent to a new
		// AlbumDetailActivity, so the album id travels exactly as it does in the app.
		LogicUtil.gotoAlbumActivity(Robolectric.buildActivity(Activity.class).setup().get(), alid);
		final AlbumDetailActivity a = Robolectric.buildActivity(AlbumDetailActivity.class, started(AlbumDetailActivity.class)).setup().get();
		// The count is stories + 1 because position 0 is the header, so for album 1 with 3 stories
		// the wait ends at 4.
		waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == stories + 1);
		return a;
	}

	private static ListView list(AlbumDetailActivity a) {
		return (ListView) a.findViewById(R.id.category_detail_list);
	}

	/** The shown row of story i (the header is row 0). */
	private static View row(AlbumDetailActivity a, int i) {
		ListView lv = list(a);
		// Scrolling comes first because a ListView only has child views for visible positions.
		lv.setSelection(i + 1);
		waitFor(() -> lv.getFirstVisiblePosition() <= i + 1 && lv.getLastVisiblePosition() >= i + 1);
		// getChildAt takes an index among visible children, so the list position is shifted by the
		// first visible one: story 1 is at position 2, and with first visible 1 it is child 1.
		return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
	}

	private static Intent service() {
		// Returns null when no service start is queued; the locked-album case relies on that.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void albumShowsItsStoriesSubscribesCollectsSharesDownloadsAndPlays() {
		backend();
		AlbumDetailActivity a = open("1", 3);
		assertEquals("小猪佩奇的故事", text(a, R.id.category_detail_title));
		assertEquals("5.2万", text(a, R.id.category_detail_collect_num));
		assertEquals("佩奇一家的快乐生活。共3集。", text(a, R.id.category_detail_intorduce_tv));
		assertEquals("共3个节目", text(a, R.id.category_detail_num));
		assertEquals("订阅", text(a, R.id.category_detail_collect));
		assertEquals("乔治的恐龙", ((TextView) row(a, 1).findViewById(R.id.albumdetail_item_name)).getText().toString());

		// Before login, subscribing leads to registration instead of changing anything.
		a.findViewById(R.id.txt_subscribe).performClick();
		started(RegistActivity.class);
		a.findViewById(R.id.common_menu).performClick();
		// The share is checked in the server's recorded state, where album 1 must have one share.
		waitFor(() -> Server.state("shares").contains("\"album:1\":1"));
		// Toggling a row's arrow reveals only that row's hidden panel; the next row's panel stays
		// gone.
		row(a, 0).findViewById(R.id.albumdetail_item_down).performClick();
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.albumdetail_item_hideview).getVisibility());
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.albumdetail_item_hideview).getVisibility());

		login();
		a.findViewById(R.id.txt_subscribe).performClick();
		toast("订阅成功");
		assertEquals("已订阅", text(a, R.id.category_detail_collect));
		assertEquals(1, MyDb.SelectSubscrib().size());
		a.findViewById(R.id.txt_subscribe).performClick();
		toast("取消订阅");
		assertEquals("订阅", text(a, R.id.category_detail_collect));
		assertEquals(0, MyDb.SelectSubscrib().size());
		row(a, 0).findViewById(R.id.albumdetail_item_collect).performClick();
		toast("收藏成功");
		// Adapter item 1 is story 0, because item 0 is the header.
		waitFor(() -> ((StoryInfo) list(a).getAdapter().getItem(1)).isIs_collection());

		Steps.wifi();
		row(a, 1).findViewById(R.id.albumdetail_item_download).performClick();
		Intent one = service();
		assertEquals(DownloadService.class.getName(), one.getComponent().getClassName());
		// Row 1 is the second story, id 102.
		assertEquals(102, ((StoryInfo) one.getParcelableExtra("fileInfo")).getId());
		a.findViewById(R.id.txt_download).performClick();
		Intent multi = started(MultiDownloadActivity.class);
		assertEquals(3, multi.getExtras().getParcelableArrayList("storyList").size());
		MultiDownloadActivity m = Robolectric.buildActivity(MultiDownloadActivity.class, multi).setup().get();
		ListView picks = (ListView) m.findViewById(R.id.lv_download);
		// Position 0 of the picker holds the select-all row, so position 3 is the third story and
		// only 103 is queued.
		picks.performItemClick(picks.getChildAt(3), 3, 3);
		m.findViewById(R.id.img_download).performClick();
		ArrayList<StoryInfo> queued = started(DownloadActivity.class).getParcelableArrayListExtra("storyInfos");
		assertEquals(1, queued.size());
		assertEquals(103, queued.get(0).getId());

		a.findViewById(R.id.category_detail_playall).performClick();
		// Play all starts at the first story, 101; tapping list position 3 (story index 2) plays
		// 103.
		assertEquals("101", started(PlayerActivity.class).getStringExtra("storyId"));
		list(a).performItemClick(row(a, 2), 3, 3);
		assertEquals("103", started(PlayerActivity.class).getStringExtra("storyId"));
		a.findViewById(R.id.txt_related).performClick();
		Intent related = started(FrequencyListActivity.class);
		// Opening related albums finishes the album screen.
		assertTrue(a.isFinishing());
		final FrequencyListActivity f = Robolectric.buildActivity(FrequencyListActivity.class, related).setup().get();
		assertEquals("相关推荐", text(f, R.id.common_title));
		waitFor(() -> ((ListView) f.findViewById(R.id.frequency_list)).getCount() == 3);
	}

	@Test
	public void anAlbumWithoutStoriesHasNothingToPlayOrPick() {
		backend();
		login();
		// With its stories unpublished, the album lists only the header; play all and the download
		// button are tapped with nothing to act on, and the picker answers a download tap with a
		// prompt toast.
		Server.unpublish("1");
		AlbumDetailActivity a = open("1", 0);
		assertEquals("共0个节目", text(a, R.id.category_detail_num));
		a.findViewById(R.id.category_detail_playall).performClick();
		a.findViewById(R.id.txt_download).performClick();
		MultiDownloadActivity m = Robolectric.buildActivity(MultiDownloadActivity.class, started(MultiDownloadActivity.class)).setup().get();
		m.findViewById(R.id.img_download).performClick();
		toast("请选择下载");
	}

	@Test
	public void aLockedAlbumOffersPaymentExceptForItsFreeStory() {
		backend();
		login();
		// In album 3, subscribe, batch download and the second story each lead to PayActivity with
		// total "2", while the first story plays and refuses download with a toast and no service
		// start.
		AlbumDetailActivity a = open("3", 2);
		assertEquals("购买", text(a, R.id.category_detail_collect));
		a.findViewById(R.id.txt_subscribe).performClick();
		assertEquals("2", started(PayActivity.class).getStringExtra("total"));
		a.findViewById(R.id.txt_download).performClick();
		started(PayActivity.class);
		list(a).performItemClick(row(a, 1), 2, 2);
		started(PayActivity.class);
		list(a).performItemClick(row(a, 0), 1, 1);
		assertEquals("301", started(PlayerActivity.class).getStringExtra("storyId"));
		row(a, 0).findViewById(R.id.albumdetail_item_download).performClick();
		toast("由于版权原因，此音频暂不提供下载");
		assertNull(service());
	}
}
