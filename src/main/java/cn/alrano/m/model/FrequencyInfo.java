/*
 * Bean for a radio channel with a numeric id, a display name and an image string.
 */
package cn.alrano.m.model;

/**
 * 电台频道
 */
public class FrequencyInfo {

	private int id;
	private String name;
	private String image;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
