/*
 * One story hit of a story search, carrying both interface fields and the UI-only expand flag.
 * DownLoadUtil.createFileInfo copies the item id, title, album name, album id, collection flag and
 * media of a hit into a new StoryInfo.
 */
package cn.alrano.m.model;

/**
 * 故事搜索结果（search/result type=2）
 */
public class SearchStoryInfo {

	private int item_id; // 故事id
	private String title;
	/**
	 * Becomes the album name of the StoryInfo built by DownLoadUtil.createFileInfo.
	 */
	private String album_name;
	/**
	 * Copied unchanged into that StoryInfo.
	 */
	private boolean is_collection;
	private String media; // 音频地址，下载时用（DownLoadUtil.createFileInfo）
	private int album_id; // 所属专辑，下载时用
	private boolean expand; // 界面展开状态，不来自接口

	public int getItem_id() {
		return item_id;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlbum_name() {
		return album_name;
	}

	public void setAlbum_name(String album_name) {
		this.album_name = album_name;
	}

	public boolean isIs_collection() {
		return is_collection;
	}

	public void setIs_collection(boolean is_collection) {
		this.is_collection = is_collection;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public int getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
