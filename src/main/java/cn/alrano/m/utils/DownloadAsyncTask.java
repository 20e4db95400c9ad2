/*
 * Downloads one story's media file over HTTP into its local file path, resuming from the saved
 * download position, and mirrors each step into the database and onto the EventBus. doInBackground
 * does all the work: it requests the byte range from the saved position, fixes the total length,
 * then copies the stream in buffered chunks, saving position and percentage after each one. The
 * task and its callers share the StoryInfo held in info, whose download status steers the copy
 * loop on every pass (0 stops, 2 pauses, 3 marks done). Any IOException records status 4 in the
 * database.
 */
package cn.alrano.m.utils;

import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.StoryInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.simple.eventbus.EventBus;

/**
 * @desc 下载的异步任务
 */
public class DownloadAsyncTask extends AsyncTask<StoryInfo, Integer, String> implements DbConfig {

	private long curSize = 0;

	/**
	 * Shared with callers through getStoryInfo; changing its download status from outside is how
	 * the copy loop is paused, resumed or stopped.
	 */
	public StoryInfo info = null;

	/**
	 * Expected final file size in bytes: the bytes still to come plus the resume offset.
	 */
	private long length = 0;
	NotificationCompat.Builder mBuilder;
	int progress = 0; // 下载进度百分比

	@Override
	protected String doInBackground(StoryInfo... params) {
		InputStream in = null;
		RandomAccessFile out = null;
		HttpURLConnection connection = null;
		info = params[0];
		try {
			URL url = new URL(info.getMedia());
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setAllowUserInteraction(true);
			connection.setRequestMethod("POST");
			connection.setReadTimeout(5000);
			connection.setRequestProperty("User-Agent", "NetFox");
			connection.setRequestProperty("Range", "bytes=" + info.getDownloadPosition() + "-");
			// 连接
			connection.connect();
			// 获得文件长度
			in = connection.getInputStream();
			// 服务器不理会 Range、回的是整个文件（200）时，从头写起
			if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				info.setDownloadPosition(0);
			}
			// For example, resuming at 300000 with a 206 reply of 700000 bytes gives 1000000;
			// after a 200 reply the position is 0, so length is just the reply size.
			length = connection.getContentLength() + info.getDownloadPosition();
			LogUtils.i("下载", "length  " + length);
			// 更新音频长度
			MyDb.updateStoryInfo(info.getId(), "download_length", (int) length);
			File tempfile = new File(info.getFilePath());
			if (!tempfile.exists()) {
				try {
					tempfile.getParentFile().mkdirs();
					tempfile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
			try {
				out = new RandomAccessFile(tempfile, "rw");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			}
			// 跳转至任意位置开始下载文件
			out.seek(info.getDownloadPosition());
			byte buffer[] = new byte[1024 * 100];
			// After a 200 reply the position is 0, so the file is written over from its start.
			curSize = info.getDownloadPosition();
			// 状态在 1..2 之间时继续下载，2 为暂停
			while (info.getDownloadStatues() < 3 && info.getDownloadStatues() > 0) {
				// Sleeps in 500 ms steps until the status leaves 2; nothing in this method changes
				// it, so resuming depends on another holder of info.
				while (info.getDownloadStatues() == 2) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				int count = in.read(buffer);
				if (count == -1 && info.getDownloadStatues() != 0) {
					// 流在预期长度前结束为失败；长度未知时流结束即下载完成
					if (curSize < length) {
						throw new IOException("下载中断 " + curSize + "/" + length);
					}
					info.setDownloadStatues(3);
					EventBus.getDefault().post(info, "updatedownloadposition");
					MyDb.updateStoryInfo(info.getId(), "download_statues", 3);
				}
				// A stop request (status 0) breaks before writing, so a chunk already read is
				// dropped and the saved position stays at the last written byte.
				if (count == -1 || info.getDownloadStatues() == 0) {
					break;
				}
				out.write(buffer, 0, count);
				curSize += count;
				// Percentage of the whole file, e.g. 500000 of 2000000 bytes gives 25.
				progress = (int) (curSize * 100 / length);
				publishProgress(progress);
				info.setDownloadPosition((int) curSize);
				LogUtils.i("下载", "curSize  " + curSize + "  length " + length + "  progress " + progress + "%");

				// 更新数据库当前下载位置
				MyDb.updateStoryInfo(info.getId(), "download_position", (int) curSize);
				info.setDownloadProgress(progress);
				MyDb.updateStoryInfo(info.getId(), "download_progress", progress);
				// 更新界面
				EventBus.getDefault().post(info, "updatedownloadposition");
				// Completion is set when curSize reaches length; a stream that ends first is handled
				// above.
				if (curSize == length) {
					info.setDownloadStatues(3);
					LogUtils.i("下载", "下载完成  " + curSize);
					// 更新界面
					EventBus.getDefault().post(info, "updatedownloadposition");
					// 更新下载状态
					MyDb.updateStoryInfo(info.getId(), "download_statues", 3);
					break;
				}
				// The half-second pause after each buffer caps throughput at about one 100 KB
				// buffer per 500 ms.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// Failure, including a stream that ended short, is recorded only in the database as
			// status 4; the in-memory status in info is left as it was and no event is posted.
			MyDb.updateStoryInfo(info.getId(), "download_statues", 4);
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (null != out) {
					out.close();
				}
				if (null != connection) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * publishProgress lands here and does nothing; the UI learns of progress only from the
	 * EventBus posts.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	public StoryInfo getStoryInfo() {
		return info;
	}

}
