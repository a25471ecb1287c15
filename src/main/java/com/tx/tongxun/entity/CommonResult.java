package com.tx.tongxun.entity;

/**
 * A plain server reply parsed by Gson; only its "result" text is used.
 */
public class CommonResult {
	private String result;

	public String getResult() {
		return result;
	}

}
