/*
 * Reacts to a client call. Only when the status is 200 and the service's entity is initialized
 * does it post through the task and store the outcome in task.reqResult; otherwise that field
 * stays untouched.
 */
package com.umeng.socialize.controller.impl;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class PostCommentListener implements SocializeListeners.SocializeClientListener
{

	final PostCommentTask task;

	PostCommentListener(PostCommentTask task)
	{
		super();
		this.task = task;
	}

	@Override
	public void onStart()
	{

	}

	@Override
	public void onComplete(int status, SocializeEntity entity)
	{
		if (status == 200 )
		{
			if(task.service.mEntity.mInitialized){
				task.reqResult = task.postCommentNow();
			}
		}
	}

}
