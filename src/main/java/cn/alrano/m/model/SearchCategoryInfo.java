/*
 * Search category that also serves as one local table row: an int id plus name, image and user_id
 * strings, all set through setters after the empty constructor.
 */
package cn.alrano.m.model;

/**
 * 搜索分类；也是本地表 search_category_db 的一行
 */
public class SearchCategoryInfo {

	private int id;
	private String user_id; // 仅本地保存
	private String name;
	private String image;

	public SearchCategoryInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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
