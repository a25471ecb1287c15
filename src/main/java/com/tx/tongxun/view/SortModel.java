/*
 * Plain holder pairing one contact with its group letter; both fields stay null until their
 * setters run.
 */
package com.tx.tongxun.view;

import com.tx.tongxun.entity.ContactEntity;

/**
 * 按拼音首字母排序的通讯录项：一个联系人和它所在的字母分组（"A"～"Z"，其余为"#"）。
 */
public class SortModel {

	private ContactEntity contact;
	// 分组字母
	private String sortLetters;

	public ContactEntity getContact() {
		return contact;
	}

	public void setContact(ContactEntity contact) {
		this.contact = contact;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
