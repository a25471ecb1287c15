/*
 * Bundles six text values about a student and its member record: the student's name and member
 * uid, a head image URL, sex, the MemberMp value and a client status. It is Serializable with a
 * fixed serialVersionUID of 1.
 */
package com.tx.tongxun.entity;

import java.io.Serializable;

public class NoReadNoticeEntity implements Serializable {

	/**
	 * Kept fixed so saved instances still deserialize after edits; changing it makes older data
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String Student_Name;
	private String Student_MemberUid;
	private String MemberHeadImgUrl;
	private String MemberSex;
	private String MemberMp;
	private String MemberClientStatus;

	public NoReadNoticeEntity() {
		super();
	}

	/**
	 * Argument order follows the field order, and all six are String, so the compiler cannot catch
	 * two swapped arguments.
	 */
	public NoReadNoticeEntity(String student_Name, String student_MemberUid,
			String memberHeadImgUrl, String memberSex, String memberMp,
			String memberClientStatus) {
		super();
		Student_Name = student_Name;
		Student_MemberUid = student_MemberUid;
		MemberHeadImgUrl = memberHeadImgUrl;
		MemberSex = memberSex;
		MemberMp = memberMp;
		MemberClientStatus = memberClientStatus;
	}

	public String getMemberClientStatus() {
		return MemberClientStatus;
	}

	public void setMemberClientStatus(String memberClientStatus) {
		MemberClientStatus = memberClientStatus;
	}

	public String getStudent_Name() {
		return Student_Name;
	}

	public void setStudent_Name(String student_Name) {
		Student_Name = student_Name;
	}

	public String getStudent_MemberUid() {
		return Student_MemberUid;
	}

	public void setStudent_MemberUid(String student_MemberUid) {
		Student_MemberUid = student_MemberUid;
	}

	public String getMemberHeadImgUrl() {
		return MemberHeadImgUrl;
	}

	public void setMemberHeadImgUrl(String memberHeadImgUrl) {
		MemberHeadImgUrl = memberHeadImgUrl;
	}

	public String getMemberSex() {
		return MemberSex;
	}

	public void setMemberSex(String memberSex) {
		MemberSex = memberSex;
	}

	public String getMemberMp() {
		return MemberMp;
	}

	public void setMemberMp(String memberMp) {
		MemberMp = memberMp;
	}

}
