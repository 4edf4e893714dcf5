/*
 * Holds one news entry as eight independent String fields with plain accessors; no field is
 * validated, and the class gives no meaning to the status value.
 */
package com.dorrezo.kuaidibang.model;

/**
 * 快递资讯的一条：标题、摘要、图片、文章页地址、评论数
 */
public class NewsItem {

	private String id;
	private String title;
	private String desc;
	private String imgurl;
	/**
	 * content and desc are separate fields, and setting one never fills in the other.
	 */
	private String content;
	/**
	 * plcount is kept as text, so a caller that wants a number has to parse it and handle null.
	 */
	private String plcount;
	private String status;
	private String creatTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}
}
