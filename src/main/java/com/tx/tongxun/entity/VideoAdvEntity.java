/*
 * Holds one video advertisement's id, title, play URL and image URL as strings. They are filled
 * through the four-argument constructor or the setters and returned as stored by the getters.
 */
package com.tx.tongxun.entity;

public class VideoAdvEntity {

	private String advUid;
	private String advTitle;
	private String advPlayUrl;
	private String advImgPicUrl;
	
	/**
	 * Arguments follow field order: id, title, play URL, then image URL. Because every parameter
	 * is a String, swapping the two URLs still compiles.
	 */
	public VideoAdvEntity(String advUid, String advTitle, String advPlayUrl,
			String advImgPicUrl) {
		super();
		this.advUid = advUid;
		this.advTitle = advTitle;
		this.advPlayUrl = advPlayUrl;
		this.advImgPicUrl = advImgPicUrl;
	}
	public VideoAdvEntity(){
		super();
	}
	public String getAdvUid() {
		return advUid;
	}

	public void setAdvUid(String advUid) {
		this.advUid = advUid;
	}

	public String getAdvTitle() {
		return advTitle;
	}

	public void setAdvTitle(String advTitle) {
		this.advTitle = advTitle;
	}

	public String getAdvPlayUrl() {
		return advPlayUrl;
	}

	public void setAdvPlayUrl(String advPlayUrl) {
		this.advPlayUrl = advPlayUrl;
	}

	public String getAdvImgPicUrl() {
		return advImgPicUrl;
	}

	public void setAdvImgPicUrl(String advImgPicUrl) {
		this.advImgPicUrl = advImgPicUrl;
	}
}
