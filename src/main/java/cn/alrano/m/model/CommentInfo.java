/*
 * Bean for a single comment: the author's avatar and nickname, its time and text, and its praise
 * count. The id and time are kept as strings.
 */
package cn.alrano.m.model;

/**
 * 评论
 */
public class CommentInfo {

	private String id;
	private String headimg; // 头像
	private String nickname;
	/**
	 * Stored as a string; nothing here parses it as a date.
	 */
	private String create_time;
	private String content;
	private int praise_count; // 点赞数

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}
}
