/*
 * Copies a FileInfo field by field into a new StoryInfo, so a downloaded record can be handled as
 * a story.
 */
package cn.alrano.m.utils;

import cn.alrano.m.model.FileInfo;
import cn.alrano.m.model.StoryInfo;

/**
 * 模型转换
 */
public class ConvertUtil {

	/**
	 * 把本地下载记录（FileInfo）转为可播放的 StoryInfo，保留本地文件路径
	 */
	public static StoryInfo fileInfo2StoryInfo(FileInfo fileInfo) {
		StoryInfo info = new StoryInfo();
		// The file id becomes the story id.
		info.setId(fileInfo.getFileId());
		info.setTitle(fileInfo.getFileName());
		// The album id fills both album fields of the story.
		info.setAlbum_id(fileInfo.getFileAlbumId());
		info.setFileAlbumId(fileInfo.getFileAlbumId());
		info.setIs_collection(fileInfo.isCollection());
		info.setMedia(fileInfo.getFileUrl());
		// The local path and the download status, position, total and progress travel along, so
		// the story keeps its download state.
		info.setFilePath(fileInfo.getFilePath());
		info.setFileSize(fileInfo.getFileSize());
		info.setListen_count(fileInfo.getListen_count());
		info.setUpdateTime(fileInfo.getUpdateTime());
		info.setDownloadTime(fileInfo.getDownloadTime());
		info.setDownloadStatues(fileInfo.getDownloadStatues());
		info.setDownloadPosition(fileInfo.getDownloadPosition());
		info.setDownloadTotal(fileInfo.getDownloadTotal());
		info.setDownloadProgress(fileInfo.getDownloadProgress());
		info.setIs_down(fileInfo.getIs_down());
		return info;
	}
}
