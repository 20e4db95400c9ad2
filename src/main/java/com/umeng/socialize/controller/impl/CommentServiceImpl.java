/*
 * Gives one SocializeEntity its comment operations: posting a comment to several platforms,
 * fetching its comments since a given time, and opening the comment screen. Posting first turns
 * the requested platforms into SNSPair entries through SocializeUtils.getOauthedPlatforms, then
 * hands them to a PostCommentTask. Fetching is handed to a FetchCommentsTask. Both tasks receive
 * this service, which is how their listeners reach the shared mEntity.
 */
package com.umeng.socialize.controller.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.common.ResContainer$ResType;
import com.umeng.socialize.controller.CommentService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.utils.SocializeUtils;
import com.umeng.socialize.view.CommentActivity;
import com.umeng.socialize.view.LoginAgent;

import java.util.HashMap;
import java.util.Map;

public final class CommentServiceImpl implements CommentService
{

	final String TAG = CommentServiceImpl.class.getSimpleName();

	/**
	 * The entity whose descriptor names the comment thread; the task listeners check its
	 * mInitialized flag before doing any work.
	 */
	protected SocializeEntity mEntity;

	public CommentServiceImpl(SocializeEntity mEntity)
	{
		this.mEntity = mEntity;
	}

	/**
	 * 向多平台发布评论
	 * 
	 * @param cx
	 *            Context
	 * @param pairs
	 *            SNS Pair
	 * @param comment
	 *            UMComment
	 * @param listener
	 *            Listener
	 */
	private void postComment(Context cx, SNSPair[] pairs, UMComment comment,
			SocializeListeners.MulStatusListener listener)
	{
		// The task is given this service so that its listener can reach mEntity; the listener gets
		// the outcome.
		new PostCommentTask(this, listener, cx, comment, pairs).execute();
	}

	@Override
	public void postComment(Context cx, UMComment comment,
			SocializeListeners.MulStatusListener listener,
			SHARE_MEDIA... platforms)
	{

		// With no platforms given, an empty varargs array is passed on to the lookup.
		SNSPair[] pairs = getSnsPairs(cx, platforms);

		postComment(cx, pairs, comment, listener);

	}

	private SNSPair[] getSnsPairs(Context cx, SHARE_MEDIA... platforms)
	{
		Map<SHARE_MEDIA, Integer> nativeStatus = new HashMap<SHARE_MEDIA, Integer>();
		// A new, empty status map is built on every call, so nothing carries over between posts.
		return SocializeUtils.getOauthedPlatforms(cx, nativeStatus, platforms);
	}

	@Override
	public void getComments(Context cx,
			SocializeListeners.FetchCommetsListener listener, long since)
	{
		// The since value is passed to the task unchanged.
		new FetchCommentsTask(this, listener, cx, since).execute();
	}

	@Override
	public void openComment(final Context context, boolean loginExcludeEntry)
	{
		final Intent intent = new Intent(context, CommentActivity.class);

		// The descriptor travels under the key "dc"; any reader of this intent must use the same
		// key.
		intent.putExtra("dc", mEntity.mDescriptor);
		// When true, the screen opens only from loginSuccessed; the intent is final so the
		// anonymous listener can capture it.
		if (loginExcludeEntry)
		{
			showLoginDialog(context, new SocializeListeners.LoginListener() {

				@Override
				public void loginSuccessed(SHARE_MEDIA platform,
						boolean isUserChanged)
				{
					context.startActivity(intent);
				}

				@Override
				public void loginFailed(int errorCode)
				{
					// On a failed login no activity starts; the tip string is looked up by
					// resource name and shown as a short toast.
					Resources res = context.getResources();
					String tips = res.getString(ResContainer
							.getResourceId(
									context,
									ResContainer$ResType.STRING,
									"umeng_socialize_tip_loginfailed"));
					Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
				}
			});
		}
		else
		{
			context.startActivity(intent);
		}
	}
	
	
	private void showLoginDialog(Context context, SocializeListeners.LoginListener loginListener){
		// The login dialog is built with the same descriptor as the comment screen.
		new LoginAgent(context, mEntity.mDescriptor, loginListener).showLoginDialog();
	}

}
