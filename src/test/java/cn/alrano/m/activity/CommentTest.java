/*
 * Robolectric tests of the comments screen reached from the player. shows() flattens the
 * expandable list into "title[content praises, ...]" groups separated by spaces. It then waits
 * until that text equals the expected string, so both content and order are checked. The first
 * case pages the newest comments, sends one and praises one. The second opens comments for a story
 * the server lacks and checks that the refresh still ends.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.*;
import static cn.alrano.m.activity.Steps.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import cn.alrano.m.R;
import cn.alrano.m.model.*;

import com.yisheng.pulltorefresh.PullToRefreshExpandableListView;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	private static PullToRefreshExpandableListView pull(CommentActivity c) {
		return (PullToRefreshExpandableListView) c.findViewById(R.id.comment_explv);
	}

	/** Waits for the groups and their comments, listed as "热门评论[text praises, ...] 最新评论[...]". */
	private static void shows(final CommentActivity c, final String groups) {
		waitFor(() -> {
			ExpandableListAdapter ad = pull(c).getRefreshableView().getExpandableListAdapter();
			StringBuilder b = new StringBuilder();
			for (int g = 0; ad != null && g < ad.getGroupCount(); g++) {
				// Every group after the first gets a leading space, so two groups read "热门评论[...]
				// 最新评论[...]".
				b.append(g == 0 ? "" : " ").append(((CommentGroupInfo) ad.getGroup(g)).getTitle()).append("[");
				for (int i = 0; i < ad.getChildrenCount(g); i++) {
					CommentInfo info = (CommentInfo) ad.getChild(g, i);
					b.append(i == 0 ? "" : ", ").append(info.getContent()).append(' ').append(info.getPraise_count());
				}
				b.append("]");
			}
			return groups.equals(b.toString());
		});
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
		waitFor(() -> "佩奇去露营".equals(text(p, R.id.player_story_name)));
		// Tapping the player's time view starts CommentActivity for the playing story.
		p.findViewById(R.id.player_time).performClick();
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, started(CommentActivity.class)).setup().get();
		String hot = "热门评论[孩子每天都要听佩奇！ 12, 希望多更新 7, 声音很好听 3] 最新评论[";
		shows(c, hot + "乔治太可爱了 0, 睡前必听 1, 希望多更新 7, 露营那段最有趣 0]");
		assertEquals("佩奇去露营", text(c, R.id.comment_title));
		assertEquals("小猪佩奇的故事", text(c, R.id.comment_content));
		Steps.pull(pull(c), true);
		// The next page adds two more comments after the first four in the newest group.
		shows(c, hot + "乔治太可爱了 0, 睡前必听 1, 希望多更新 7, 露营那段最有趣 0, 声音很好听 3, 孩子每天都要听佩奇！ 12]");
		// Two further pulls bring nothing: each ends in the all-loaded toast, and the newest group
		// stays at six comments.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			Steps.pull(pull(c), true);
			waitFor(() -> "全部加载完成啦".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(6, pull(c).getRefreshableView().getExpandableListAdapter().getChildrenCount(1));
		}

		ShadowToast.reset();
		// Blank text sends nothing: only one toast is counted after both sends, and the field is
		// emptied after the real send.
		send(c, "   ");
		send(c, "讲得真好");
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("", text(c, R.id.comment_edittext));
		// After sending, the newest group reloads its first page with the new comment on top.
		shows(c, hot + "讲得真好 0, 乔治太可爱了 0, 睡前必听 1, 希望多更新 7]");

		ExpandableListView lv = pull(c).getRefreshableView();
		lv.setSelection(0);
		waitFor(() -> lv.getChildCount() > 2);
		// Child 0 is the hot group's header, so child 1 is the first hot comment, whose praises go
		// from 12 to 13.
		lv.getChildAt(1).findViewById(R.id.comment_zan).performClick();
		String praised = "热门评论[孩子每天都要听佩奇！ 13, 希望多更新 7, 声音很好听 3] 最新评论[讲得真好 0, 乔治太可爱了 0, 睡前必听 1, 希望多更新 7]";
		shows(c, praised);
		// A second praise tap followed by a refresh leaves the count at 13.
		lv.getChildAt(1).findViewById(R.id.comment_zan).performClick();
		Steps.pull(pull(c), false);
		shows(c, praised);
	}

	@Test
	public void aRefusedListStillEndsThePull() {
		backend();
		StoryInfo gone = new StoryInfo();
		gone.setId(999);
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CommentActivity.class).putExtra("StoryInfo", (Parcelable) gone)).setup().get();
		Steps.pull(pull(c), false);
		final View root = c.getWindow().getDecorView();
		// The refreshing label is shown right after the pull, and it must then disappear or hide
		// even though the list was refused.
		assertNotNull(find(root, "正在刷新..."));
		waitFor(() -> find(root, "正在刷新...") == null || !find(root, "正在刷新...").isShown());
		assertEquals("节目不存在", ShadowToast.getTextOfLatestToast());
	}
}
