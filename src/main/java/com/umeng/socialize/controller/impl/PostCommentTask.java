package com.umeng.socialize.controller.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Posts a comment off the main thread: the entity is set up first and PostCommentListener posts
 * once that reports 200, setting reqResult. The caller's listener hears onStart and onComplete
 * (with reqResult) on the main thread.
 */
final class PostCommentTask extends AsyncTask<Void, Void, Integer>
{
	/** reqResult while the comment has not been posted. */
	static final int NOT_POSTED = -1;

	final CommentServiceImpl service;
	/**
	 * Stays NOT_POSTED unless PostCommentListener sets it before initEntity returns.
	 */
	int reqResult = NOT_POSTED;
	private final SocializeListeners.MulStatusListener listener;
	private final UMComment comment;
	private final SNSPair[] pairs;

	PostCommentTask(CommentServiceImpl service,
			SocializeListeners.MulStatusListener listener, Context cx,
			UMComment comment, SNSPair[] pairs)
	{
		this.service = service;
		this.listener = listener;
		this.comment = comment;
		this.pairs = pairs;
	}

	int postCommentNow()
	{
		return service.mEntity.postComment(comment, pairs);
	}

	@Override
	protected void onPreExecute()
	{
		if (listener != null)
		{
			listener.onStart();
		}
	}

	@Override
	protected Integer doInBackground(Void... params)
	{
		service.mEntity.initEntity(new PostCommentListener(this));
		// Read once initEntity returns. A value set later does not reach onComplete.
		return reqResult;
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (listener != null)
		{
			// result is never null here, because it boxes the int reqResult.
			listener.onComplete(result, service.mEntity);
		}
	}
}
