/*
 * Response type whose body is a LoginInfo, kept in repBody with a plain getter and setter on top
 * of BaseResponse.
 */
package com.dorrezo.kuaidibang.net.response;

import com.dorrezo.kuaidibang.model.LoginInfo;

public class LoginResponse extends BaseResponse {

	private LoginInfo repBody;

	public LoginInfo getRepBody() {
		return repBody;
	}

	public void setRepBody(LoginInfo repBody) {
		this.repBody = repBody;
	}
	
}
