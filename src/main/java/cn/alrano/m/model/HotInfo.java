/*
 * Mutable holder for one hot album as shown in lists: its numeric album id, logo and title
 * strings, and a charge flag, each exposed through a matching getter and setter pair.
 */
package cn.alrano.m.model;

/**
 * 热门专辑
 */
public class HotInfo {

	private int id; // 专辑id
	private String logo;
	private String title;
	private boolean is_charge; // 是否收费

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isIs_charge() {
		return is_charge;
	}

	public void setIs_charge(boolean is_charge) {
		this.is_charge = is_charge;
	}
}
