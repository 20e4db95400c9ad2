package com.umeng.socialize.controller.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.net.CommentsResponse;

import java.util.Collections;

/**
 * Fetches the entity's comments off the main thread: the entity is set up first and
 * FetchCommentsListener fills resp once that reports 200. The caller's listener hears onStart
 * and onComplete on the main thread.
 */
final class FetchCommentsTask extends AsyncTask<Void, Void, CommentsResponse>
{
	/** Status given to the caller when no comments were fetched. */
	static final int NOT_FETCHED = -1;

	final CommentServiceImpl service;
	/**
	 * Filled by FetchCommentsListener. doInBackground returns whatever it holds once initEntity
	 * returns.
	 */
	CommentsResponse resp;
	private final SocializeListeners.FetchCommetsListener listener;
	private final long since;

	FetchCommentsTask(CommentServiceImpl service,
			SocializeListeners.FetchCommetsListener listener, Context cx, long since)
	{
		this.service = service;
		this.listener = listener;
		this.since = since;
	}

	CommentsResponse fetchComments()
	{
		return service.mEntity.fetchComments(since);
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
	protected CommentsResponse doInBackground(Void... params)
	{
		service.mEntity.initEntity(new FetchCommentsListener(this));
		return resp;
	}

	@Override
	protected void onPostExecute(CommentsResponse result)
	{
		// Without a listener the result is dropped.
		if (listener == null)
		{
			return;
		}
		if (result == null)
		{
			// The caller gets NOT_FETCHED and an empty list instead of null.
			listener.onComplete(NOT_FETCHED, Collections.<UMComment> emptyList(), service.mEntity);
		}
		else
		{
			listener.onComplete(result.mStCode, result.mComments, service.mEntity);
		}
	}
}
