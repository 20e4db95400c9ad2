/*
 * Stores and reads single preference values, choosing the typed SharedPreferences call from the
 * runtime class of the value. A null fileName selects the default file named after the package.
 * Any other object type is written as a JSON string. get therefore hands such values back only as
 * their text, because it picks the reader from the type of the default value.
 */
package cn.alrano.m.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * SharedPreferences 存取。不带文件名的方法用应用的默认文件；
 * get 按默认值的类型读取；put null 表示删除，其它对象类型以 JSON 文本保存
 */
public class SpUtils {

	static SharedPreferences getPreferences(Context context, String fileName) {
		if (fileName == null) {
			// Package name plus "_preferences" is the name Android gives the default shared
			// preferences file, so calls without a file name share it with PreferenceManager.
			fileName = context.getPackageName() + "_preferences";
		}
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, Object value) {
		put(context, key, value, null);
	}

	public static void put(Context context, String key, Object value, String fileName) {
		SharedPreferences.Editor editor = getPreferences(context, fileName).edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, JSON.toJSONString(value));
		}
		// apply writes to disk asynchronously but updates the in-memory map at once, so an
		// immediate get already sees the new value.
		editor.apply();
	}

	public static Object get(Context context, String key, Object defaultValue) {
		return get(context, key, defaultValue, null);
	}

	public static Object get(Context context, String key, Object defaultValue, String fileName) {
		SharedPreferences sp = getPreferences(context, fileName);
		// The default's type must match the type stored under the key, as SharedPreferences throws
		// ClassCastException otherwise.
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		}
		// Strings, JSON texts and a null default all end up here; e.g. a Double 3.5 is stored as
		// the JSON text "3.5", and a default of 3.5 reads it back as that string.
		return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
	}
}
