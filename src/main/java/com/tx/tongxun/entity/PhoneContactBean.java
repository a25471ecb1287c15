/*
 * Holds one phone-book entry that is built empty and then filled field by field through its
 * setters. Every field stays at its Java default (null, 0 or false) until it is set, and
 * afterwards the list screens change only the two flags.
 */
package com.tx.tongxun.entity;

/**
 * A contact of the phone book. pinyinsuoxie holds the initials of the name's pinyin, used for
 * searching; isInvite marks a number that already has an account.
 */
public class PhoneContactBean {
	private String displayName;
	private String phoneNum;
	private String sortKey;
	private String pinyinsuoxie;// 拼音缩写
	/**
	 * A plain int, so an unset id reads as 0 rather than null.
	 */
	private int contactId;
	/**
	 * A boxed Long rather than long, so a contact without a photo can be held as null; callers
	 * that unbox it must check for that first.
	 */
	private Long photoId;
	private String lookUpKey;
	private boolean isChecked;
	private boolean isInvite;

	public PhoneContactBean() {
		super();
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getpinyinsuoxie() {
		return pinyinsuoxie;
	}

	public void setpinyinsuoxie(String pinyinsuoxie) {
		this.pinyinsuoxie = pinyinsuoxie;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public Long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public void setLookUpKey(String lookUpKey) {
		this.lookUpKey = lookUpKey;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean getIsInvite() {
		return isInvite;
	}

	public void setIsInvite(boolean isInvite) {
		this.isInvite = isInvite;
	}

}
