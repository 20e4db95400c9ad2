// Stand-in for the Umeng update SDK (UmengUpdateAgent): accepts the settings; every update check finds no newer version, so nothing is shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateCheckConfig(boolean check) {
	}

	/** Silent check: no newer version, nothing happens. */
	public static void update(Context context) {
	}

	/** User-asked check: no newer version, nothing happens. */
	public static void forceUpdate(Context context) {
	}
}
