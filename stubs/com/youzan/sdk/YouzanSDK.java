// Stand-in for the Youzan store SDK (YouzanSDK): accepts user sync (keeping the last user for tests) and logout; there is no store account to reach.
package com.youzan.sdk;

import android.content.Context;

import com.youzan.sdk.web.plugin.YouzanBrowser;

public class YouzanSDK {

	private static YouzanUser synced;

	/** Hands the app's user to the store view; the stand-in store keeps no account, only the last user for tests. */
	public static void syncRegisterUser(YouzanBrowser browser, YouzanUser user) {
		synced = user;
	}

	/** TEST-ONLY: the user last handed to a store view, or null. */
	public static YouzanUser lastSyncedUser() {
		return synced;
	}

	/**
	 * Does nothing in this stub, unlike the Youzan SDK, which clears the user's store login here.
	 */
	public static void userLogout(Context context) {
	}
}
