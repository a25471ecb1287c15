package com.tx.tongxun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One growth-record entry. Serializable because it is handed to the detail and edit screens in
 * an Intent; imgPath must then be a serializable list (the callers use ArrayList).
 */
public class DiaryEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String textContent;
	private String time;// "yyyy-MM-dd HH:mm:ss"
	private List<String> imgPath;

	public DiaryEntity(String id, String textContent, String time,
			List<String> imgPath) {
		super();
		this.id = id;
		this.textContent = textContent;
		this.time = time;
		this.imgPath = imgPath;
	}

	public String getId() {
		return id;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getTime() {
		return time;
	}

	public List<String> getImgPath() {
		return imgPath;
	}

	public void setImgPath(List<String> imgPath) {
		this.imgPath = imgPath;
	}

}
