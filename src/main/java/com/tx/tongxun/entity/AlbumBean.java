/*
 * Holds one album record as nine string fields, filled either all at once through the
 * nine-argument constructor or field by field through setters after the empty constructor. Every
 * value, including the dates and the picture count, is kept as a String, so nothing is parsed or
 * checked here and any field may be null. Two getter/setter pairs share the same class uid field.
 */
package com.tx.tongxun.entity;

import java.io.Serializable;

public class AlbumBean implements Serializable {
	/**
	 * Fixed serialization id: changing it makes AlbumBean objects serialized with the current
	 * value fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -7640838041269348257L;
	private String pic_type_uid;
	private String pic_type_memberUid;
	private String pic_type_name;
	private String pic_type_creatDate;
	private String Pic_Type_UpdataDate;
	private String pic_Type_path;
	private String status_ImgPath;
	private String pic_type_classuid;
	/**
	 * A count stored as text; callers that need a number must parse it and handle null or
	 * non-numeric values themselves.
	 */
	private String pic_count;
	
	public String getPic_type_classuid() {
		return pic_type_classuid;
	}

	public void setPic_type_classuid(String pic_type_classuid) {
		this.pic_type_classuid = pic_type_classuid;
	}

	public String getPic_count() {
		return pic_count;
	}

	public void setPic_count(String pic_count) {
		this.pic_count = pic_count;
	}

	/**
	 * Alias of getPic_type_classuid: both read pic_type_classuid, so a value set through either
	 * setter is seen by both getters.
	 */
	public String getPic_type_class() {
		return pic_type_classuid;
	}

	public void setPic_type_class(String pic_type_class) {
		this.pic_type_classuid = pic_type_class;
	}

	public String getStatus_ImgPath() {
		return status_ImgPath;
	}

	public void setStatus_ImgPath(String status_ImgPath) {
		this.status_ImgPath = status_ImgPath;
	}

	public String getPic_Type_path() {
		return pic_Type_path;
	}

	public void setPic_Type_path(String pic_Type_path) {
		this.pic_Type_path = pic_Type_path;
	}

	public String getPic_type_uid() {
		return pic_type_uid;
	}

	public void setPic_type_uid(String pic_type_uid) {
		this.pic_type_uid = pic_type_uid;
	}

	public String getPic_type_memberUid() {
		return pic_type_memberUid;
	}

	public void setPic_type_memberUid(String pic_type_memberUid) {
		this.pic_type_memberUid = pic_type_memberUid;
	}

	public String getPic_type_name() {
		return pic_type_name;
	}

	public void setPic_type_name(String pic_type_name) {
		this.pic_type_name = pic_type_name;
	}

	public String getPic_type_creatDate() {
		return pic_type_creatDate;
	}

	public void setPic_type_creatDate(String pic_type_creatDate) {
		this.pic_type_creatDate = pic_type_creatDate;
	}

	public String getPic_Type_UpdataDate() {
		return Pic_Type_UpdataDate;
	}

	public void setPic_Type_UpdataDate(String pic_Type_UpdataDate) {
		Pic_Type_UpdataDate = pic_Type_UpdataDate;
	}

	/**
	 * Arguments map to fields in declaration order, with the pic_type_class argument stored in
	 * pic_type_classuid.
	 */
	public AlbumBean(String pic_type_uid, String pic_type_memberUid,
			String pic_type_name, String pic_type_creatDate,
			String pic_Type_UpdataDate, String pic_Type_path,
			String status_ImgPath,String pic_type_class,String pic_count) {
		super();
		this.pic_type_uid = pic_type_uid;
		this.pic_type_memberUid = pic_type_memberUid;
		this.pic_type_name = pic_type_name;
		this.pic_type_creatDate = pic_type_creatDate;
		this.Pic_Type_UpdataDate = pic_Type_UpdataDate;
		this.pic_Type_path = pic_Type_path;
		this.status_ImgPath = status_ImgPath;
		this.pic_type_classuid=pic_type_class;
		this.pic_count=pic_count;
	}

	public AlbumBean() {
		super();
	}
	
}
