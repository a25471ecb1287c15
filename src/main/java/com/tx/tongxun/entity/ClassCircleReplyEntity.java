package com.tx.tongxun.entity;

/**
 * One reply under a class-space post. reply_name is the name of the person replied to; it is
 * empty for a reply to the post itself.
 */
public class ClassCircleReplyEntity {
	private String name;
	private String replyId;
	private String content;
	private String userId;
	private String replyReplyUid;
	private String reply_name;

	public ClassCircleReplyEntity(String name, String replyId, String content,
			String userId, String replyReplyUid, String reply_name) {
		super();
		this.name = name;
		this.replyId = replyId;
		this.content = content;
		this.userId = userId;
		this.replyReplyUid = replyReplyUid;
		this.reply_name = reply_name;
	}

	public String getName() {
		return name;
	}

	public String getReplyId() {
		return replyId;
	}

	public String getContent() {
		return content;
	}

	public String getUserId() {
		return userId;
	}

	public String getReply_name() {
		return reply_name;
	}

}
