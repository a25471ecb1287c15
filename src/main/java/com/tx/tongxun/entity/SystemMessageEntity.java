/*
 * Holds one message record: sender and receiver uids, a creation date, the message uid, an int
 * type, a card value, an int status and the content. The int constants give type codes 0 to 2 and
 * status codes 1 and 2. getMessage_CreatDate returns the date with each T turned into a space,
 * while toString shows it raw.
 */
package com.tx.tongxun.entity;

public class SystemMessageEntity {
	/**
	 * Type codes start at 0, so an entity built with the empty constructor has Message_Type_Uid 0,
	 * the same value as type_friend_request.
	 */
	public static final int type_friend_request = 0;// 好友申请
	public static final int type_sys_message = 1;// 系统消息
	public static final int type_sys_class = 2;// 系统班级

	/**
	 * Status codes start at 1, so a default-constructed entity's Message_Status of 0 matches
	 * neither status_agree nor status_disagree.
	 */
	public static final int status_agree = 1;// 已添加
	public static final int status_disagree = 2;// 未添加
	/**
	 * 　　Message_MemberUid(消息发送人uid):<br>
	 * 　　Message_CreatDate(消息接收时间):<br>
	 * 　　Message_Uid (消息UID)<br>
	 * 　　Message_Type_Uid (消息类型，0朋友圈好友申请消息 ，1系统升级消息)<br>
	 * 　　Message_SendToMemberUid(消息接收人uid)<br>
	 * 　　Message_Card_Status(消息所要被添加人的名片Uid):<br>
	 * 　　Message_Status 2:申请未添加，1：已添加好友<br>
	 * 　Message_Content <br>
	 */
	private String Message_MemberUid;
	private String Message_CreatDate;
	private String Message_Uid;
	private int Message_Type_Uid;
	private String Message_SendToMemberUid;
	private String Message_Card_Status;
	private int Message_Status;
	private String Message_Content;

	@Override
	public String toString() {
		// Shows Message_CreatDate as stored, with its T, unlike the getter.
		return "SystemMessageEntity [Message_MemberUid=" + Message_MemberUid
				+ ", Message_CreatDate=" + Message_CreatDate + ", Message_Uid="
				+ Message_Uid + ", Message_Type_Uid=" + Message_Type_Uid
				+ ", Message_SendToMemberUid=" + Message_SendToMemberUid
				+ ", Message_Card_Status=" + Message_Card_Status
				+ ", Message_Status=" + Message_Status + ", Message_Content="
				+ Message_Content + "]";
	}

	public SystemMessageEntity() {
		super();
	}

	public String getMessage_MemberUid() {
		return Message_MemberUid;
	}

	public void setMessage_MemberUid(String message_MemberUid) {
		Message_MemberUid = message_MemberUid;
	}

	public String getMessage_CreatDate() {
		// The date must be set first, because a null field throws NullPointerException here. Every
		// capital T is replaced, so "12T08:30" becomes "12 08:30".
		return Message_CreatDate.replace("T", " ");
	}

	public void setMessage_CreatDate(String message_CreatDate) {
		Message_CreatDate = message_CreatDate;
	}

	public String getMessage_Uid() {
		return Message_Uid;
	}

	public void setMessage_Uid(String message_Uid) {
		Message_Uid = message_Uid;
	}

	public int getMessage_Type_Uid() {
		return Message_Type_Uid;
	}

	public void setMessage_Type_Uid(int message_Type_Uid) {
		Message_Type_Uid = message_Type_Uid;
	}

	public String getMessage_SendToMemberUid() {
		return Message_SendToMemberUid;
	}

	public void setMessage_SendToMemberUid(String message_SendToMemberUid) {
		Message_SendToMemberUid = message_SendToMemberUid;
	}

	public String getMessage_Card_Status() {
		return Message_Card_Status;
	}

	public void setMessage_Card_Status(String message_Card_Status) {
		Message_Card_Status = message_Card_Status;
	}

	public int getMessage_Status() {
		return Message_Status;
	}

	public void setMessage_Status(int message_Status) {
		Message_Status = message_Status;
	}

	public String getMessage_Content() {
		return Message_Content;
	}

	public void setMessage_Content(String message_Content) {
		Message_Content = message_Content;
	}

	/**
	 * Arguments follow the field order, with the type and status ints fourth and seventh. Passing
	 * a String in those positions fails to compile, but swapping two String arguments does not.
	 */
	public SystemMessageEntity(String message_MemberUid,
			String message_CreatDate, String message_Uid,
			int message_Type_Uid, String message_SendToMemberUid,
			String message_Card_Status, int message_Status,
			String message_Content) {
		super();
		Message_MemberUid = message_MemberUid;
		Message_CreatDate = message_CreatDate;
		Message_Uid = message_Uid;
		Message_Type_Uid = message_Type_Uid;
		Message_SendToMemberUid = message_SendToMemberUid;
		Message_Card_Status = message_Card_Status;
		Message_Status = message_Status;
		Message_Content = message_Content;
	}
}
