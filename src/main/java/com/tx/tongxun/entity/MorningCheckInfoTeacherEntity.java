package com.tx.tongxun.entity;

import java.util.List;
import java.util.Map;

/**
 * One student's morning check of one day, as the teacher sees it. statusRemind is true when the
 * child is on medicine ("服药中" with a reminder). Each map of list holds "Status", "content" and
 * "title"; list stays null when there are no check items.
 */
public class MorningCheckInfoTeacherEntity {
	private String stuName;
	private String healthStatus;
	private String studentMemberUid;
	private boolean statusRemind;
	private List<Map<String, String>> list;

	public MorningCheckInfoTeacherEntity() {
		super();
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getHealthStatus() {
		return healthStatus;
	}

	public void setHealthStatus(String healthStatus) {
		this.healthStatus = healthStatus;
	}

	public String getStudentMemberUid() {
		return studentMemberUid;
	}

	public void setStudentMemberUid(String studentMemberUid) {
		this.studentMemberUid = studentMemberUid;
	}

	public boolean getStatusRemind() {
		return statusRemind;
	}

	public void setStatusRemind(boolean statusRemind) {
		this.statusRemind = statusRemind;
	}

	public List<Map<String, String>> getList() {
		return list;
	}

	public void setList(List<Map<String, String>> list) {
		this.list = list;
	}

}
