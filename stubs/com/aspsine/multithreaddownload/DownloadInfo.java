// Stands in for MultiThreadDownload's DownloadInfo (com.aspsine.multithreaddownload): bytes done, total and percentage.
package com.aspsine.multithreaddownload;

public class DownloadInfo {
	volatile long finished, length;

	public long getFinished() {
		return finished;
	}

	/** Total size in bytes, 0 while unknown. */
	public long getLength() {
		return length;
	}

	/** 0-100. */
	public int getProgress() {
		return length > 0 ? (int) (finished * 100 / length) : 0;
	}
}
