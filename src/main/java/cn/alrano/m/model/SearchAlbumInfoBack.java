/*
 * Wrapper whose only field is the search_data list of album hits; the list stays null until set.
 */
package cn.alrano.m.model;

import java.util.List;

/**
 * 专辑搜索返回：{"search_data": [...]}
 */
public class SearchAlbumInfoBack {

	private List<SearchAlbumInfo> search_data;

	public List<SearchAlbumInfo> getSearch_data() {
		return search_data;
	}

	public void setSearch_data(List<SearchAlbumInfo> search_data) {
		this.search_data = search_data;
	}
}
