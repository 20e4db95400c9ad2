// Stands in for MultiThreadDownload's DownloadException (com.aspsine.multithreaddownload).
package com.aspsine.multithreaddownload;

public class DownloadException extends Exception {
	public DownloadException(String message, Throwable cause) {
		super(message, cause);
	}
}
