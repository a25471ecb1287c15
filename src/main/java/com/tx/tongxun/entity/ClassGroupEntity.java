/*
 * Holds one class group as uid, name, member count and member uid, plus the boolean flags isCheck
 * and isOpen. Count accessors come in two pairs over the same Class_Count field.
 */
package com.tx.tongxun.entity;

import java.io.Serializable;

public class ClassGroupEntity implements Serializable {
	/**
	 * Serialization id of 1; changing it breaks reading previously serialized instances.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starts at 0 under the empty constructor; getCount/setCount and getClass_Count/setClass_Count
	 * both read and write this one field.
	 */
	private int Class_Count = 0;       //班级里面的人数
	private String Class_Uid;
	private String Class_Name;
	private boolean isCheck;          //多选时判断是否被选中
	private boolean isOpen;				//点击出讯息员时判断是否打开
	
	private String Class_MemberUid;

	
	
	public ClassGroupEntity() {
		super();
	}
	
	
	
	/**
	 * The int count argument comes fifth, after the two flags and before the member uid, unlike
	 * the field order.
	 */
	public ClassGroupEntity(String class_Uid, String class_Name,
			boolean isCheck, boolean isOpen, int count,
			String class_MemberUid) {
		super();
		this.Class_Uid = class_Uid;
		this.Class_Name = class_Name;
		this.isCheck = isCheck;
		this.isOpen = isOpen;
		this.Class_Count = count;
		this.Class_MemberUid=class_MemberUid;
	}
	
	

	public String getClass_MemberUid() {
		return Class_MemberUid;
	}



	public void setClass_MemberUid(String class_MemberUid) {
		Class_MemberUid = class_MemberUid;
	}



	public int getClass_Count() {
		return Class_Count;
	}



	public void setClass_Count(int class_Count) {
		Class_Count = class_Count;
	}



	public int getCount() {
		return Class_Count;
	}
	public void setCount(int count) {
		this.Class_Count = count;
	}
	public String getClass_Uid() {
		return Class_Uid;
	}
	public void setClass_Uid(String class_Uid) {
		Class_Uid = class_Uid;
	}
	public String getClass_Name() {
		return Class_Name;
	}
	public void setClass_Name(String class_Name) {
		Class_Name = class_Name;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public boolean isOpen() {
		return isOpen;
	}
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	
	
	
	
}
