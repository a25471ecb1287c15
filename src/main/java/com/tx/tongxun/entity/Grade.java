/*
 * Groups a grade id and name with a list of ClassesBean objects, plus an isCheck flag that neither
 * constructor sets and which therefore starts false.
 */
package com.tx.tongxun.entity;

import java.util.List;

public class Grade{

	private boolean isCheck;
	private String gradeId;
	private String gradeName;
	private List<ClassesBean> classList;
	
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	/**
	 * Stores the given list reference as is, so later changes the caller makes to that list show
	 * up here; a null list stays null.
	 */
	public Grade(String gradeId, String gradeName, List<ClassesBean> classList) {
		super();
		this.gradeId = gradeId;
		this.gradeName = gradeName;
		this.classList = classList;
	}
	public String getGradeId() {
		return gradeId;
	}
	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}
	public String getGradeName() {
		return gradeName;
	}
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
	public List<ClassesBean> getClassList() {
		return classList;
	}
	public void setClassList(List<ClassesBean> classList) {
		this.classList = classList;
	}
	public Grade() {
		super();
	}
	
	
	
	
}
