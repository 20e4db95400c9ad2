/*
 * Exercises CommentServiceImpl for the entity "album_3" against a plain Robolectric Activity. It
 * posts a comment and expects status 200, then fetches comments and expects exactly the posted
 * one. Finally it opens the comment screen, first directly and then with the login step, with and
 * without an authorized WEIXIN account. heard keeps what each listener delivered, so the
 * conditions passed to waitFor can read it.
 */
package com.umeng.socialize.controller.impl;

import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.view.CommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** The social SDK's part, played by hand: it makes the service for an entity and calls it. */
@RunWith(RobolectricTestRunner.class)
public class CommentServiceImplTest {

	/**
	 * Slot 0 holds the post status and slot 1 the fetched list. Null means that listener has not
	 * been called yet.
	 */
	private final Object[] heard = new Object[2];

	@Test
	public void theSdkPostsFetchesAndOpensComments() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CommentServiceImpl service = new CommentServiceImpl(new SocializeEntity("album_3"));
		UMComment comment = new UMComment();
		comment.mText = "孩子很喜欢";

		service.postComment(host, comment, new SocializeListeners.MulStatusListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, SocializeEntity entity) {
				heard[0] = status;
			}
		}, SHARE_MEDIA.SINA);
		waitFor(() -> heard[0] != null);
		assertEquals(200, heard[0]);

		service.getComments(host, new SocializeListeners.FetchCommetsListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, List<UMComment> comments, SocializeEntity entity) {
				heard[1] = comments;
			}
		}, 0);
		waitFor(() -> heard[1] != null);
		// The fetched list must equal a one-element list holding the posted comment.
		assertEquals(Collections.singletonList(comment), heard[1]);

		service.openComment(host, false);
		Intent screen = shadowOf(host).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), screen.getComponent().getClassName());
		// The screen gets the entity's key under "dc".
		assertEquals("album_3", screen.getStringExtra("dc"));

		// with the login entry: no account, no screen; then a signed-in platform opens it
		service.openComment(host, true);
		// With the login step and no authorized platform, no screen starts and the "登录失败" toast is
		// shown.
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		UMShareAPI.setAuthAnswer(SHARE_MEDIA.WEIXIN, Collections.singletonMap("openid", "wx_openid_3"));
		try {
			service.openComment(host, true);
			assertEquals("album_3", shadowOf(host).getNextStartedActivity().getStringExtra("dc"));
		} finally {
			// Clears the WEIXIN answer, even if an assertion failed, so it does not outlive this
			// test.
			UMShareAPI.setAuthAnswer(SHARE_MEDIA.WEIXIN, null);
		}
	}
}
