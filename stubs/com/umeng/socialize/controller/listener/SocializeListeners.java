// Stand-in for the old Umeng social SDK's callback interfaces (SocializeListeners; the SDK spells FetchCommetsListener so).
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;

import java.util.List;

public class SocializeListeners {

	public interface SocializeClientListener {
		void onStart();

		void onComplete(int status, SocializeEntity entity);
	}

	/** Comment post result: 200 when the comment was stored. */
	public interface MulStatusListener {
		void onStart();

		void onComplete(int status, SocializeEntity entity);
	}

	/** Comment fetch result: 200 with the comments, newest first. */
	public interface FetchCommetsListener {
		void onStart();

		void onComplete(int status, List<UMComment> comments, SocializeEntity entity);
	}

	public interface LoginListener {
		void loginSuccessed(SHARE_MEDIA platform, boolean isUserChanged);

		void loginFailed(int errorCode);
	}
}
