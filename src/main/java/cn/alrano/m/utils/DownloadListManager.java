/*
 * Keeps one shared in-memory copy of the download queues (finished, in progress, not started),
 * each loaded lazily from the database by status value 3, 1 or 0. Screens read the lists through
 * the getters and then keep them in step with downloads through the add, remove and update
 * methods, which match entries by file id. The mutating methods are synchronized on the singleton,
 * so they do not interleave with one another; the getters are not synchronized.
 */
package cn.alrano.m.utils;

import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.FileInfo;

import java.util.List;

/**
 * @desc 用户下载任务的管理类
 */
public class DownloadListManager {

	/**
	 * Created lazily by getInstance on first use.
	 */
	private static DownloadListManager instance = null;
	// 已经下载完成的资源列表
	private List<FileInfo> downloadedList;
	// 正在下载的文件
	private List<FileInfo> downloadingList;
	// 未下载的资源
	private List<FileInfo> notDownloadList;

	private DownloadListManager() {
	}

	public static DownloadListManager getInstance() {
		if (instance == null) {
			instance = new DownloadListManager();
		}
		return instance;
	}

	// 取得下载完成队列
	public List<FileInfo> getDownloadedList() {
		// An empty list counts as not loaded, so while there are no finished downloads every call
		// queries the database again.
		if (downloadedList == null || downloadedList.size() == 0) {
			downloadedList = MyDb.SelectDownloadStory(String.valueOf(3));
		}
		return downloadedList;
	}

	// 取得正在下载的队列
	public List<FileInfo> getDownloadingList() {
		if (downloadingList == null || downloadingList.size() == 0) {
			downloadingList = MyDb.SelectDownloadStory(String.valueOf(1));
		}
		return downloadingList;
	}

	// 取得未下载的队列
	public List<FileInfo> getNotDownloadList() {
		if (notDownloadList == null || notDownloadList.size() == 0) {
			notDownloadList = MyDb.SelectDownloadStory(String.valueOf(0));
		}
		return notDownloadList;
	}

	// 完成下载的任务队列增加
	public synchronized void addToDownloadedList(FileInfo tempFileInfo) {
		// Expects getDownloadedList to have loaded the list first. A file id already present is
		// ignored, so the list never holds two entries for one file; new entries go to the front.
		boolean isHasFile = false;
		int fileId = tempFileInfo.getFileId();
		for (FileInfo fileInfo : downloadedList) {
			int listedId = fileInfo.getFileId();
			if (fileId == listedId) {
				isHasFile = true;
				break;
			}
		}
		if (!isHasFile) {
			downloadedList.add(0, tempFileInfo);
		}

	}

	// 完成下载的任务队列删除
	public synchronized void removeFromDownloadedList(FileInfo tempFileInfo) {
		int fileId = tempFileInfo.getFileId();
		for (FileInfo fileInfo : downloadedList) {
			int listedId = fileInfo.getFileId();
			if (fileId == listedId) {
				// Breaking right after the removal matters: advancing the for-each iterator after
				// the list was changed would throw ConcurrentModificationException.
				downloadedList.remove(fileInfo);
				break;
			}
		}
	}

	// 正在下载队列的任务队列增加
	public synchronized void addToDownloadingList(FileInfo tempFileInfo) {
		// When the list has never been loaded the call is silently dropped.
		if (downloadingList != null) {
			boolean isHasFile = false;
			int fileId = tempFileInfo.getFileId();
			for (FileInfo fileInfo : downloadingList) {
				int listedId = fileInfo.getFileId();
				if (fileId == listedId) {
					isHasFile = true;
					break;
				}
			}
			if (!isHasFile) {
				downloadingList.add(0, tempFileInfo);
			}
		}
	}

	// 正在下载队列的任务队列删除
	public synchronized void removeFromDownloadingList(FileInfo tempFileInfo) {
		int fileId = tempFileInfo.getFileId();
		if (downloadingList != null && downloadingList.size() > 0) {
			for (FileInfo fileInfo : downloadingList) {
				int listedId = fileInfo.getFileId();
				if (fileId == listedId) {
					downloadingList.remove(fileInfo);
					break;
				}
			}
		}

	}

	// 下载完成时操作
	public synchronized void completeDownload(int fileId, int downloadProgress, long downloadPosition) {
		// Only updates an entry already in the finished list; an unknown id or an unloaded list
		// leaves everything unchanged.
		FileInfo f = null;
		if (downloadedList == null) {
			return;
		}
		for (FileInfo fileInfo : downloadedList) {
			int listedId = fileInfo.getFileId();
			if (fileId == listedId) {
				f = fileInfo;
				break;
			}
		}
		if (f == null) {
			return;
		}
		f.setDownloadProgress(downloadProgress);
		f.setDownloadPosition(downloadPosition);
		f.setDownloadStatues(3);
	}

	// 更新下载文件进度
	public synchronized void updateDownloadProgress(int fileId, int downloadProgress, long downloadPosition,
			long downloadTotal) {
		FileInfo f = null;
		if (downloadingList == null) {
			return;
		}
		for (FileInfo fileInfo : downloadingList) {
			int listedId = fileInfo.getFileId();
			if (fileId == listedId) {
				f = fileInfo;
				break;
			}
		}
		if (f == null) {
			return;
		}
		f.setDownloadProgress(downloadProgress);
		f.setDownloadPosition(downloadPosition);
		f.setDownloadTotal(downloadTotal);
		// Each progress update also resets the cached status to 1, the in-progress value this list
		// is loaded by.
		f.setDownloadStatues(1);

	}
}
