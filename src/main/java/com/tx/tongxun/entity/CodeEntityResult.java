package com.tx.tongxun.entity;

/**
 * Reply of an upload: code 10000 means success, result is the server's text.
 */
public class CodeEntityResult {
	private int code;
	private String result;

	public CodeEntityResult() {
		super();
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
