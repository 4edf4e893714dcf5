/*
 * Holds one user of the follows or fans lists as seven strings, each null until its setter runs.
 * No value is checked or converted here.
 */
package com.dorrezo.kuaidibang.model;

/**
 * A user in the follows or fans list (contact/guanzhulist, contact/fanslist).
 */
public class MyAttentionItem {

	private String id;
	private String name;
	private String company;
	private String phone;
	private String imgurl;
	/**
	 * status and attention are kept as raw text, and this class enforces no set of allowed values
	 * for them.
	 */
	private String status;
	private String attention;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}
}
