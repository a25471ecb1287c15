/*
 * Holds one parent contact detail record: account fields, contact data, student name, sex and
 * birthday, class name, image paths and an int client status. The only constructor takes all
 * seventeen values, so every instance is fully built up front, though setters can change any field
 * later. All fields except Member_Client_Status are strings with no parsing or validation, and
 * toString prints every field.
 */
package com.tx.tongxun.entity;

public class ContactParentDetailEntity {
	private String Member_Uid;
	private String StudentInComeDate; //入园时间
	private String companyName;//工作单位
	private String Member_Mp; //家长手机号
	private String Member_CreatDate;
	private String FamilyImgPath; // 全家福路径
	private String Member_Login_Name;
	private String Member_Email;//家长邮箱
	private String Student_Sex;
	private String Student_Name;
	private String Member_ClientId;
	private String MemberHeadImgPath; //家长头像
	private String realName; // 家长姓名
	private String className; 
	private String Member_Code;
	/**
	 * Kept as text, so age or date comparisons need parsing by the caller.
	 */
	private String Brithday; //幼儿出生日期
	/**
	 * The only primitive field: it cannot be null, and callers read it with an int comparison
	 * rather than equals.
	 */
	private int Member_Client_Status;
	
	/**
	 * Seventeen positional arguments, sixteen of them String, so the compiler cannot catch two
	 * swapped strings; keep calls in step with this order: uid, in-come date, company, phone,
	 * creation date, family image, login name, email, student sex, student name, client id, head
	 * image, real name, class name, code, birthday, status.
	 */
	public ContactParentDetailEntity(String member_Uid,
			String studentInComeDate, String companyName, String member_Mp,
			String member_CreatDate, String familyImgPath,
			String member_Login_Name, String member_Email, String student_Sex,
			String student_Name, String member_ClientId,
			String memberHeadImgPath, String realName, String className,
			String member_Code, String brithday, int member_Client_Status) {
		super();
		// Capitalized fields are assigned without this because their lowercase-first parameters do
		// not shadow them; companyName, realName and className share their parameter names and so
		// need this.
		Member_Uid = member_Uid;
		StudentInComeDate = studentInComeDate;
		this.companyName = companyName;
		Member_Mp = member_Mp;
		Member_CreatDate = member_CreatDate;
		FamilyImgPath = familyImgPath;
		Member_Login_Name = member_Login_Name;
		Member_Email = member_Email;
		Student_Sex = student_Sex;
		Student_Name = student_Name;
		Member_ClientId = member_ClientId;
		MemberHeadImgPath = memberHeadImgPath;
		this.realName = realName;
		this.className = className;
		Member_Code = member_Code;
		Brithday = brithday;
		Member_Client_Status = member_Client_Status;
	}
	public String getMember_Uid() {
		return Member_Uid;
	}
	public void setMember_Uid(String member_Uid) {
		Member_Uid = member_Uid;
	}
	public String getStudentInComeDate() {
		return StudentInComeDate;
	}
	public void setStudentInComeDate(String studentInComeDate) {
		StudentInComeDate = studentInComeDate;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getMember_Mp() {
		return Member_Mp;
	}
	public void setMember_Mp(String member_Mp) {
		Member_Mp = member_Mp;
	}
	public String getMember_CreatDate() {
		return Member_CreatDate;
	}
	public void setMember_CreatDate(String member_CreatDate) {
		Member_CreatDate = member_CreatDate;
	}
	public String getFamilyImgPath() {
		return FamilyImgPath;
	}
	public void setFamilyImgPath(String familyImgPath) {
		FamilyImgPath = familyImgPath;
	}
	public String getMember_Login_Name() {
		return Member_Login_Name;
	}
	public void setMember_Login_Name(String member_Login_Name) {
		Member_Login_Name = member_Login_Name;
	}
	public String getMember_Email() {
		return Member_Email;
	}
	public void setMember_Email(String member_Email) {
		Member_Email = member_Email;
	}
	public String getStudent_Sex() {
		return Student_Sex;
	}
	public void setStudent_Sex(String student_Sex) {
		Student_Sex = student_Sex;
	}
	public String getStudent_Name() {
		return Student_Name;
	}
	public void setStudent_Name(String student_Name) {
		Student_Name = student_Name;
	}
	public String getMember_ClientId() {
		return Member_ClientId;
	}
	public void setMember_ClientId(String member_ClientId) {
		Member_ClientId = member_ClientId;
	}
	public String getMemberHeadImgPath() {
		return MemberHeadImgPath;
	}
	public void setMemberHeadImgPath(String memberHeadImgPath) {
		MemberHeadImgPath = memberHeadImgPath;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getMember_Code() {
		return Member_Code;
	}
	public void setMember_Code(String member_Code) {
		Member_Code = member_Code;
	}
	public String getBrithday() {
		return Brithday;
	}
	public void setBrithday(String brithday) {
		Brithday = brithday;
	}
	public int getMember_Client_Status() {
		return Member_Client_Status;
	}
	public void setMember_Client_Status(int member_Client_Status) {
		Member_Client_Status = member_Client_Status;
	}
	
	/**
	 * The string includes personal data such as phone number and email, so anything that logs it
	 * records them too.
	 */
	@Override
	public String toString() {
		return "ContactParentDetailEntity [Member_Uid=" + Member_Uid
				+ ", StudentInComeDate=" + StudentInComeDate + ", companyName="
				+ companyName + ", Member_Mp=" + Member_Mp
				+ ", Member_CreatDate=" + Member_CreatDate + ", FamilyImgPath="
				+ FamilyImgPath + ", Member_Login_Name=" + Member_Login_Name
				+ ", Member_Email=" + Member_Email + ", Student_Sex="
				+ Student_Sex + ", Student_Name=" + Student_Name
				+ ", Member_ClientId=" + Member_ClientId
				+ ", MemberHeadImgPath=" + MemberHeadImgPath + ", realName="
				+ realName + ", className=" + className + ", Member_Code="
				+ Member_Code + ", Brithday=" + Brithday
				+ ", Member_Client_Status=" + Member_Client_Status + "]";
	}
	
	
	
}
