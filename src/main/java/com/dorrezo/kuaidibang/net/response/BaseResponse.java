package com.dorrezo.kuaidibang.net.response;

/**
 * Common reply fields of the ManagerRequest protocol: resCode "0" OK, "7" log in again.
 */
public class BaseResponse {

	private String resCode;

	private String resMsg;

	public String getResCode() {
		return resCode;
	}

	public String getResMsg() {
		return resMsg;
	}
}
