/*
 * Holds one growth measurement, height and weight with the member uid and creation date, as four
 * strings set by the four-argument constructor or by setters.
 */
package com.tx.tongxun.entity;

public class GrowthReportEntity {
	
	/**
	 * 身高
	 */
	private String Grow_Height;
	/**
	 * 体重
	 */
	private String Grow_Weight;
	/**
	 * 与guid对应的mid
	 */
	private String Grow_MemberUid;
	/**
	 * 创建时间
	 */
	private String Grow_CreatDate;

	public GrowthReportEntity() {
		super();
	}

	/**
	 * Arguments follow field order height, weight, member uid, creation date; height and weight
	 * stay text, so numeric parsing and units are left to callers.
	 */
	public GrowthReportEntity(String grow_Height, String grow_Weight,
			String grow_MemberUid, String grow_CreatDate) {
		super();
		Grow_Height = grow_Height;
		Grow_Weight = grow_Weight;
		Grow_MemberUid = grow_MemberUid;
		Grow_CreatDate = grow_CreatDate;
	}
	public String getGrow_Height() {
		return Grow_Height;
	}
	public void setGrow_Height(String grow_Height) {
		Grow_Height = grow_Height;
	}
	public String getGrow_Weight() {
		return Grow_Weight;
	}
	public void setGrow_Weight(String grow_Weight) {
		Grow_Weight = grow_Weight;
	}
	public String getGrow_MemberUid() {
		return Grow_MemberUid;
	}
	public void setGrow_MemberUid(String grow_MemberUid) {
		Grow_MemberUid = grow_MemberUid;
	}
	public String getGrow_CreatDate() {
		return Grow_CreatDate;
	}
	public void setGrow_CreatDate(String grow_CreatDate) {
		Grow_CreatDate = grow_CreatDate;
	}
	
	
	
}
