// Stand-in for the old Umeng social SDK's login dialog (LoginAgent): shows no dialog; no account is authorised, so login fails, unless a test gave UMShareAPI a profile.
package com.umeng.socialize.view;

import android.content.Context;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class LoginAgent {

	private static final int NOT_AUTHORISED = -1;

	private final SocializeListeners.LoginListener listener;

	public LoginAgent(Context context, String descriptor, SocializeListeners.LoginListener listener) {
		this.listener = listener;
	}

	public void showLoginDialog() {
		SHARE_MEDIA platform = UMShareAPI.getAuthorisedPlatform();
		if (platform != null) {
			listener.loginSuccessed(platform, false);
		} else {
			listener.loginFailed(NOT_AUTHORISED);
		}
	}
}
