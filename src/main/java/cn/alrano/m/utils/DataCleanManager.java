/*
 * Sizes and clears the internal cache directory, plus the external one when external storage is
 * mounted; sizes are summed recursively and formatted in K, KB, MB or GB.
 */
package cn.alrano.m.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存（内部 cache 目录和外部 cache 目录）的大小统计与清除
 */
public class DataCleanManager {

	public static String getCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void cleanApplicationData(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	/**
	 * A null or missing path counts 0, a file counts its length, and a directory sums its children
	 * recursively.
	 */
	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null on an I/O error, which then counts as empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/** 删除目录下的所有内容，保留目录本身 */
	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are emptied first because File.delete fails on a non-empty directory;
				// for a plain file the recursive call returns at once.
				deleteContents(child);
				child.delete();
			}
		}
	}

	/** 如 "0K"、"12.50KB"、"3.20MB"、"1.05GB" */
	private static String getFormatSize(long size) {
		double kb = size / 1024d;
		// Under 1024 bytes shows 0K; 1536 bytes gives 1.5 and shows 1.50KB.
		if (kb < 1) {
			return "0K";
		}
		double mb = kb / 1024d;
		if (mb < 1) {
			return round(kb) + "KB";
		}
		double gb = mb / 1024d;
		if (gb < 1) {
			return round(mb) + "MB";
		}
		return round(gb) + "GB";
	}

	private static String round(double value) {
		// Half-up to two decimals, written without an exponent.
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
