/*
 * Robolectric test of the category flow. The Classify tab of the main screen opens a category
 * list, which pages on pull, stops with a toast when nothing more loads, and filters or re-sorts
 * its albums. shows() compares the group titles, joined as List.toString joins them, with an
 * expected string, so order matters. Tapping an album row opens the album screen with that album's
 * id.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.*;
import static cn.alrano.m.activity.Steps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import cn.alrano.m.R;
import cn.alrano.m.model.ClassifyInfo;

import com.yisheng.pulltorefresh.PullToRefreshExpandableListView;

@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {

	private static PullToRefreshExpandableListView pull(ClassifyListActivity a) {
		return (PullToRefreshExpandableListView) a.findViewById(R.id.today_explv);
	}

	/** Taps a filter (or none) and waits for the list to show these album titles. */
	private static void shows(final ClassifyListActivity a, int filter, final String titles) {
		// A filter of 0 means no tap: the call only waits on the current list.
		if (filter != 0) {
			a.findViewById(filter).performClick();
		}
		waitFor(() -> {
			ExpandableListAdapter ad = pull(a).getRefreshableView().getExpandableListAdapter();
			List<String> out = new ArrayList<String>();
			// The null check sits in the loop condition, so a list with no adapter yet yields "[]"
			// instead of throwing.
			for (int i = 0; ad != null && i < ad.getGroupCount(); i++) {
				out.add(((ClassifyInfo) ad.getGroup(i)).getTitle());
			}
			return out.toString().equals(titles);
		});
	}

	/** Taps a category of the Classify tab and starts the list it opens. */
	private static ClassifyListActivity open(View tab, String category) {
		find(tab, category).performClick();
		return Robolectric.buildActivity(ClassifyListActivity.class, started(ClassifyListActivity.class)).setup().get();
	}

	@Test
	public void classifyTabOpensACategoryListedWithFiltersPagingAndAlbums() {
		backend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_classify_tv).performClick();
		final View tab = main.getWindow().getDecorView();
		// The tab's categories appear asynchronously, so the case waits for two labels before
		// tapping one.
		waitFor(() -> find(tab, "场景") != null && find(tab, "英语") != null);
		ClassifyListActivity a = open(tab, "3-6岁");
		shows(a, 0, "[小猪佩奇的故事, 安徒生童话, 三字经, 格林童话精选]");
		Steps.pull(pull(a), true);
		shows(a, 0, "[小猪佩奇的故事, 安徒生童话, 三字经, 格林童话精选, 恐龙大百科]");
		// Resetting the toasts makes the check below see only the toast from this second pull.
		ShadowToast.reset();
		Steps.pull(pull(a), true);
		waitFor(() -> "全部加载完成啦".equals(ShadowToast.getTextOfLatestToast()));
		// The extra pull added nothing, so the count stays at five.
		assertEquals(5, pull(a).getRefreshableView().getExpandableListAdapter().getGroupCount());
		shows(a, R.id.txt_free, "[小猪佩奇的故事, 安徒生童话, 三字经]");
		shows(a, R.id.txt_vip, "[格林童话精选, 恐龙大百科]");

		a = open(tab, "6岁以上");
		shows(a, 0, "[安徒生童话, 十万个为什么, 恐龙大百科, 唐诗三百首]");
		shows(a, R.id.txt_according_new, "[十万个为什么, 安徒生童话, 唐诗三百首, 恐龙大百科]");
		shows(a, R.id.txt_according_hot, "[安徒生童话, 十万个为什么, 恐龙大百科, 唐诗三百首]");
		ExpandableListView lv = pull(a).getRefreshableView();
		waitFor(() -> lv.getChildCount() > 0);
		// After sorting by hot, row 0 is the first album, whose id is 2.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("2", started(AlbumDetailActivity.class).getStringExtra("alid"));
	}
}
