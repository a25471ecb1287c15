/*
 * Holds one Disease_ record together with a member real name and head image path, as eight strings
 * set by the eight-argument constructor or by setters after the empty constructor. Nothing is
 * parsed or validated, so status and creation date stay raw text and any field may be null.
 */
package com.tx.tongxun.entity;

public class ClassMessageEntity {
	private String Disease_Uid;
	private String Disease_MemberUid;
	private String Disease_Content1;
	private String Disease_Content2;
	/**
	 * Status as a string; no set of allowed values is enforced here, so callers must agree on the
	 * text.
	 */
	private String Disease_Status;
	private String Disease_CreatDate;
	private String MemberRealName;
	private String MemberHeadImgPath;

	/**
	 * Leaves every field null until setters run.
	 */
	public ClassMessageEntity() {
	}

	/**
	 * Parameters share the field names exactly, so each assignment needs this to reach the field;
	 * without it the parameter would be assigned to itself and the field would stay null.
	 */
	public ClassMessageEntity(String Disease_Uid, String Disease_MemberUid,
			String Disease_Content1, String Disease_Content2,
			String Disease_Status, String Disease_CreatDate,
			String MemberRealName, String MemberHeadImgPath) {
		this.Disease_Uid = Disease_Uid;
		this.Disease_MemberUid = Disease_MemberUid;
		this.Disease_Content1 = Disease_Content1;
		this.Disease_Content2 = Disease_Content2;
		this.Disease_Status = Disease_Status;
		this.Disease_CreatDate = Disease_CreatDate;
		this.MemberRealName = MemberRealName;
		this.MemberHeadImgPath = MemberHeadImgPath;
	}

	public String getDisease_Uid() {
		return Disease_Uid;
	}

	public void setDisease_Uid(String disease_Uid) {
		Disease_Uid = disease_Uid;
	}

	public String getDisease_MemberUid() {
		return Disease_MemberUid;
	}

	public void setDisease_MemberUid(String disease_MemberUid) {
		Disease_MemberUid = disease_MemberUid;
	}

	public String getDisease_Content1() {
		return Disease_Content1;
	}

	public void setDisease_Content1(String disease_Content1) {
		Disease_Content1 = disease_Content1;
	}

	public String getDisease_Content2() {
		return Disease_Content2;
	}

	public void setDisease_Content2(String disease_Content2) {
		Disease_Content2 = disease_Content2;
	}

	public String getDisease_Status() {
		return Disease_Status;
	}

	public void setDisease_Status(String disease_Status) {
		Disease_Status = disease_Status;
	}

	public String getDisease_CreatDate() {
		return Disease_CreatDate;
	}

	public void setDisease_CreatDate(String disease_CreatDate) {
		Disease_CreatDate = disease_CreatDate;
	}

	public String getMemberRealName() {
		return MemberRealName;
	}

	public void setMemberRealName(String memberRealName) {
		MemberRealName = memberRealName;
	}

	public String getMemberHeadImgPath() {
		return MemberHeadImgPath;
	}

	public void setMemberHeadImgPath(String memberHeadImgPath) {
		MemberHeadImgPath = memberHeadImgPath;
	}

}
