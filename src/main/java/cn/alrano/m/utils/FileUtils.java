/*
 * Ensures a file exists at a path, creating missing parent directories first.
 */
package cn.alrano.m.utils;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 建好上级目录并创建（不存在时）该文件，返回该 File
	 */
	public static File createNewFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (!file.exists()) {
			try {
				// A creation failure is only printed, so the returned File may not exist.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
