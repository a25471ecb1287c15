package com.tx.tongxun.entity;

/**
 * One image of the device gallery in the photo picker: its file:// url and whether it is checked.
 */
public class Model {
	private String url;
	private boolean isChecked;

	public Model(String url) {
		super();
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}
