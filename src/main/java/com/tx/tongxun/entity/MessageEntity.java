package com.tx.tongxun.entity;

/**
 * One category row of the message tab: title, icon, unread count and the action of the screen it
 * opens.
 */
public class MessageEntity {
	private String title;
	private int imgResource;
	private int newMessageCount;
	private String action;

	public MessageEntity(String title, int imgResource, int newMessageCount,
			String action) {
		super();
		this.title = title;
		this.imgResource = imgResource;
		this.newMessageCount = newMessageCount;
		this.action = action;
	}

	public String getTitle() {
		return title;
	}

	public int getImgResource() {
		return imgResource;
	}

	public int getNewMessageCount() {
		return newMessageCount;
	}

	public void setNewMessageCount(int newMessageCount) {
		this.newMessageCount = newMessageCount;
	}

	public String getAction() {
		return action;
	}

}
