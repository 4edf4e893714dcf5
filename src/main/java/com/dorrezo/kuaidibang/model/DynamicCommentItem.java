/*
 * Holds one comment on a post: the commenter's id, nickname, avatar value and text, all strings
 * and null until set. DynamicCommentAdapter shows the nickname and text and passes plUserPhoto to
 * displayHeader unchanged.
 */
package com.dorrezo.kuaidibang.model;

/**
 * 动态的一条评论
 */
public class DynamicCommentItem {

	private String plUserId;
	private String plUserNickname;
	private String content;
	private String plUserPhoto;

	public String getPlUserId() {
		return plUserId;
	}

	public void setPlUserId(String plUserId) {
		this.plUserId = plUserId;
	}

	public String getPlUserNickname() {
		return plUserNickname;
	}

	public void setPlUserNickname(String plUserNickname) {
		this.plUserNickname = plUserNickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPlUserPhoto() {
		return plUserPhoto;
	}

	public void setPlUserPhoto(String plUserPhoto) {
		this.plUserPhoto = plUserPhoto;
	}
}
