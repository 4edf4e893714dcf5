/*
 * Pairs a time text with a content text, both kept as given; nothing here parses the time or
 * orders records.
 */
package com.dorrezo.kuaidibang.model;

/**
 * 订单物流跟踪的一条记录
 */
public class OrderLogisticsItem {

	private String time;
	private String content;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
