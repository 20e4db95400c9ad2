/*
 * One subscription entry: the subscribed album id plus a nested SubInfoItem holding that album's
 * display text and image.
 */
package cn.alrano.m.model;

/**
 * 订阅（user/subscribe）
 */
public class SubInfo {

	private int album_id;
	private SubInfoItem album;

	public int getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}

	public SubInfoItem getAlbum() {
		return album;
	}

	public void setAlbum(SubInfoItem album) {
		this.album = album;
	}
}
