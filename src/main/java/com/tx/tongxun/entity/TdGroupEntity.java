/*
 * Groups a news type uid and name with a list of TdChildEntity items, built only through the
 * three-argument constructor.
 */
package com.tx.tongxun.entity;

import java.util.List;

public class TdGroupEntity {
	private String News_Type_Uid;
	private String News_Type_Name;
	private List<TdChildEntity> childs;
	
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
	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show through
	 * getChilds; null is accepted as given.
	 */
	public void setChilds(List<TdChildEntity> childs) {
		this.childs = childs;
	}
	public TdGroupEntity(String News_Type_Uid,String News_Type_Name,
			List<TdChildEntity> childs) {
		this.News_Type_Uid=News_Type_Uid;
		this.News_Type_Name=News_Type_Name;
		this.childs=childs;
	}
	
	public List<TdChildEntity> getChilds() {
		return childs;
	}
}
