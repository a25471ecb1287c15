package com.tx.tongxun.entity;

/**
 * The school's remaining text-message count. Filled by Gson from the "count" key.
 */
public class MessageCountEntity {
	private int count;

	public int getCount() {
		return count;
	}

}
