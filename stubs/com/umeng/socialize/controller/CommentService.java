// Stand-in for the old Umeng social SDK's comment service interface (CommentService), implemented by the app's CommentServiceImpl.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.listener.SocializeListeners;

public interface CommentService {

	void postComment(Context cx, UMComment comment, SocializeListeners.MulStatusListener listener, SHARE_MEDIA... platforms);

	void getComments(Context cx, SocializeListeners.FetchCommetsListener listener, long since);

	void openComment(Context context, boolean loginExcludeEntry);
}
