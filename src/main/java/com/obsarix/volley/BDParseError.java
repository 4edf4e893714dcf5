/*
 * Volley error for parse failures, with the same constructors as VolleyError: none, a response, a
 * message, a cause, or both.
 */
package com.obsarix.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class BDParseError extends VolleyError {
	
	public BDParseError() {
	}
	
	/**
	 * Keeps the response so a listener can inspect what failed to parse.
	 */
	public BDParseError(NetworkResponse response) {
		super(response);
	}

	public BDParseError(String exceptionMessage, Throwable reason) {
		super(exceptionMessage, reason);
	}

	public BDParseError(String exceptionMessage) {
		super(exceptionMessage);
	}

	public BDParseError(Throwable cause) {
		super(cause);
	}

}
