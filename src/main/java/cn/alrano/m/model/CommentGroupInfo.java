/*
 * Group of comments built in code; the title and hot flag are fixed at construction, and only the
 * list can be replaced.
 */
package cn.alrano.m.model;

import java.util.List;

/**
 * 评论分组（热门评论/最新评论），在代码中构造
 */
public class CommentGroupInfo {

	private String title;
	private boolean ishot;
	private List<CommentInfo> list;

	public CommentGroupInfo(String title, boolean ishot, List<CommentInfo> list) {
		this.title = title;
		this.ishot = ishot;
		this.list = list;
	}

	public String getTitle() {
		return title;
	}

	public boolean isIshot() {
		return ishot;
	}

	public List<CommentInfo> getList() {
		return list;
	}

	public void setList(List<CommentInfo> list) {
		this.list = list;
	}
}
