/*
 * Holds one row of a teacher group listing as plain string fields: the logged-in user, the
 * teacher's identity, sex, description and creation time, and one member's account, real name,
 * login status, phone and client id. Fields are filled either by the twelve-argument constructor
 * or one at a time through the setters, and the getters return them unchanged. No method
 * validates, converts or derives a value. Instances can go through Java serialization, and the
 * fixed serialVersionUID keeps the stream id the same even when the field set changes.
 */
package com.tx.tongxun.entity;

import java.io.Serializable;

/** 
 * @ClassName:  TeacherGroupEntity 
 * @Description:群组表
 */
public class TeacherGroupEntity implements Serializable {

	/**  
	 * 序列化 
	 */  
	
	private static final long serialVersionUID = 1L;
	/**
	 * Teacher_MemberUid and T_MemberUid are separate fields: per their comments the first is the
	 * logged-in user's id and the second the teacher's id. Setting one never changes the other.
	 */
	private String Teacher_MemberUid;// 登入者ID
	private String Teacher_CreatDate;// 创建时间
	private String T_MemberUid;// 老师ID
	private String Teacher_Sex;//老师性别
	private String Teacher_Content;// 老师描述
	private String Teacher_Name;// 老师名字
	private String Teacher_Uid;
	private String Member_Login_Name;//成员帐号
	private String Member_Real_Name;//成员姓名
	private String Member_Client_Status;//成员登入状态
	private String Member_Mp;//成员电话
	/**
	 * Member_Client_Status is kept as a free string, so any comparison of login states is up to
	 * the caller.
	 */
	private String Member_ClientId;//成员ClientId
	
	
	
	
	public String getTeacher_MemberUid() {
		return Teacher_MemberUid;
	}
	/**
	 * Setters assign to the capitalised field without this., which works only because each
	 * parameter name starts lower-case. If a parameter were renamed to match its field exactly,
	 * the assignment would hit the parameter and the field would stay unchanged.
	 */
	public void setTeacher_MemberUid(String teacher_MemberUid) {
		Teacher_MemberUid = teacher_MemberUid;
	}
	public String getTeacher_CreatDate() {
		return Teacher_CreatDate;
	}
	public void setTeacher_CreatDate(String teacher_CreatDate) {
		Teacher_CreatDate = teacher_CreatDate;
	}
	public TeacherGroupEntity() {
	}
	/**
	 * Arguments come in the same order as the field declarations, all as strings. Nothing is
	 * checked, so any of them may be null.
	 */
	public TeacherGroupEntity(String teacher_MemberUid, String teacher_CreatDate, String t_MemberUid, String teacher_Sex,
			String teacher_Content, String teacher_Name, String teacher_Uid, String member_Login_Name,
			String member_Real_Name, String member_Client_Status, String member_Mp, String member_ClientId) {
		super();
		Teacher_MemberUid = teacher_MemberUid;
		Teacher_CreatDate = teacher_CreatDate;
		T_MemberUid = t_MemberUid;
		Teacher_Sex = teacher_Sex;
		Teacher_Content = teacher_Content;
		Teacher_Name = teacher_Name;
		Teacher_Uid = teacher_Uid;
		Member_Login_Name = member_Login_Name;
		Member_Real_Name = member_Real_Name;
		Member_Client_Status = member_Client_Status;
		Member_Mp = member_Mp;
		Member_ClientId = member_ClientId;
	}
	public String getT_MemberUid() {
		return T_MemberUid;
	}
	public void setT_MemberUid(String t_MemberUid) {
		T_MemberUid = t_MemberUid;
	}
	public String getTeacher_Sex() {
		return Teacher_Sex;
	}
	public void setTeacher_Sex(String teacher_Sex) {
		Teacher_Sex = teacher_Sex;
	}
	public String getTeacher_Content() {
		return Teacher_Content;
	}
	public void setTeacher_Content(String teacher_Content) {
		Teacher_Content = teacher_Content;
	}
	public String getTeacher_Name() {
		return Teacher_Name;
	}
	public void setTeacher_Name(String teacher_Name) {
		Teacher_Name = teacher_Name;
	}
	public String getTeacher_Uid() {
		return Teacher_Uid;
	}
	public void setTeacher_Uid(String teacher_Uid) {
		Teacher_Uid = teacher_Uid;
	}
	public String getMember_Login_Name() {
		return Member_Login_Name;
	}
	public void setMember_Login_Name(String member_Login_Name) {
		Member_Login_Name = member_Login_Name;
	}
	public String getMember_Real_Name() {
		return Member_Real_Name;
	}
	public void setMember_Real_Name(String member_Real_Name) {
		Member_Real_Name = member_Real_Name;
	}
	public String getMember_Client_Status() {
		return Member_Client_Status;
	}
	public void setMember_Client_Status(String member_Client_Status) {
		Member_Client_Status = member_Client_Status;
	}
	public String getMember_Mp() {
		return Member_Mp;
	}
	public void setMember_Mp(String member_Mp) {
		Member_Mp = member_Mp;
	}
	public String getMember_ClientId() {
		return Member_ClientId;
	}
	public void setMember_ClientId(String member_ClientId) {
		Member_ClientId = member_ClientId;
	}
	
	
	
	

}
