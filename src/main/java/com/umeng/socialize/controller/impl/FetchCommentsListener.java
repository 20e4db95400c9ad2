/*
 * Reacts to a client call. Only when the status is 200 and the service's entity is initialized
 * does it run the task's fetch and store the result in task.resp; otherwise resp stays untouched.
 */
package com.umeng.socialize.controller.impl;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class FetchCommentsListener implements SocializeListeners.SocializeClientListener
{
	final FetchCommentsTask task;

	FetchCommentsListener(FetchCommentsTask task)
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
		if (status == 200  )
		{
			if(task.service.mEntity.mInitialized){
				task.resp = task.fetchComments();
			}
		}
	}
}
