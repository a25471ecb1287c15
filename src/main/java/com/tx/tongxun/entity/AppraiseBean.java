/*
 * Holds one progress appraisal record as eight string fields, built either by the eight-argument
 * constructor or by setters after the empty constructor. School and home star values sit beside
 * separate school and home content fields, all as text, so nothing here checks ranges or formats
 * and any field may be null.
 */
package com.tx.tongxun.entity;

import java.io.Serializable;

public class AppraiseBean implements Serializable {
	/**
	 * Fixed serialization id; altering it prevents reading AppraiseBean objects serialized with
	 * the current value.
	 */
	private static final long serialVersionUID = 4758224455782087145L;
	private String progress_Uid;
	private String progress_content;
	/**
	 * Star values are strings; code that compares or sums them must convert them and deal with
	 * null or non-numeric text.
	 */
	private String detail_school_star;
	private String detail_home_star;
	private String progress_type_name;
	/**
	 * Capitalized field name; the accessors still expose it as Progress_WeekUid, and the setter
	 * and constructor assign it without this because the lowercase-first parameter does not shadow
	 * it.
	 */
	private String Progress_WeekUid;
	private String progress_home_content;
	private String progress_school_content;

	public String getProgress_Uid() {
		return progress_Uid;
	}

	public void setProgress_Uid(String progress_Uid) {
		this.progress_Uid = progress_Uid;
	}

	public String getProgress_content() {
		return progress_content;
	}

	public void setProgress_content(String progress_content) {
		this.progress_content = progress_content;
	}

	public String getDetail_school_star() {
		return detail_school_star;
	}

	public void setDetail_school_star(String detail_school_star) {
		this.detail_school_star = detail_school_star;
	}

	public String getDetail_home_star() {
		return detail_home_star;
	}

	public void setDetail_home_star(String detail_home_star) {
		this.detail_home_star = detail_home_star;
	}

	public String getProgress_type_name() {
		return progress_type_name;
	}

	public void setProgress_type_name(String progress_type_name) {
		this.progress_type_name = progress_type_name;
	}

	public String getProgress_WeekUid() {
		return Progress_WeekUid;
	}

	public void setProgress_WeekUid(String progress_WeekUid) {
		Progress_WeekUid = progress_WeekUid;
	}

	public String getProgress_home_content() {
		return progress_home_content;
	}

	public void setProgress_home_content(String progress_home_content) {
		this.progress_home_content = progress_home_content;
	}

	public String getProgress_school_content() {
		return progress_school_content;
	}

	public void setProgress_school_content(String progress_school_content) {
		this.progress_school_content = progress_school_content;
	}

	public AppraiseBean(String progress_Uid, String progress_content,
			String detail_school_star, String detail_home_star,
			String progress_type_name, String progress_WeekUid,
			String progress_home_content, String progress_school_content) {
		super();
		this.progress_Uid = progress_Uid;
		this.progress_content = progress_content;
		this.detail_school_star = detail_school_star;
		this.detail_home_star = detail_home_star;
		this.progress_type_name = progress_type_name;
		Progress_WeekUid = progress_WeekUid;
		this.progress_home_content = progress_home_content;
		this.progress_school_content = progress_school_content;
	}

	public AppraiseBean() {
		super();
	}
}
