package com.tx.tongxun.entity;

import com.tx.tongxun.view.SlideView;

/**
 * A chat contact (teacher, parent or friend). teacherId holds the contact's member uid whatever
 * the role.
 */
public class ContactEntity {
	private String loginName;
	private String realName;
	private String teacherId;
	private String headPath;
	private String phone;
	private int status;// 1 离线（TeacherAdapter），0 在线
	private int sex;// 1 男，2 女
	/**
	 * The row view last bound to this contact in a sliding-delete list; set by the adapter.
	 */
	public SlideView slideView;

	public ContactEntity(String loginName, String realName, String teacherId,
			String headPath, String phone, int status, int sex) {
		super();
		this.loginName = loginName;
		this.realName = realName;
		this.teacherId = teacherId;
		this.headPath = headPath;
		this.phone = phone;
		this.status = status;
		this.sex = sex;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getRealName() {
		return realName;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public String getHeadPath() {
		return headPath;
	}

	public String getPhone() {
		return phone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSex() {
		return sex;
	}

}
