/*
 * Holds one advertisement's url, null until set.
 */
package com.dorrezo.kuaidibang.model;

/**
 * 首页广告
 */
public class ADInfo {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
