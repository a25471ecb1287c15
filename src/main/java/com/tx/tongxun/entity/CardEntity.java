/*
 * Holds one member's card data as five strings, with three public status constants that callers
 * can compare against memberStatus. There is no empty constructor, so every instance must be built
 * with all five values, though setters can change them afterwards.
 */
package com.tx.tongxun.entity;

public class CardEntity {
	
	/**
	 * memberStatus is a plain String, so nothing forces it to hold one of these three constants;
	 * compare with equals.
	 */
	public static final String status_in = "在园";
	public static final String status_leave = "出园";
	public static final String status_notIn = "未入园";
	
	private String memberSex;
	private String memberName;
	private String memberStatus;
	private String memberHeadImgUrl;
	private String memberUid;
	/**
	 * Lists all five fields for logging; null fields print as the word null.
	 */
	@Override
	public String toString() {
		return "CardEntity [memberSex=" + memberSex + ", memberName="
				+ memberName + ", memberStatus=" + memberStatus
				+ ", memberHeadImgUrl=" + memberHeadImgUrl + ", memberUid="
				+ memberUid + "]";
	}

	public CardEntity(String memberSex, String memberName, String memberStatus,
			String memberHeadImgUrl, String memberUid) {
		super();
		this.memberSex = memberSex;
		this.memberName = memberName;
		this.memberStatus = memberStatus;
		this.memberHeadImgUrl = memberHeadImgUrl;
		this.memberUid = memberUid;
	}

	public String getMemberSex() {
		return memberSex;
	}

	public void setMemberSex(String memberSex) {
		this.memberSex = memberSex;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
	}

	public String getMemberHeadImgUrl() {
		return memberHeadImgUrl;
	}

	public void setMemberHeadImgUrl(String memberHeadImgUrl) {
		this.memberHeadImgUrl = memberHeadImgUrl;
	}

	public String getMemberUid() {
		return memberUid;
	}

	public void setMemberUid(String memberUid) {
		this.memberUid = memberUid;
	}

}
