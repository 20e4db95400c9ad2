// Stand-in for the old Umeng social SDK's comment list reply (CommentsResponse): status and comments.
package com.umeng.socialize.net;

import com.umeng.socialize.bean.UMComment;

import java.util.List;

public class CommentsResponse {

	public final int mStCode;
	public final List<UMComment> mComments;

	public CommentsResponse(int status, List<UMComment> comments) {
		mStCode = status;
		mComments = comments;
	}
}
