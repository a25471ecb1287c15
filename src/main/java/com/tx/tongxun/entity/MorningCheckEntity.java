/*
 * Holds four text values for one record (an id, a time, a morning check and a check-work value),
 * set one by one or all at once through the four-argument constructor.
 */
package com.tx.tongxun.entity;

public class MorningCheckEntity {
	private String id; 
	private String time;
	private String morningCheck;
	private String checkWork;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTime() {
		// Unlike MailEntity.getTime, this returns the stored text unchanged, with no T-to-space
		// rewrite.
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getMorningCheck() {
		return morningCheck;
	}
	public void setMorningCheck(String morningCheck) {
		this.morningCheck = morningCheck;
	}
	public String getCheckWork() {
		return checkWork;
	}
	public void setCheckWork(String checkWork) {
		this.checkWork = checkWork;
	}
	public MorningCheckEntity(String id, String time, String morningCheck,
			String checkWork) {
		super();
		this.id = id;
		this.time = time;
		this.morningCheck = morningCheck;
		this.checkWork = checkWork;
	}
	
	public MorningCheckEntity() {
		super();
	}
}
