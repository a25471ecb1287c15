package com.tx.tongxun.entity;

/**
 * One attendance-card record. noon tells a morning card from an afternoon one; colorNum picks the
 * row colour and is set by the service.
 */
public class SignEntity {
	private String imgPath;
	private String date;
	private String content;
	private boolean noon;
	private int colorNum;

	public SignEntity(String imgPath, String date, String content, boolean noon) {
		super();
		this.imgPath = imgPath;
		this.date = date;
		this.content = content;
		this.noon = noon;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public boolean isNoon() {
		return noon;
	}

	public int getColorNum() {
		return colorNum;
	}

	public void setColorNum(int colorNum) {
		this.colorNum = colorNum;
	}

}
