/*
 * Bean for the story within a listening-history entry, carrying its title, icon, intro and audio
 * address; it has the same fields as CollectInfoItem except the listen count.
 */
package cn.alrano.m.model;

/**
 * 收听历史中的故事（HistoryInfo.item）
 */
public class HistoryItemInfo {

	private String title;
	private String icon;
	private String intro;
	private String media; // 音频地址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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
