package com.tx.tongxun.entity;

/**
 * One reply in a mailbox thread. isMailOwner tells whether the reply comes from the person who
 * wrote the mail.
 */
public class MailReplyEntity {
	private String userId;
	private String time;
	private String name;
	private String content;
	private boolean isMailOwner;

	public MailReplyEntity(String userId, String time, String name,
			String content, boolean isMailOwner) {
		super();
		this.userId = userId;
		this.time = time;
		this.name = name;
		this.content = content;
		this.isMailOwner = isMailOwner;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

}
