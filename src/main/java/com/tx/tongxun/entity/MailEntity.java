/*
 * Holds one mail item and its replies as plain mutable state. The full constructor or the setters
 * fill the fields, and the getters hand them back; getTime is the one accessor that reshapes its
 * value. The replies list is stored by reference, so this entity and whoever passed the list share
 * the same list object.
 */
package com.tx.tongxun.entity;

import java.util.List;

public class MailEntity {
	/**
	 * Under JavaBeans naming, the accessors isAnonymous/setAnonymous expose this flag as the
	 * property "anonymous", not "isAnonymous".
	 */
	private boolean isAnonymous;
	private String mailId;
	private String mailUserUid;
	private String time;
	private String content;
	private String userName;
	private String headPath;
	private String companyUid;
	private List<MailReplyEntity> replys;
	public MailEntity(boolean isAnonymous, String mailId,
			String mailUserUid, String time, String content, String userName,
			String headPath, String companyUid, List<MailReplyEntity> replys) {
		super();
		this.isAnonymous = isAnonymous;
		this.mailId = mailId;
		this.mailUserUid = mailUserUid;
		this.time = time;
		this.content = content;
		this.userName = userName;
		this.headPath = headPath;
		this.companyUid = companyUid;
		this.replys = replys;
	}
	public MailEntity() {
		super();
	}
	public boolean isAnonymous() {
		return isAnonymous;
	}
	public void setAnonymous(boolean isAnonymous) {
		this.isAnonymous = isAnonymous;
	}
	public String getMailId() {
		return mailId;
	}
	public void setMailId(String mailId) {
		this.mailId = mailId;
	}
	public String getMailUserUid() {
		return mailUserUid;
	}
	public void setMailUserUid(String mailUserUid) {
		this.mailUserUid = mailUserUid;
	}
	public String getTime() {
		// Every capital T in the stored text becomes a space, not only the first, so "12T08:30"
		// reads "12 08:30". The time must be set first, because a null value throws
		// NullPointerException here.
		return time.replace("T", " ");
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getHeadPath() {
		return headPath;
	}
	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}
	public String getCompanyUid() {
		return companyUid;
	}
	public void setCompanyUid(String companyUid) {
		this.companyUid = companyUid;
	}
	public List<MailReplyEntity> getReplys() {
		return replys;
	}
	public void setReplys(List<MailReplyEntity> replys) {
		this.replys = replys;
	}
	@Override
	public String toString() {
		// Prints the raw time field, so the T that getTime swaps out still shows here.
		return "MailEntity [isAnonymous=" + isAnonymous + ", mailId=" + mailId
				+ ", mailUserUid=" + mailUserUid + ", time=" + time
				+ ", content=" + content + ", userName=" + userName
				+ ", headPath=" + headPath + ", companyUid=" + companyUid
				+ ", replys=" + replys + "]";
	}
	
	
}
