// Stand-in for the Umeng social SDK's sign-in entry (UMShareAPI): no platform account is authorised, so every sign-in ends in onCancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * No platform app or account exists here: doOauthVerify and getPlatformInfo answer onCancel.
 * TEST-ONLY: {@link #setAuthAnswer(SHARE_MEDIA, Map)} hands the stand-in one platform's profile;
 * sign-in through that platform then answers onComplete with it (both calls get the same map).
 */
public class UMShareAPI {

	private static final int ACTION_AUTH = 0;
	private static final int ACTION_INFO = 2;

	private static final UMShareAPI INSTANCE = new UMShareAPI();
	private static SHARE_MEDIA answerPlatform;
	private static Map<String, String> answer;

	/** TEST-ONLY: profile to answer sign-in through {@code platform} with; a null profile clears it. */
	public static synchronized void setAuthAnswer(SHARE_MEDIA platform, Map<String, String> profile) {
		answerPlatform = profile == null ? null : platform;
		answer = profile == null ? null : new HashMap<String, String>(profile);
	}

	/** The platform a test gave a profile for, or null when no account is authorised. */
	public static synchronized SHARE_MEDIA getAuthorisedPlatform() {
		return answerPlatform;
	}

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_AUTH, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_INFO, listener);
	}

	/** No platform screen is ever opened, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private static void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
		Map<String, String> profile;
		synchronized (UMShareAPI.class) {
			profile = platform != null && platform == answerPlatform ? new HashMap<String, String>(answer) : null;
		}
		// The listener runs before doOauthVerify or getPlatformInfo returns; Umeng answers later,
		// after the platform app.
		if (profile != null) {
			listener.onComplete(platform, action, profile);
		} else {
			listener.onCancel(platform, action);
		}
	}
}
