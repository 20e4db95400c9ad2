package cn.alrano.m.fragment;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.login;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yisheng.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.alrano.m.R;
import cn.alrano.m.activity.AlbumDetailActivity;
import cn.alrano.m.activity.MainActivity;
import cn.alrano.m.activity.PlayerActivity;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.service.DownloadService;
import cn.alrano.m.utils.UserUtil;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

	private ActivityController<MainActivity> main;

	/**
	 * Starts the app's main screen and taps the search tab until the hot keywords have arrived. The tab is
	 * tapped before the first layout: laying out the Find page (a pager in the pager) fails under support-v4 r7.
	 */
	private void openSearchTab() {
		main = Robolectric.buildActivity(MainActivity.class).create();
		main.get().findViewById(R.id.main_tab_search_rl).performClick();
		// The rest of the lifecycle runs only after the tab was chosen.
		main.start().postCreate(null).resume().visible();
		waitFor(() -> view(R.id.search_layout) != null && text(view(R.id.search_layout), "热搜") != null);
	}

	private View view(int id) {
		return main.get().findViewById(id);
	}

	private ListView list(int id) {
		return ((PullToRefreshListView) view(id)).getRefreshableView();
	}

	/** Data rows of a result list (its first row is the pull status line). */
	private int rows(int id) {
		// A list with no rows yet gives -1, not 0.
		return list(id).getCount() - 1;
	}

	/** The shown row of a result list for the data row at index. */
	private View row(int id, int index) {
		ListView lv = list(id);
		// Scrolls the row into view first so it has a laid-out child. Index 0 is adapter position
		// 1 because of the status line; children count from the first visible position.
		lv.setSelection(index + 1);
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getChildAt(index + 1 - lv.getFirstVisiblePosition());
	}

	/** The texts under a view, in order, joined with "|". */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			// A bar goes only between non-empty texts: "搜索历史", "" and "恐龙" give "搜索历史|恐龙".
			b.append(b.length() > 0 && t.length() > 0 ? "|" : "").append(t);
		}
		return b.toString();
	}

	private static TextView text(View v, String s) {
		// Depth-first, so the first match in child order wins.
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = text(((ViewGroup) v).getChildAt(i), s);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private void search(String keyword) {
		((EditText) view(R.id.et_search)).setText(keyword);
		view(R.id.bt_search).performClick();
	}

	/** Drags the result list up from its end, as a user asking for more. */
	private void pullUp(int id) {
		ListView lv = list(id);
		// Scrolls to the last row so the drag counts as a pull from the end.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View v = view(id);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		// A 200 px upward drag over 40 ms, in the view's own coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y - 200, 0));
	}

	private Intent started() {
		return shadowOf(main.get()).getNextStartedActivity();
	}

	@Test
	public void typedKeywordFindsAlbumsAndStoriesTenAPage() {
		backend();
		login();
		openSearchTab();
		// Blank input only toasts; the keyword panel stays shown.
		search("  ");
		assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(R.id.search_layout).getVisibility());

		// "岁" is in every album's age tags: 9 albums, 19 stories
		search("岁");
		waitFor(() -> rows(R.id.lv_album) == 9);
		assertEquals(View.VISIBLE, view(R.id.info_layout).getVisibility());
		// Position 1 is the first album because position 0 is the status line.
		list(R.id.lv_album).performItemClick(null, 1, 1);
		Intent album = started();
		assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("1", album.getStringExtra("alid"));

		view(R.id.tv_story).performClick();
		waitFor(() -> rows(R.id.lv_story) == 10);
		// a page that failed is asked for again by the next pull
		Server.failNext("search/result");
		// The failed request leaves the list at 10. The next pull fetches the same page again,
		// giving 19 = 10 + 9, and a third pull finds nothing more.
		pullUp(R.id.lv_story);
		waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		pullUp(R.id.lv_story);
		waitFor(() -> rows(R.id.lv_story) == 19);
		pullUp(R.id.lv_story);
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(19, rows(R.id.lv_story));

		// the first story: collect toggles, download, play
		View row = row(R.id.lv_story, 0);
		assertEquals("佩奇去露营", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		row.findViewById(R.id.ll_expand).performClick();
		// Fetched again after the expand tap, as the list may have rebound its rows.
		row = row(R.id.lv_story, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_hideview).getVisibility());
		row.findViewById(R.id.tv_collect).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		TextView collect = (TextView) row(R.id.lv_story, 0).findViewById(R.id.tv_collect);
		// Index 1 of the compound drawables is the top one.
		assertEquals(R.drawable.common_collected, shadowOf(collect.getCompoundDrawables()[1]).getCreatedFromResId());
		row.findViewById(R.id.tv_collect).performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		UserUtil.setAllowGprsDownload(main.get(), true);
		row.findViewById(R.id.tv_download).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals(101, ((StoryInfo) service.getParcelableExtra("fileInfo")).getId());

		// Position 1 is the first story, id 101.
		list(R.id.lv_story).performItemClick(row, 1, 1);
		Intent play = started();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("101", play.getStringExtra("storyId"));
	}

	@Test
	public void hotKeywordsAndCategoriesAreKeptInTheUsersHistory() {
		backend();
		login();
		openSearchTab();
		// a hot keyword of type 2 searches stories
		text(view(R.id.search_layout), "佩奇").performClick();
		waitFor(() -> rows(R.id.lv_story) == 3);
		assertEquals("佩奇", ((EditText) view(R.id.et_search)).getText().toString());
		((EditText) view(R.id.et_search)).setText("");
		text(view(R.id.search_layout), "恐龙").performClick();
		// The box was emptied before the tap, so 恐龙 in it shows this tap filled it.
		waitFor(() -> rows(R.id.lv_story) == 3 && "恐龙".equals(((EditText) view(R.id.et_search)).getText().toString()));
		// a category searches its albums
		((EditText) view(R.id.et_search)).setText("");
		text(view(R.id.search_layout), "科普百科").performClick();
		waitFor(() -> rows(R.id.lv_album) == 2);
		assertEquals(View.VISIBLE, view(R.id.lv_album).getVisibility());

		// back on the tab (another screen was shown meanwhile), the box emptied: the history, newest first
		main.pause().resume();
		((EditText) view(R.id.et_search)).setText("");
		assertEquals(View.VISIBLE, view(R.id.search_layout).getVisibility());
		ViewGroup history = (ViewGroup) text(view(R.id.search_layout), "搜索历史").getParent();
		assertEquals("搜索历史|恐龙|佩奇|科普百科", texts(history));

		// an entry searches again
		text(history, "佩奇").performClick();
		waitFor(() -> "佩奇".equals(((EditText) view(R.id.et_search)).getText().toString())
				&& view(R.id.info_layout).getVisibility() == View.VISIBLE);
		waitFor(() -> rows(R.id.lv_story) == 3 && texts(row(R.id.lv_story, 0)).contains("佩奇去露营"));

		// another user does not see it
		main.pause().stop().destroy();
		login("13800000002", "abc123");
		openSearchTab();
		// The history is per user: after the first screen is destroyed and another user logs in,
		// no history header is shown.
		assertNull(text(view(R.id.search_layout), "搜索历史"));
	}
}
