/*
 * Opens the app's default preferences file once, through SpUtils, and reads strings from it with a
 * default.
 */
package cn.alrano.m.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 默认 SharedPreferences 文件（与 SpUtils 不带文件名的方法相同）的读取
 */
public class SharedPreferencesUtil {

	private final SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = SpUtils.getPreferences(context, null);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}
}
