/*
 * Read-only snapshot of the account: the constructor sets all fifteen fields once and the class
 * offers only getters, so a changed profile needs a new UserEntity.
 */
package com.tx.tongxun.entity;

/**
 * The logged-in account. All fields are Strings as the server and the local user table hold them;
 * roleName is "student" (a parent's account), "teacher" or "company".
 */
public class UserEntity {
	/**
	 * sex is a String here, unlike the int code ContactEntity uses, so it has to be compared as
	 * text.
	 */
	private String sex;
	private String userID;
	private String userName;// 登录名
	private String userEmail;
	private String userCreateTime;
	private String userPhone;
	private String userPwd;
	private String roleName;
	private String companyMemberUid;
	private String classUid;
	private String className;
	private String realName;
	private String memberHeadPath;
	private String companyName;
	private String cardStatus;// 考勤卡状态，数字字符串

	/**
	 * The fifteen parameters are all Strings in the same order as the fields, so the compiler
	 * cannot catch two swapped arguments; callers must keep this order exactly, and any of them
	 * may be null because nothing here checks them.
	 */
	public UserEntity(String sex, String userID, String userName,
			String userEmail, String userCreateTime, String userPhone,
			String userPwd, String roleName, String companyMemberUid,
			String classUid, String className, String realName,
			String memberHeadPath, String companyName, String cardStatus) {
		super();
		this.sex = sex;
		this.userID = userID;
		this.userName = userName;
		this.userEmail = userEmail;
		this.userCreateTime = userCreateTime;
		this.userPhone = userPhone;
		this.userPwd = userPwd;
		this.roleName = roleName;
		this.companyMemberUid = companyMemberUid;
		this.classUid = classUid;
		this.className = className;
		this.realName = realName;
		this.memberHeadPath = memberHeadPath;
		this.companyName = companyName;
		this.cardStatus = cardStatus;
	}

	public String getSex() {
		return sex;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getUserCreateTime() {
		return userCreateTime;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getUserPwd() {
		return userPwd;
	}

	/**
	 * Returns the raw role text; compare it with equals against the values named in the class
	 * comment, not with ==.
	 */
	public String getRoleName() {
		return roleName;
	}

	public String getCompanyMemberUid() {
		return companyMemberUid;
	}

	public String getClassUid() {
		return classUid;
	}

	public String getClassName() {
		return className;
	}

	public String getRealName() {
		return realName;
	}

	public String getMemberHeadPath() {
		return memberHeadPath;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCardStatus() {
		return cardStatus;
	}

}
