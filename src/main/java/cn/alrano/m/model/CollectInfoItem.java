/*
 * Bean for the story inside a collected entry, holding its title, icon, intro, audio address and
 * listen count, each read and written through plain getters and setters.
 */
package cn.alrano.m.model;

/**
 * 收藏条目中的故事
 */
public class CollectInfoItem {

	private String title;
	/**
	 * An int, so it stays 0 unless a value is set.
	 */
	private int listen_count;
	private String icon;
	private String intro;
	private String media; // 音频地址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getListen_count() {
		return listen_count;
	}

	public void setListen_count(int listen_count) {
		this.listen_count = listen_count;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}
}
