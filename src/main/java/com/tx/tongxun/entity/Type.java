package com.tx.tongxun.entity;

/**
 * One exception type with its count, both as the server sends them.
 */
public class Type {
	private String title;
	private String amount;

	public Type(String title, String amount) {
		super();
		this.title = title;
		this.amount = amount;
	}

	public String getTitle() {
		return title;
	}

	public String getAmount() {
		return amount;
	}

}
