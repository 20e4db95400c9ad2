/*
 * Keyword entry shared by hot searches, search history and its local table row, filled through
 * setters after the empty constructor.
 */
package cn.alrano.m.model;

/**
 * 搜索关键字（热搜/历史）；也是本地表 search_history_db 的一行。
 * search_type 为1时按 cid 搜专辑，否则按 keyword 搜故事
 */
public class SearchHistoryInfo {

	/**
	 * Read only when search_type is 1; it stays 0 when never set.
	 */
	private int cid;
	private String keyword;
	private int search_type;
	private String user_id; // 仅本地保存

	public SearchHistoryInfo() {
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getSearch_type() {
		return search_type;
	}

	public void setSearch_type(int search_type) {
		this.search_type = search_type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
