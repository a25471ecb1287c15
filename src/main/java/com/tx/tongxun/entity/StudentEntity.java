/*
 * Holds one student's class name, name, uid and member uid, together with the member's MemberMp
 * value and real name, plus an isCheck flag. It is Serializable with a fixed serialVersionUID of
 * 1, and can be built empty or with all seven values.
 */
package com.tx.tongxun.entity;

import java.io.Serializable;

public class StudentEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Class_Name;
	private String Student_Name;
	private String Student_Uid;
	private String Student_MemberUid;
	private String Member_Mp;
	private String Member_Real_Name;
	/**
	 * Under JavaBeans naming, the accessors isCheck/setCheck expose this as the property "check".
	 * An instance from the no-argument constructor starts with it false.
	 */
	private boolean isCheck;

	public String getClass_Name() {
		return Class_Name;
	}

	public void setClass_Name(String class_Name) {
		Class_Name = class_Name;
	}

	public String getStudent_Name() {
		return Student_Name;
	}

	public void setStudent_Name(String student_Name) {
		Student_Name = student_Name;
	}

	public String getStudent_Uid() {
		return Student_Uid;
	}

	public void setStudent_Uid(String student_Uid) {
		Student_Uid = student_Uid;
	}

	public String getStudent_MemberUid() {
		return Student_MemberUid;
	}

	public void setStudent_MemberUid(String student_MemberUid) {
		Student_MemberUid = student_MemberUid;
	}

	public String getMember_Mp() {
		return Member_Mp;
	}

	public void setMember_Mp(String member_Mp) {
		Member_Mp = member_Mp;
	}

	public String getMember_Real_Name() {
		return Member_Real_Name;
	}

	public void setMember_Real_Name(String member_Real_Name) {
		Member_Real_Name = member_Real_Name;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	/**
	 * The first six String arguments follow the field order and isCheck comes last; any two of the
	 * Strings can be swapped without a compile error.
	 */
	public StudentEntity(String class_Name, String student_Name,
			String student_Uid, String student_MemberUid, String member_Mp,
			String member_Real_Name,boolean isCheck) {
		super();
		Class_Name = class_Name;
		Student_Name = student_Name;
		Student_Uid = student_Uid;
		Student_MemberUid = student_MemberUid;
		Member_Mp = member_Mp;
		Member_Real_Name = member_Real_Name;
		this.isCheck=isCheck;
	}

	public StudentEntity() {
		super();
	}

}
