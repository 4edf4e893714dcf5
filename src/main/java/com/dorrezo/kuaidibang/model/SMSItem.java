package com.dorrezo.kuaidibang.model;

/**
 * One SMS template of URLS.SMSLIST: id, message (content) and extra (status; "1" is the user's
 * own template, which may be edited and deleted).
 */
public class SMSItem {

	private String id;

	private String content;

	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
