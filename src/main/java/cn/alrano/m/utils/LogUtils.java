/*
 * Thin wrappers over android.util.Log; the one-argument e uses the fixed tag boya.
 */
package cn.alrano.m.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	private static final String TAG = "boya";

	public static void e(String msg) {
		// String.valueOf logs a null message as the text null.
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
