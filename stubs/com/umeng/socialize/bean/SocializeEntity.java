// Stand-in for the old Umeng social SDK's entity (SocializeEntity): a descriptor whose comments are kept in memory; there is no comment server.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.net.CommentsResponse;

import java.util.ArrayList;
import java.util.List;

public class SocializeEntity {

	public String mDescriptor;
	public boolean mInitialized;
	// newest first
	private final List<UMComment> comments = new ArrayList<UMComment>();

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}

	/** Sets the entity up locally (nothing to reach) and reports status 200 to the listener. */
	public void initEntity(SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		mInitialized = true;
		listener.onComplete(200, this);
	}

	/** Stores the comment dated now and answers 200; it is shared to none of the platforms. */
	public int postComment(UMComment comment, SNSPair[] platforms) {
		synchronized (comments) {
			comment.mDate = System.currentTimeMillis();
			comments.add(0, comment);
		}
		return 200;
	}

	/** The stored comments, newest first: all of them when since <= 0, else those dated after since. */
	public CommentsResponse fetchComments(long since) {
		List<UMComment> found = new ArrayList<UMComment>();
		synchronized (comments) {
			for (UMComment c : comments) {
				if (since <= 0 || c.mDate > since) {
					found.add(c);
				}
			}
		}
		return new CommentsResponse(200, found);
	}
}
