/*
 * Static helpers for the recorder: the fixed recording folder on external storage, creating it,
 * checking that external storage is mounted, and formatting a millisecond time with a given
 * pattern.
 */
package cn.alrano.m.recorder;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录音用的工具
 */
public class RecorderUtils {

	/** 录音文件夹 /sdcard/boya/录音，即外部存储下的 boya/录音（MyHostActivity 列出的就是这里） */
	public static File recordDir() {
		return new File(Environment.getExternalStorageDirectory(), "boya/录音");
	}

	public static void createDirectory() {
		recordDir().mkdirs();
	}

	public static boolean sdCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String millis2CalendarString(long millis, String pattern) {
		// A new formatter per call, using the default locale.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
