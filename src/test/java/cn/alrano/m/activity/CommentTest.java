package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.alrano.m.R;
import cn.alrano.m.model.CommentGroupInfo;
import cn.alrano.m.model.CommentInfo;
import cn.alrano.m.model.StoryInfo;
import com.yisheng.pulltorefresh.PullToRefreshExpandableListView;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	private static PullToRefreshExpandableListView pull(CommentActivity c) {
		return (PullToRefreshExpandableListView) c.findViewById(R.id.comment_explv);
	}

	/** The groups and their comments as listed, e.g. "热门评论[text 12, ...] 最新评论[...]". */
	private static String shown(CommentActivity c) {
		ExpandableListAdapter ad = pull(c).getRefreshableView().getExpandableListAdapter();
		StringBuilder b = new StringBuilder();
		for (int g = 0; ad != null && g < ad.getGroupCount(); g++) {
			b.append(g == 0 ? "" : " ").append(((CommentGroupInfo) ad.getGroup(g)).getTitle()).append("[");
			for (int i = 0; i < ad.getChildrenCount(g); i++) {
				CommentInfo info = (CommentInfo) ad.getChild(g, i);
				b.append(i == 0 ? "" : ", ").append(info.getContent()).append(' ').append(info.getPraise_count());
			}
			b.append("]");
		}
		return b.toString();
	}

	private static void shows(final CommentActivity c, final String groups) {
		waitFor(() -> groups.equals(shown(c)));
	}

	private static void send(CommentActivity c, String text) {
		((EditText) c.findViewById(R.id.comment_edittext)).setText(text);
		c.findViewById(R.id.comment_send_tv).performClick();
	}

	@Test
	public void commentsOfTheStoryPageSendAndPraise() {
		backend();
		PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("storyId", "101")).setup().get();
		waitFor(() -> "佩奇去露营".equals(((TextView) p.findViewById(R.id.player_story_name)).getText().toString()));
		p.findViewById(R.id.player_time).performClick();
		Intent open = shadowOf(p).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
		String hot = "热门评论[孩子每天都要听佩奇！ 12, 希望多更新 7, 声音很好听 3]";
		shows(c, hot + " 最新评论[乔治太可爱了 0, 睡前必听 1, 希望多更新 7, 露营那段最有趣 0]");
		assertEquals("佩奇去露营", ((TextView) c.findViewById(R.id.comment_title)).getText().toString());
		assertEquals("小猪佩奇的故事", ((TextView) c.findViewById(R.id.comment_content)).getText().toString());
		Gestures.pull(pull(c), true);
		shows(c, hot + " 最新评论[乔治太可爱了 0, 睡前必听 1, 希望多更新 7, 露营那段最有趣 0, 声音很好听 3, 孩子每天都要听佩奇！ 12]");
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			Gestures.pull(pull(c), true);
			waitFor(() -> "全部加载完成啦".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(6, pull(c).getRefreshableView().getExpandableListAdapter().getChildrenCount(1));
		}

		ShadowToast.reset();
		send(c, "   ");
		send(c, "讲得真好");
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("", ((EditText) c.findViewById(R.id.comment_edittext)).getText().toString());
		shows(c, hot + " 最新评论[讲得真好 0, 乔治太可爱了 0, 睡前必听 1, 希望多更新 7]");

		ExpandableListView lv = pull(c).getRefreshableView();
		lv.setSelection(0);
		waitFor(() -> lv.getChildCount() > 2);
		View first = lv.getChildAt(1);
		first.findViewById(R.id.comment_zan).performClick();
		shows(c, "热门评论[孩子每天都要听佩奇！ 13, 希望多更新 7, 声音很好听 3]" + shown(c).substring(hot.length()));
		lv.getChildAt(1).findViewById(R.id.comment_zan).performClick();
		Gestures.pull(pull(c), false);
		shows(c, "热门评论[孩子每天都要听佩奇！ 13, 希望多更新 7, 声音很好听 3] 最新评论[讲得真好 0, 乔治太可爱了 0, 睡前必听 1, 希望多更新 7]");
	}

	@Test
	public void aRefusedListStillEndsThePull() {
		backend();
		StoryInfo gone = new StoryInfo();
		gone.setId(999);
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("StoryInfo", (android.os.Parcelable) gone)).setup().get();
		Gestures.pull(pull(c), false);
		final View root = c.getWindow().getDecorView();
		assertNotNull(Gestures.text(root, "正在刷新..."));
		waitFor(() -> Gestures.text(root, "正在刷新...") == null || !Gestures.text(root, "正在刷新...").isShown());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
