package com.tx.tongxun.entity;

/**
 * 考勤实体类
 * 
 */
public class WorkInfoEntity {
	/**
	 * CardStatus is a free string; nothing here restricts it to the three status labels below.
	 */
	private String CardStatus;
	private String Message_MemberUid;
	private String timeDate;

	/**
	 * These labels are public but not final, so an assignment anywhere changes the value every
	 * reader sees.
	 */
	public static String status_late = "迟到";
	public static String status_nor = "正常";
	public static String status_leave_early = "早退";

	/**
	 * This is the only constructor, so every instance gets all three values at creation, though
	 * null is accepted.
	 */
	public WorkInfoEntity(String cardStatus, String message_MemberUid,
			String timeDate) {
		super();
		CardStatus = cardStatus;
		Message_MemberUid = message_MemberUid;
		this.timeDate = timeDate;
	}

	/**
	 * @return the cardStatus
	 */
	public String getCardStatus() {
		return CardStatus;
	}

	/**
	 * @param cardStatus
	 *            the cardStatus to set
	 */
	public void setCardStatus(String cardStatus) {
		CardStatus = cardStatus;
	}

	/**
	 * @return the message_MemberUid
	 */
	public String getMessage_MemberUid() {
		return Message_MemberUid;
	}

	/**
	 * @param message_MemberUid
	 *            the message_MemberUid to set
	 */
	public void setMessage_MemberUid(String message_MemberUid) {
		Message_MemberUid = message_MemberUid;
	}

	/**
	 * @return the timeDate
	 */
	public String getTimeDate() {
		return timeDate;
	}

	/**
	 * @param timeDate
	 *            the timeDate to set
	 */
	public void setTimeDate(String timeDate) {
		this.timeDate = timeDate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "WorkInfoEntity [CardStatus=" + CardStatus
				+ ", Message_MemberUid=" + Message_MemberUid + ", timeDate="
				+ timeDate + "]";
	}

}
