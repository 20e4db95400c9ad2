/*
 * Category-page section holding a title, an icon and a list of nested ItemsBean entries; both
 * classes are plain mutable holders whose toString output shows every field, including each item.
 */
package cn.alrano.m.model;

import java.util.List;

/**
 * 分类页的一个分区：标题、图标和若干分类项
 */
public class sectionInfo {

	private String title;
	private String icon;
	private List<ItemsBean> items;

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

	public List<ItemsBean> getItems() {
		return items;
	}

	public void setItems(List<ItemsBean> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		// Items are printed through ItemsBean.toString; a null list prints as null.
		return "sectionInfo{title='" + title + "', icon='" + icon + "', items=" + items + "}";
	}

	/**
	 * 分类项，(id, type_id) 决定 cateInfo/index 的查询
	 */
	public static class ItemsBean {
		/**
		 * Together with type_id, picks what the category page queries for this item.
		 */
		private int id;
		private int type_id;
		private String title;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getType_id() {
			return type_id;
		}

		public void setType_id(int type_id) {
			this.type_id = type_id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public String toString() {
			return "ItemsBean{id=" + id + ", type_id=" + type_id + ", title='" + title + "'}";
		}
	}
}
