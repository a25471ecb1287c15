/*
 * Holds one counted entry for a morning check date and type name, with the count kept as the
 * string count_s, set by the three-argument constructor or by setters.
 */
package com.tx.tongxun.entity;

public class HistoryCountEntity {
	private String morningCheckDate;
	private String typeName;
	/**
	 * Count kept as text; summing needs parsing, with null or non-numeric values handled by the
	 * caller.
	 */
	private String count_s;
	
	public HistoryCountEntity() {
		super();
	}
	public HistoryCountEntity(String morningCheckDate, String typeName,
			String count_s) {
		super();
		this.morningCheckDate = morningCheckDate;
		this.typeName = typeName;
		this.count_s = count_s;
	}
	public String getMorningCheckDate() {
		return morningCheckDate;
	}
	public void setMorningCheckDate(String morningCheckDate) {
		this.morningCheckDate = morningCheckDate;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getCount_s() {
		return count_s;
	}
	public void setCount_s(String count_s) {
		this.count_s = count_s;
	}
	
}
