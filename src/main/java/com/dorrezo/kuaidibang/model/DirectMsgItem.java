package com.dorrezo.kuaidibang.model;

/**
 * One message row of GiveMeMsgFragment: its text.
 */
public class DirectMsgItem {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
