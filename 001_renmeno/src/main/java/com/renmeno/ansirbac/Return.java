/*
 * Carries an outcome in one of two forms: the (int, String) constructor records an error code and
 * message and leaves success false, while the (boolean, Object) constructor records a flag and a
 * result, leaving errorCode 0 and errorString null.
 */
package com.renmeno.ansirbac;

public class Return {
	protected boolean success = false;

	protected int errorCode;

	protected String errorString = null;

	protected Object result;

	public Return(int code, String error) {
		super();
		errorCode = code;
		errorString = error;
	}

	public Return(boolean value, Object result) {
		this.success = value;
		this.result = result;
	}

	public String getError() {
		return errorString;
	}

	public boolean success() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public Object getResult() {
		return result;
	}

}
