/*
 * Abstract base for request parameters: subclasses supply getProNo, and getUrl returns one fixed
 * path unless overridden.
 */
package com.dorrezo.kuaidibang.net.param;

/**
 * 网络访问请求的基类。
 */
public abstract class BaseParams {
	

	
	public abstract String getProNo();
	
	public String getUrl() {
		return "/smartCity/app";
	}

}
