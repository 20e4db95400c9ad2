// Stand-in for the Umeng update SDK configuration (UpdateConfig): accepts the setting.
package com.umeng.update;

public class UpdateConfig {

	public static void setDebug(boolean debug) {
	}
}
