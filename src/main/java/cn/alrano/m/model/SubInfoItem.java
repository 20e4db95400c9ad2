/*
 * Display part of a subscribed album, nested inside SubInfo: title, intro and image strings, each
 * with a plain getter and setter, null until set.
 */
package cn.alrano.m.model;

/**
 * 订阅中的专辑
 */
public class SubInfoItem {

	private String title;
	private String intro;
	private String image;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
