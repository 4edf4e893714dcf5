/*
 * Plain holder for one post in the feed: the post's own fields, its pictures and comments, and the
 * poster's nickname, level, phone and avatar. Every field is null or zero until a setter runs, and
 * nothing here checks or derives values.
 */
package com.dorrezo.kuaidibang.model;

import java.util.List;

/**
 * 一条动态：内容、图片、点赞和评论，以及发布者的信息
 */
public class DynamicItem {

	private String id;
	private String userId;
	private String createTime;
	private String content;
	/**
	 * Like and comment counts are kept as text, so changing them after a tap needs parsing and
	 * writing back.
	 */
	private String zancount;
	private String plcount;
	private String status;
	/**
	 * The only int field. It stays 0 until setZan is called, while every other field starts null.
	 */
	private int zan;
	/**
	 * Null rather than empty until set, so readers must check before iterating.
	 */
	private List<String> hotImagesList;
	private String level;
	private String nickname;
	private String phone;
	private String photoSmallUrl;
	private String hifiUrl;
	/**
	 * Holds DynamicCommentItem entries, the type DynamicCommentAdapter renders, and is also null
	 * until set.
	 */
	private List<DynamicCommentItem> commentItemList;
	private String mHuaxinId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getZancount() {
		return zancount;
	}

	public void setZancount(String zancount) {
		this.zancount = zancount;
	}

	public String getPlcount() {
		return plcount;
	}

	public void setPlcount(String plcount) {
		this.plcount = plcount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getZan() {
		return zan;
	}

	public void setZan(int zan) {
		this.zan = zan;
	}

	public List<String> getHotImagesList() {
		return hotImagesList;
	}

	public void setHotImagesList(List<String> hotImagesList) {
		this.hotImagesList = hotImagesList;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhotoSmallUrl() {
		return photoSmallUrl;
	}

	public void setPhotoSmallUrl(String photoSmallUrl) {
		this.photoSmallUrl = photoSmallUrl;
	}

	public String getHifiUrl() {
		return hifiUrl;
	}

	public void setHifiUrl(String hifiUrl) {
		this.hifiUrl = hifiUrl;
	}

	public List<DynamicCommentItem> getCommentItemList() {
		return commentItemList;
	}

	public void setCommentItemList(List<DynamicCommentItem> commentItemList) {
		this.commentItemList = commentItemList;
	}

	/**
	 * The accessors keep the field name with its m prefix, so the getter is getmHuaxinId.
	 */
	public String getmHuaxinId() {
		return mHuaxinId;
	}

	public void setmHuaxinId(String mHuaxinId) {
		this.mHuaxinId = mHuaxinId;
	}
}
