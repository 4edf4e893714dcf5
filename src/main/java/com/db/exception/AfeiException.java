/*
 * Unchecked exception with an optional message, so callers need not declare or catch it.
 */
package com.db.exception;

public class AfeiException extends RuntimeException{
	private static final long serialVersionUID = 1L;
	public AfeiException(){
		
	}
	
	public AfeiException(String strMsg){
		super(strMsg);
	}
}
