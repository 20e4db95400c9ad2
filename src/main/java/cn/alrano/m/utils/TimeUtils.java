/*
 * Formats and parses times in DEFAULT_FORMAT with the China locale and the device's default time
 * zone. A new SimpleDateFormat is made on each call, because that class keeps state while it works
 * and cannot be shared across threads.
 */
package cn.alrano.m.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具。与服务端一致的格式 yyyy-MM-dd HH:mm:ss（item_last_update、begin_time/end_time、本地订阅时间）
 */
public class TimeUtils {

	public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}

	public static String getCurrentTimeInString() {
		return new SimpleDateFormat(DEFAULT_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * 解析 DEFAULT_FORMAT 格式的时间；null、空串或格式不对时返回0
	 */
	public static long getTimeInLong(String time) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}
		try {
			// e.g. " 2016-01-02 03:04:05 " is trimmed and parsed to epoch milliseconds; text after
			// the pattern is accepted, since parse reads only a leading match.
			return new SimpleDateFormat(DEFAULT_FORMAT, Locale.CHINA).parse(time.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
