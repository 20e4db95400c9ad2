/*
 * Stateless helpers for time and size text, screen size, typed view lookup, and two MyDb checks
 * for whether a story is downloaded or an album stored.
 */
package cn.alrano.m.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Locale;

import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.AlbumInfo;
import cn.alrano.m.model.StoryInfo;

/**
 * 常用工具
 */
public class CommonUtils {

	/**
	 * 毫秒转为播放器显示的时间，如 205000 → "03:25"；满一小时为 "01:02:03"
	 */
	public static String getTime(int millis) {
		// Negative input counts as 0; 3723000 ms gives 3723 s, i.e. 1 h, 2 min, 3 s.
		int totalSeconds = Math.max(millis, 0) / 1000;
		int hours = totalSeconds / 3600;
		int minutes = totalSeconds % 3600 / 60;
		int seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
	}

	/**
	 * 字节数转为文件大小文字，如 "512.00KB"、"2.35MB"
	 */
	public static String bytes2kb(long bytes) {
		// Threshold is 1048576 bytes; 2464153 bytes gives 2.35MB.
		if (bytes >= 1024L * 1024L) {
			return String.format(Locale.CHINA, "%.2fMB", bytes / 1024f / 1024f);
		}
		// Smaller sizes stay in KB, so 100 bytes shows as 0.10KB.
		return String.format(Locale.CHINA, "%.2fKB", bytes / 1024f);
	}

	/**
	 * [0] 屏幕宽度，[1] 屏幕高度（px）
	 */
	public static int[] getWindowParams(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	/**
	 * parent.findViewById(id)，按接收变量的类型返回
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T initHolder(int id, View parent) {
		// The cast is unchecked, so a mismatched target type fails with ClassCastException where
		// the result is assigned.
		return (T) parent.findViewById(id);
	}

	/**
	 * 故事是否已下载完成（storydb 中状态为3或进度为100）
	 */
	public static boolean isDownload(StoryInfo info) {
		// A null info returns false without querying.
		return info != null && MyDb.selectDownloadedStory(info.getFileId()) != null;
	}

	/**
	 * 专辑是否已存入 albumdb
	 */
	public static boolean isInsertAlbum(AlbumInfo info) {
		return info != null && MyDb.selectInsertAlbum(info.getId()) != null;
	}
}
