/*
 * Holds one news item's uid, title, image value and URL as text. It is built only through the
 * four-argument constructor, and its toString lists all four values.
 */
package com.tx.tongxun.entity;

public class TdItemEntity {
	private String News_Uid;
	private String News_Title;
	private String News_Img;
	private String News_Url;
	public void setNews_Uid(String News_Uid) {
		this.News_Uid = News_Uid;
	}
	public String getNews_Uid() {
		return News_Uid;
	}
	public void setNews_Title(String News_Title) {
		this.News_Title = News_Title;
	}
	public String getNews_Title() {
		return News_Title;
	}
	@Override
	public String toString() {
		return "TdItemEntity [News_Uid=" + News_Uid + ", News_Title="
				+ News_Title + ", News_Img=" + News_Img + ", News_Url="
				+ News_Url + "]";
	}
	public void setNews_Img(String News_Img) {
		this.News_Img = News_Img;
	}
	public String getNews_Img() {
		return News_Img;
	}
	public void setNews_Url(String News_Url) {
		this.News_Url = News_Url;
	}
	public String getNews_Url() {
		return News_Url;
	}
	/**
	 * All four arguments are String in the order uid, title, image, URL; swapping any two compiles
	 * but stores each value in the other's field.
	 */
	public TdItemEntity(String News_Uid,String News_Title,
			String News_Img,String News_Url) {
		this.News_Uid=News_Uid;
		this.News_Title=News_Title;
		this.News_Img=News_Img;
		this.News_Url=News_Url;
	}
}
