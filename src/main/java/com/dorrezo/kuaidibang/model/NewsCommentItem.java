/*
 * A plain holder for one news comment: every field is a String with a matching getter and setter,
 * and nothing here checks, parses or converts a value, so ids, counts and times stay exactly as
 * they were set.
 */
package com.dorrezo.kuaidibang.model;

/**
 * 资讯的一条评论（或回复，parentId为被回复的评论）
 */
public class NewsCommentItem {

	private String id;
	private String newId;
	private String userId;
	private String content;
	/**
	 * The field is spelled creatTime, so renaming it also renames getCreatTime and setCreatTime.
	 */
	private String creatTime;
	private String parentId;
	/**
	 * zancount is text, not a number, so a caller that needs arithmetic has to parse it and deal
	 * with null or non-numeric values itself.
	 */
	private String zancount;
	/**
	 * The three pl-prefixed fields are set independently of userId, and nothing in this class
	 * keeps them consistent with it.
	 */
	private String plUserNickname;
	private String plUserPhoto;
	private String plUserId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNewId() {
		return newId;
	}

	public void setNewId(String newId) {
		this.newId = newId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getZancount() {
		return zancount;
	}

	public void setZancount(String zancount) {
		this.zancount = zancount;
	}

	public String getPlUserNickname() {
		return plUserNickname;
	}

	public void setPlUserNickname(String plUserNickname) {
		this.plUserNickname = plUserNickname;
	}

	public String getPlUserPhoto() {
		return plUserPhoto;
	}

	public void setPlUserPhoto(String plUserPhoto) {
		this.plUserPhoto = plUserPhoto;
	}

	public String getPlUserId() {
		return plUserId;
	}

	public void setPlUserId(String plUserId) {
		this.plUserId = plUserId;
	}
}
