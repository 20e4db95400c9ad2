// Stands in for xUtils 2 LogUtils: logs with the calling class and method as tag.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String content) {
		Log.e(tag(), content);
	}

	public static void i(String content) {
		Log.i(tag(), content);
	}

	private static String tag() {
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String cls = caller.getClassName();
		return cls.substring(cls.lastIndexOf('.') + 1) + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
	}
}
