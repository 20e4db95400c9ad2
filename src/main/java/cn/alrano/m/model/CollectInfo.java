/*
 * Bean for one collected entry: the story's id and content, plus a local expand flag that the UI
 * sets.
 */
package cn.alrano.m.model;

/**
 * 收藏的条目（user/collection）
 */
public class CollectInfo {

	private int item_id; // 故事id
	private CollectInfoItem item; // 故事内容
	private boolean expand; // 界面展开状态，不来自接口

	public int getItem_id() {
		return item_id;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public CollectInfoItem getItem() {
		return item;
	}

	public void setItem(CollectInfoItem item) {
		this.item = item;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
