package com.cyvetro.parentportal2.asynctasks;

import java.io.Serializable;

/**
 * Outcome of a service call. The code is "" until set, like a reply without a status.
 */
public class APIResult implements Serializable {
	private String code = "";
	private String message = "";
	private String errorCode;
	private Object resultObject;

	public boolean isSuccess() {
		// Only exactly "200" counts as success; the default "" and a null code both count as
		// failure.
		return "200".equals(code);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public Object getResultObject() {
		return resultObject;
	}

	public void setResultObject(Object resultObject) {
		this.resultObject = resultObject;
	}
}
