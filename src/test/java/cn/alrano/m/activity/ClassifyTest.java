package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.alrano.m.R;
import cn.alrano.m.fragment.ClassifyFragment;
import cn.alrano.m.model.ClassifyInfo;
import com.yisheng.pulltorefresh.PullToRefreshExpandableListView;

@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {

	private static ExpandableListView list(ClassifyListActivity a) {
		return ((PullToRefreshExpandableListView) a.findViewById(R.id.today_explv)).getRefreshableView();
	}

	/** Album titles the list shows, in order. */
	private static String rows(ClassifyListActivity a) {
		ExpandableListAdapter ad = list(a).getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; ad != null && i < ad.getGroupCount(); i++) {
			out.add(((ClassifyInfo) ad.getGroup(i)).getTitle());
		}
		return out.toString();
	}

	/** Taps a filter (or none) and waits for the list to hold the given titles. */
	private static void shows(final ClassifyListActivity a, int filter, final String titles) {
		if (filter != 0) {
			a.findViewById(filter).performClick();
		}
		waitFor(() -> rows(a).equals(titles));
	}

	/** Taps a category of the Classify tab and starts the list it opens. */
	private static ClassifyListActivity open(FragmentActivity main, View root, String category) {
		Gestures.text(root, category).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ClassifyListActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(ClassifyListActivity.class, open).setup().get();
	}

	@Test
	public void classifyTabOpensACategoryListedWithFiltersPagingAndAlbums() {
		backend();
		// MainActivity cannot be laid out yet (its Find tab nests a pager on the same fragment
		// manager), so the tab is hosted the way MainActivity hosts it: a support fragment.
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ClassifyFragment()).commit();
		final View root = main.getWindow().getDecorView();
		waitFor(() -> Gestures.text(root, "6岁以上") != null && Gestures.text(root, "英语") != null);
		assertNotNull(Gestures.text(root, "场景"));
		ClassifyListActivity a = open(main, root, "3-6岁");
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) a.findViewById(R.id.today_explv);
		shows(a, 0, "[小猪佩奇的故事, 安徒生童话, 三字经, 格林童话精选]");
		Gestures.pull(pull, true);
		shows(a, 0, "[小猪佩奇的故事, 安徒生童话, 三字经, 格林童话精选, 恐龙大百科]");
		ShadowToast.reset();
		Gestures.pull(pull, true);
		waitFor(() -> "全部加载完成啦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, list(a).getExpandableListAdapter().getGroupCount());
		shows(a, R.id.txt_free, "[小猪佩奇的故事, 安徒生童话, 三字经]");
		shows(a, R.id.txt_vip, "[格林童话精选, 恐龙大百科]");

		a = open(main, root, "6岁以上");
		shows(a, 0, "[安徒生童话, 十万个为什么, 恐龙大百科, 唐诗三百首]");
		shows(a, R.id.txt_according_new, "[十万个为什么, 安徒生童话, 唐诗三百首, 恐龙大百科]");
		shows(a, R.id.txt_according_hot, "[安徒生童话, 十万个为什么, 恐龙大百科, 唐诗三百首]");
		ExpandableListView lv = list(a);
		lv.setSelection(0);
		waitFor(() -> lv.getChildCount() > 0);
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("2", album.getStringExtra("alid"));
	}
}
