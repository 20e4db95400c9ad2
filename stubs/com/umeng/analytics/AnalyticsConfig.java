// Stand-in for the Umeng analytics SDK configuration (AnalyticsConfig): accepts the setting.
package com.umeng.analytics;

public class AnalyticsConfig {

	/**
	 * Ignored; Umeng would encrypt the logs it sends.
	 */
	public static void enableEncrypt(boolean encrypt) {
	}
}
