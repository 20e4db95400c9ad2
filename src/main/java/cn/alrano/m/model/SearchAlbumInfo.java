/*
 * Mutable holder for one album hit of an album search: the album id used to open it and three
 * display strings, all null or 0 until the setters fill them.
 */
package cn.alrano.m.model;

/**
 * 专辑搜索结果（search/result type=1）
 */
public class SearchAlbumInfo {

	private int album_id;
	private String title; // 以下三项由 SearchAlbumAdapter 显示
	private String intro;
	private String logo;

	public int getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
