/*
 * Bean for one catalogue entry, filled by fastjson from the book list response. fileUrl is the
 * value the shelf uses to find a book's downloaded record.
 */
package cn.alrano.m.model;

/**
 * 电子书目录中的一本书
 */
public class BookInfo {

	private String title;
	private String author;
	private String coverUrl; // 封面
	private String fileUrl; // epub 地址
	/**
	 * A long, so sizes beyond the int range fit.
	 */
	private long fileSize; // 字节数

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
