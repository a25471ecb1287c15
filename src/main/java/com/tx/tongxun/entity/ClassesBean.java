package com.tx.tongxun.entity;

import java.io.Serializable;

/**
 * One class of the school. Serializable because it is passed between screens in an Intent, alone
 * or in a list.
 */
public class ClassesBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String class_uid;
	private String class_name;
	private boolean isCheck;// 多选时是否被选中

	public ClassesBean(String class_uid, String class_name) {
		super();
		this.class_uid = class_uid;
		this.class_name = class_name;
	}

	public String getClass_uid() {
		return class_uid;
	}

	public String getClass_name() {
		return class_name;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

}
