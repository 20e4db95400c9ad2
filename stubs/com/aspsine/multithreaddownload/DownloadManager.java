// Stands in for MultiThreadDownload's DownloadManager (com.aspsine.multithreaddownload): HTTP downloads in the background, resumable by byte range.
package com.aspsine.multithreaddownload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads are keyed by tag and run on a small thread pool; callbacks are posted to the main
 * thread. A paused download keeps its partial file and its DownloadInfo, and a later download of the
 * same tag continues from the bytes already on disk.
 */
public class DownloadManager {
	private static DownloadManager sInstance;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final Map<String, Task> mTasks = new HashMap<String, Task>();
	private final Map<String, DownloadInfo> mInfos = new HashMap<String, DownloadInfo>();

	public static synchronized DownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadManager();
		}
		return sInstance;
	}

	/**
	 * Starts (or resumes) the download. If one is still running for tag (even if asked to pause), it
	 * goes on and reports to callBack from now on.
	 */
	public synchronized void download(DownloadRequest request, String tag, CallBack callBack) {
		Task running = mTasks.get(tag);
		if (running != null) {
			running.paused = false;
			running.callBack = callBack;
			return;
		}
		DownloadInfo info = mInfos.get(tag);
		if (info == null) {
			info = new DownloadInfo();
			mInfos.put(tag, info);
		}
		Task task = new Task(request, tag, info, callBack);
		mTasks.put(tag, task);
		task.post(Task.STARTED, null);
		mExecutor.execute(task);
	}

	public synchronized void pause(String tag) {
		Task task = mTasks.get(tag);
		if (task != null) {
			task.paused = true;
		}
	}

	/** The progress recorded for tag, or null if it was never downloaded. */
	public synchronized DownloadInfo getDownloadProgress(String tag) {
		return mInfos.get(tag);
	}

	private synchronized void finished(Task task) {
		if (mTasks.get(task.tag) == task) {
			mTasks.remove(task.tag);
		}
	}

	/** Ends the task if a pause is still requested (a download call in between cancels the pause). */
	private synchronized boolean stopIfPaused(Task task) {
		if (task.paused) {
			finished(task);
		}
		return task.paused;
	}

	private class Task implements Runnable {
		static final int STARTED = 0, CONNECTING = 1, CONNECTED = 2, PROGRESS = 3, COMPLETED = 4, PAUSED = 5, FAILED = 6;
		final DownloadRequest request;
		final String tag;
		final DownloadInfo info;
		volatile CallBack callBack;
		volatile boolean paused;

		Task(DownloadRequest request, String tag, DownloadInfo info, CallBack callBack) {
			this.request = request;
			this.tag = tag;
			this.info = info;
			this.callBack = callBack;
		}

		@Override
		public void run() {
			if (paused && stopIfPaused(this)) {
				post(PAUSED, null);
				return;
			}
			post(CONNECTING, null);
			HttpURLConnection conn = null;
			RandomAccessFile out = null;
			try {
				String name = request.title != null ? request.title.toString()
						: request.uri.substring(request.uri.lastIndexOf('/') + 1);
				request.folder.mkdirs();
				File file = new File(request.folder, name);
				long start = file.length();
				conn = (HttpURLConnection) new URL(request.uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				if (code == 416 && start > 0) {
					// Nothing left to fetch: the file on disk is already whole.
					info.length = info.finished = start;
					end(COMPLETED, null);
					return;
				}
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code + " for " + request.uri);
				}
				boolean range = code == HttpURLConnection.HTTP_PARTIAL;
				if (!range) {
					start = 0;
				}
				long body = conn.getContentLengthLong();
				info.finished = start;
				info.length = body >= 0 ? start + body : 0;
				post(CONNECTED, range);
				out = new RandomAccessFile(file, "rw");
				out.setLength(start);
				out.seek(start);
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[16 * 1024];
				int n, lastProgress = -1;
				while ((n = in.read(buf)) != -1) {
					if (paused && stopIfPaused(this)) {
						post(PAUSED, null);
						return;
					}
					out.write(buf, 0, n);
					info.finished += n;
					if (info.getProgress() != lastProgress || info.length == 0) {
						lastProgress = info.getProgress();
						post(PROGRESS, null);
					}
				}
				info.length = info.finished;
				end(COMPLETED, null);
			} catch (IOException e) {
				end(FAILED, new DownloadException(e.getMessage(), e));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
			}
		}

		private void end(int what, Object arg) {
			finished(this);
			post(what, arg);
		}

		void post(final int what, final Object arg) {
			final long finished = info.finished, length = info.length;
			final int progress = info.getProgress();
			mMain.post(new Runnable() {
				@Override
				public void run() {
					CallBack cb = callBack;
					switch (what) {
					case STARTED: cb.onStarted(); break;
					case CONNECTING: cb.onConnecting(); break;
					case CONNECTED: cb.onConnected(length, (Boolean) arg); break;
					case PROGRESS: cb.onProgress(finished, length, progress); break;
					case COMPLETED: cb.onCompleted(); break;
					case PAUSED: cb.onDownloadPaused(); break;
					case FAILED: cb.onFailed((DownloadException) arg); break;
					}
				}
			});
		}
	}
}
