/*
 * downloadFile checks the URL and network setting, then creates or updates the story row in
 * storydb and adds the album to albumdb before starting DownloadService. deleteFile removes the
 * file and its row, and the three createFileInfo overloads each build a StoryInfo from a collect,
 * history or search entry.
 */
package cn.alrano.m.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.AlbumInfo;
import cn.alrano.m.model.CollectInfo;
import cn.alrano.m.model.CollectInfoItem;
import cn.alrano.m.model.FileInfo;
import cn.alrano.m.model.HistoryInfo;
import cn.alrano.m.model.HistoryItemInfo;
import cn.alrano.m.model.SearchStoryInfo;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.service.DownloadService;

/**
 * 下载入口：故事登记到 storydb、专辑登记到 albumdb 后交给 DownloadService（intent extra "fileInfo"）下载
 */
public class DownLoadUtil {

	/**
	 * 下载一个故事。已下载完成且文件还在时只提示；否则在 storydb 中记为下载中（状态1），
	 * 再启动 DownloadService，它会更新进度并在完成时把状态改为3
	 */
	public static void downloadFile(Context context, FileInfo fileInfo) {
		// A null record or empty media address stops with a toast before anything is stored.
		if (fileInfo == null || TextUtils.isEmpty(fileInfo.getFileUrl())) {
			ToastUtils.show(context, "没有可下载的音频地址");
			return;
		}
		// 设置页"允许移动网络下载"关闭（默认）时，非 WiFi 网络下不下载
		if (NetUtils.isConnected(context) && !NetUtils.isWifi(context) && !UserUtil.getAllowGprsDownload(context)) {
			ToastUtils.show(context, "当前为移动网络，请在设置中允许移动网络下载");
			return;
		}
		// A StoryInfo is used as is; any other FileInfo is converted so title, album and path
		// carry over.
		StoryInfo info = fileInfo instanceof StoryInfo ? (StoryInfo) fileInfo
				: ConvertUtil.fileInfo2StoryInfo(fileInfo);
		// The row found by file id decides between insert and update.
		FileInfo row = MyDb.selectStory(info.getFileId());
		if (row == null) {
			info.setDownloadStatues(FileInfo.STATUS_CONNECTING);
			// 同时按下载地址设置本地路径 filePath
			MyDb.insertStoryInfo(info);
		} else {
			// Completed means status 3 or progress 100; the request is refused only if the file is
			// also still on disk.
			boolean done = row.getDownloadStatues() == 3 || row.getDownloadProgress() == 100;
			if (done && !TextUtils.isEmpty(row.getFilePath()) && new File(row.getFilePath()).exists()) {
				ToastUtils.show(context, "已下载此音频");
				return;
			}
			if (done) {
				// 记录为已完成但文件已不在：进度清零后重新下载
				MyDb.updateStoryProgress(info.getFileId(), 0, 0, 0);
			}
			// Keeps the stored path so the row and the story passed on point to the same file.
			info.setFilePath(row.getFilePath());
			// Only the status column is set back to connecting; other row fields keep their stored
			// values.
			MyDb.updateStoryInfo(info.getFileId(), "download_statues", FileInfo.STATUS_CONNECTING);
		}
		// 所属专辑也记入 albumdb，已下载列表按专辑列出
		if (info.getFileAlbumId() > 0 && MyDb.selectInsertAlbum(info.getFileAlbumId()) == null) {
			AlbumInfo album = new AlbumInfo();
			album.setId(info.getFileAlbumId());
			album.setTitle(info.getAlbum());
			MyDb.insertAlbumInfo(album);
		}
		Intent intent = new Intent(context, DownloadService.class);
		// The cast selects the Parcelable overload of putExtra, so StoryInfo must implement
		// Parcelable.
		intent.putExtra("fileInfo", (Parcelable) info);
		context.startService(intent);
		// Shown once the service is started, not when the download finishes.
		ToastUtils.show(context, "已加入下载");
	}

	/**
	 * 删除已下载的文件和它在 storydb 中的记录
	 */
	public static void deleteFile(StoryInfo info) {
		if (info == null) {
			return;
		}
		// Prefers the path on the passed object and falls back to the stored row.
		String path = info.getFilePath();
		if (TextUtils.isEmpty(path)) {
			FileInfo row = MyDb.selectStory(info.getFileId());
			path = row == null ? null : row.getFilePath();
		}
		if (!TextUtils.isEmpty(path)) {
			new File(path).delete();
		}
		// The row is deleted even when no path was found or the file delete failed.
		MyDb.deleteStory(String.valueOf(info.getFileId()));
	}

	/**
	 * Marks the story as collected; with no item only id and collection flag are set, and no album
	 * id is filled.
	 */
	public static FileInfo createFileInfo(CollectInfo collectInfo) {
		StoryInfo info = new StoryInfo();
		info.setId(collectInfo.getItem_id());
		CollectInfoItem item = collectInfo.getItem();
		if (item != null) {
			info.setTitle(item.getTitle());
			info.setIcon(item.getIcon());
			info.setIntro(item.getIntro());
			info.setListen_count(item.getListen_count());
			info.setMedia(item.getMedia());
		}
		info.setIs_collection(true);
		return info;
	}

	/**
	 * No album or collection flag is set; a missing item leaves only the id.
	 */
	public static FileInfo createFileInfo(HistoryInfo historyInfo) {
		StoryInfo info = new StoryInfo();
		info.setId(historyInfo.getItem_id());
		HistoryItemInfo item = historyInfo.getItem();
		if (item != null) {
			info.setTitle(item.getTitle());
			info.setIcon(item.getIcon());
			info.setIntro(item.getIntro());
			info.setMedia(item.getMedia());
		}
		return info;
	}

	/**
	 * The album id goes into both album fields, as ConvertUtil also does.
	 */
	public static FileInfo createFileInfo(SearchStoryInfo searchStoryInfo) {
		StoryInfo info = new StoryInfo();
		info.setId(searchStoryInfo.getItem_id());
		info.setTitle(searchStoryInfo.getTitle());
		info.setAlbum(searchStoryInfo.getAlbum_name());
		info.setAlbum_id(searchStoryInfo.getAlbum_id());
		info.setFileAlbumId(searchStoryInfo.getAlbum_id());
		info.setIs_collection(searchStoryInfo.isIs_collection());
		info.setMedia(searchStoryInfo.getMedia());
		return info;
	}
}
