package com.tx.tongxun.entity;

/**
 * One row of the recent-chat list: the contact, the last message, its time and the unread count.
 */
public class RecentChatEntity {
	private ContactEntity contact;
	private String lastMessage;
	private String time;
	private int newMessagecount;

	public RecentChatEntity(ContactEntity contact, String lastMessage,
			String time, int newMessagecount) {
		super();
		this.contact = contact;
		this.lastMessage = lastMessage;
		this.time = time;
		this.newMessagecount = newMessagecount;
	}

	public ContactEntity getContact() {
		return contact;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public String getTime() {
		return time;
	}

	public int getNewMessagecount() {
		return newMessagecount;
	}

	public void setNewMessagecount(int newMessagecount) {
		this.newMessagecount = newMessagecount;
	}

}
