/*
 * Wrapper whose only field is the search_data list of story hits; the list stays null until set.
 */
package cn.alrano.m.model;

import java.util.List;

/**
 * 故事搜索返回：{"search_data": [...]}
 */
public class SearchStoryInfoBack {

	private List<SearchStoryInfo> search_data;

	public List<SearchStoryInfo> getSearch_data() {
		return search_data;
	}

	public void setSearch_data(List<SearchStoryInfo> search_data) {
		this.search_data = search_data;
	}
}
