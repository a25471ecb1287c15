/*
 * Holds one picture's text fields: its uid, a path, a name, a mark, the pic_image_paht value and
 * imgOPath. It is Serializable with a fixed serialVersionUID.
 */
package com.tx.tongxun.entity;

import java.io.Serializable;

public class PictureBean implements Serializable {

	/**
	 * Changing this number makes earlier serialized PictureBean data unreadable with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -1492472645141156217L;
	private String pic_uid;
	private String pic_path;
	private String Pic_Name;
	private String Pic_Mark;
	private String pic_image_paht;
	private String imgOPath;

	public String getPic_uid() {
		return pic_uid;
	}

	public void setPic_uid(String pic_uid) {
		this.pic_uid = pic_uid;
	}

	public String getPic_path() {
		return pic_path;
	}

	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}

	public String getPic_Name() {
		return Pic_Name;
	}

	public void setPic_Name(String pic_Name) {
		Pic_Name = pic_Name;
	}

	public String getPic_Mark() {
		return Pic_Mark;
	}

	public void setPic_Mark(String pic_Mark) {
		Pic_Mark = pic_Mark;
	}

	/**
	 * The accessor names keep the field's spelling pic_image_paht, so any code or mapping that
	 * matches by name must use that exact spelling.
	 */
	public String getPic_image_paht() {
		return pic_image_paht;
	}

	public void setPic_image_paht(String pic_image_paht) {
		this.pic_image_paht = pic_image_paht;
	}

	public String getImgOPath() {
		return imgOPath;
	}

	public void setImgOPath(String imgOPath) {
		this.imgOPath = imgOPath;
	}

	/**
	 * All six arguments are String and go to the fields in declared order.
	 */
	public PictureBean(String pic_uid, String pic_path, String pic_Name,
			String pic_Mark, String pic_image_paht, String imgOPath) {
		super();
		this.pic_uid = pic_uid;
		this.pic_path = pic_path;
		Pic_Name = pic_Name;
		Pic_Mark = pic_Mark;
		this.pic_image_paht = pic_image_paht;
		this.imgOPath = imgOPath;
	}

	public PictureBean() {
		super();
	}

}
