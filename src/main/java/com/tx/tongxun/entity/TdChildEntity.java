/*
 * Holds a news type uid, its name and a URL, all as text. Only the three-argument constructor is
 * declared, so there is no empty constructor.
 */
package com.tx.tongxun.entity;

public class TdChildEntity {
	private String News_Type_Uid;
	private String News_Type_Name;
	private String News_Url;
	
	public void setNews_Type_Uid(String News_Type_Uid) {
		this.News_Type_Uid = News_Type_Uid;
	}
	
	public String getNews_Type_Uid() {
		return News_Type_Uid;
	}
	
	public void setNews_Type_Name(String News_Type_Name) {
		this.News_Type_Name = News_Type_Name;
	}
	
	public String getNews_Type_Name() {
		return News_Type_Name;
	}
	
	public void setNews_Url(String News_Url) {
		this.News_Url = News_Url;
	}
	
	public String getNews_Url() {
		return News_Url;
	}
	
	/**
	 * Unlike the other entities, this constructor makes no explicit super() call; Java inserts one
	 * anyway.
	 */
	public TdChildEntity(String News_Type_Uid,String News_Type_Name,
			String News_Url) {
		this.News_Type_Uid=News_Type_Uid;
		this.News_Type_Name=News_Type_Name;
		this.News_Url=News_Url;
	}
}
