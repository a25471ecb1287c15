/*
 * Holds one news item's fields as text, including its click count, which is kept as a String
 * rather than a number. Two constructors fill it: the eleven-argument one also sets the member
 * role name, while the ten-argument one leaves that field null. It is Serializable with a fixed
 * serialVersionUID, so it can be written out and read back as long as that number stays the same.
 */
package com.tx.tongxun.entity;

import java.io.Serializable;

public class NewsBean implements Serializable {

	/**
	 * Changing this value makes previously serialized NewsBean data fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 4480428169556713710L;
	private String news_Uid;
	private String news_title;
	private String news_type;
	private String news_content;
	private String news_publisher;
	private String news_type_uid;
	private String news_httpUrl;
	private String news_createDate;
	private String news_memberUid;
	/**
	 * Stored as text, so any counting or sorting by clicks must parse it first; as Strings, "10"
	 * sorts before "9".
	 */
	private String News_ClicksCount;
	private String Member_Role_Name;

	public String getNews_ClicksCount() {
		return News_ClicksCount;
	}

	public void setNews_ClicksCount(String news_ClicksCount) {
		News_ClicksCount = news_ClicksCount;
	}

	public String getMember_Role_Name() {
		return Member_Role_Name;
	}

	public void setMember_Role_Name(String member_Role_Name) {
		Member_Role_Name = member_Role_Name;
	}

	public String getNews_memberUid() {
		return news_memberUid;
	}

	public void setNews_memberUid(String news_memberUid) {
		this.news_memberUid = news_memberUid;
	}

	public String getNews_createDate() {
		return news_createDate;
	}

	public void setNews_createDate(String news_createDate) {
		this.news_createDate = news_createDate;
	}

	public String getNews_httpUrl() {
		return news_httpUrl;
	}

	public void setNews_httpUrl(String news_httpUrl) {
		this.news_httpUrl = news_httpUrl;
	}

	public String getNews_type_uid() {
		return news_type_uid;
	}

	public void setNews_type_uid(String news_type_uid) {
		this.news_type_uid = news_type_uid;
	}

	public String getNews_Uid() {
		return news_Uid;
	}

	public void setNews_Uid(String news_Uid) {
		this.news_Uid = news_Uid;
	}

	public String getNews_title() {
		return news_title;
	}

	public void setNews_title(String news_title) {
		this.news_title = news_title;
	}

	public String getNews_type() {
		return news_type;
	}

	public void setNews_type(String news_type) {
		this.news_type = news_type;
	}

	public String getNews_content() {
		return news_content;
	}

	public void setNews_content(String news_content) {
		this.news_content = news_content;
	}

	public String getNews_publisher() {
		return news_publisher;
	}

	public void setNews_publisher(String news_publisher) {
		this.news_publisher = news_publisher;
	}

	/**
	 * The parameter news_name lands in news_title. The last two arguments come in the order role
	 * name, then click count; both are String, so swapping them would store each in the other's
	 * field without a compile error.
	 */
	public NewsBean(String news_Uid, String news_name, String news_type,
			String news_content, String news_publisher, String news_type_uid,
			String news_httpUrl, String news_createDate, String news_memberUid,
			String Member_Role_Name, String News_ClicksCount) {
		super();
		this.news_Uid = news_Uid;
		this.news_title = news_name;
		this.news_type = news_type;
		this.news_content = news_content;
		this.news_publisher = news_publisher;
		this.news_type_uid = news_type_uid;
		this.news_httpUrl = news_httpUrl;
		this.news_createDate = news_createDate;
		this.news_memberUid = news_memberUid;
		this.Member_Role_Name = Member_Role_Name;
		this.News_ClicksCount = News_ClicksCount;
	}

	/**
	 * Same as the constructor above minus the role name, which stays null, so getMember_Role_Name
	 * returns null for objects built here.
	 */
	public NewsBean(String news_Uid, String news_name, String news_type,
			String news_content, String news_publisher, String news_type_uid,
			String news_httpUrl, String news_createDate, String news_memberUid,
			String News_ClicksCount) {
		super();
		this.news_Uid = news_Uid;
		this.news_title = news_name;
		this.news_type = news_type;
		this.news_content = news_content;
		this.news_publisher = news_publisher;
		this.news_type_uid = news_type_uid;
		this.news_httpUrl = news_httpUrl;
		this.news_createDate = news_createDate;
		this.news_memberUid = news_memberUid;
		this.News_ClicksCount = News_ClicksCount;
	}

	public NewsBean() {
		super();
	}

}
