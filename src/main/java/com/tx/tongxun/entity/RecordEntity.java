package com.tx.tongxun.entity;

import java.io.Serializable;

/**
 * One chat message. id is the owner's (current user's) uid and toId the other party's.
 * Serializable because it travels in the new-message broadcast.
 */
public class RecordEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String toId;
	private String content;
	private int userType;// 1 我发出的，2 收到的
	private int sendStatus;// 1 成功，2 失败，3 发送中
	private String time;

	public RecordEntity(String id, String toId, String content, int userType,
			int sendStatus, String time) {
		super();
		this.id = id;
		this.toId = toId;
		this.content = content;
		this.userType = userType;
		this.sendStatus = sendStatus;
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public String getToId() {
		return toId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getUserType() {
		return userType;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getTime() {
		return time;
	}

}
