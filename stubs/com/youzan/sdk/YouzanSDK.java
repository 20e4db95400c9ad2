// Stand-in for the Youzan store SDK (YouzanSDK): accepts user sync and logout; there is no store account to reach.
package com.youzan.sdk;

import android.content.Context;

import com.youzan.sdk.web.plugin.YouzanBrowser;

public class YouzanSDK {

	/** Hands the app's user to the store view; the stand-in store keeps no account. */
	public static void syncRegisterUser(YouzanBrowser browser, YouzanUser user) {
	}

	public static void userLogout(Context context) {
	}
}
