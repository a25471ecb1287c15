package com.tx.tongxun.entity;

import java.util.List;

/**
 * Reply of the message-count request, parsed by Gson: {result, message:[{count}]}.
 */
public class MessageCountEntityResult {
	private String result;
	private List<MessageCountEntity> message;

	public String getResult() {
		return result;
	}

	public List<MessageCountEntity> getMessage() {
		return message;
	}

}
