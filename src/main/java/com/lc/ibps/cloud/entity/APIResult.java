/*
 * One answer: the payload in data, extra values such as a token's context in variables, and a
 * reason in message.
 */
package com.lc.ibps.cloud.entity;

import java.util.Map;

/**
 * An answer of the authorization service: state 200 is success.
 */
public class APIResult<T> {
	private int state = 200;
	private String message;
	private T data;
	private Map<String, Object> variables;

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}
}
