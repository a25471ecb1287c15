/*
 * Describes one service entry: a title, an action, a web URL, an image given as a path or an int
 * id, an int userType, an int optionType and two boolean flags. Two groups of int constants at the
 * top list type codes.
 */
package com.tx.tongxun.entity;

public class ServiceEntity {
	/**
	 * These codes run 1 to 7 as plain values, not bit flags. user_P | user_T is 3, which equals
	 * user_L rather than user_PT (4), so combined kinds must be compared with ==, not masked.
	 */
	public static final int user_P = 1;// 家长
	public static final int user_T = 2;// 老师
	public static final int user_L = 3;// 登录用户
	public static final int user_PT = 4;
	public static final int user_PL = 5;
	public static final int user_TL = 6;
	public static final int user_PTL = 7;

	/**
	 * option_app (1) and option_web (2) are the only option codes declared; any other int stored
	 * in optionType matches neither.
	 */
	public static final int option_app = 1;// app
	public static final int option_web = 2;
	private String title;
	private String action;
	private String webUrl;
	private String imgPath;
	private int imgId;
	private int userType;
	private int optionType;
	private boolean isEnable, isFirstAdd;// 父亲是否禁用，是否是第一次进入

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public boolean isFirstAdd() {
		return isFirstAdd;
	}

	public void setFirstAdd(boolean isFirstAdd) {
		this.isFirstAdd = isFirstAdd;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getOptionType() {
		return optionType;
	}

	public void setOptionType(int optionType) {
		this.optionType = optionType;
	}

	/**
	 * imgPath is the last argument even though it is declared first among the image fields, and
	 * the two booleans come in the order isEnable, then isFirstAdd.
	 */
	public ServiceEntity(String title, String action, String webUrl, int imgId,
			int userType, int optionType, boolean isEnable, boolean isFirstAdd,
			String imgPath) {
		super();
		this.title = title;
		this.action = action;
		this.webUrl = webUrl;
		this.imgId = imgId;
		this.userType = userType;
		this.optionType = optionType;
		this.isEnable = isEnable;
		this.isFirstAdd = isFirstAdd;
		this.imgPath = imgPath;
	}

	public ServiceEntity() {
		super();
	}

	@Override
	public String toString() {
		// Prints only title and isEnable, so the other fields do not show in logs.
		return "ServiceEntity [title=" + title + ",isEnable=" + isEnable + "]";
	}

}
