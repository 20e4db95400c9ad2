/*
 * Filename filter that accepts names ending with the given suffix.
 */
package cn.alrano.m.recorder;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 按扩展名（如 ".wav"）过滤文件
 */
public class WavFileNameFilter implements FilenameFilter {

	private String extension;

	public WavFileNameFilter(String extension) {
		this.extension = extension;
	}

	@Override
	public boolean accept(File dir, String name) {
		// Case-sensitive: with ".wav", "a.WAV" is rejected.
		return name.endsWith(extension);
	}
}
