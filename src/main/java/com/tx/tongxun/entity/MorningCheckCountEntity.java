/*
 * Carries three text values: a health status, a totality and a title. A no-argument constructor
 * creates it empty, and a full constructor sets all three at once.
 */
package com.tx.tongxun.entity;

public class MorningCheckCountEntity {

	private String Morningcheck_Health_Status;
	private String totality;
	private String title;
	public String getMorningcheck_Health_Status() {
		return Morningcheck_Health_Status;
	}
	public void setMorningcheck_Health_Status(String morningcheck_Health_Status) {
		// The field name starts with a capital letter, so the lower-case parameter name differs
		// and the assignment needs no this qualifier.
		Morningcheck_Health_Status = morningcheck_Health_Status;
	}
	public String getTotality() {
		return totality;
	}
	public void setTotality(String totality) {
		this.totality = totality;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public MorningCheckCountEntity(String morningcheck_Health_Status,
			String totality, String title) {
		super();
		Morningcheck_Health_Status = morningcheck_Health_Status;
		this.totality = totality;
		this.title = title;
	}
	public MorningCheckCountEntity() {
		super();
	}
	
}
