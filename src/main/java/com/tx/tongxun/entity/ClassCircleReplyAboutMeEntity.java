/*
 * Holds one reply entry as eleven string fields that pair the reply (its author, target, content
 * and date) with the post it answers (its content, author name and head image). Instances are
 * built all at once through the eleven-argument constructor or field by field after the empty
 * constructor, and nothing is validated, so any field may be null.
 */
package com.tx.tongxun.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure, and changing
 * fields or members can make previously serialized instances unreadable.
 */
public class ClassCircleReplyAboutMeEntity implements Serializable {
	private String name; // 回复人姓名
	private String replyId;// 回复Uid
	private String userId;// 回复人uid
	/**
	 * Capitalized field; the constructor and setter assign it without this because the parameter
	 * is named reply_Content and does not shadow it.
	 */
	private String Reply_Content;// 回复内容
	private String reply_replyUid;// 被回复人uid
	private String reply_name; // 被回复人姓名
	private String publishContent;// 发表内容
	private String publishMemberHeadImgUrl; //『动态』发表人头像路径
	private String replyMemberHeadImgUrl; //『回复』人头像路径
	/**
	 * Kept as text with no parsing here; any sorting or formatting by date is up to callers.
	 */
	private String createDate; //回复创建日期
	private String publishUserName; //『动态』发表人名字

	
	
	
	public String getName() {
		return name;
	}

	public String getPublishUserName() {
		return publishUserName;
	}

	public void setPublishUserName(String publishUserName) {
		this.publishUserName = publishUserName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReplyId() {
		return replyId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getReply_Content() {
		return Reply_Content;
	}

	public void setReply_Content(String reply_Content) {
		Reply_Content = reply_Content;
	}

	public String getReply_replyUid() {
		return reply_replyUid;
	}

	public void setReply_replyUid(String reply_replyUid) {
		this.reply_replyUid = reply_replyUid;
	}

	public String getReply_name() {
		return reply_name;
	}

	public void setReply_name(String reply_name) {
		this.reply_name = reply_name;
	}

	public String getPublishContent() {
		return publishContent;
	}

	public String getPublishMemberHeadImgUrl() {
		return publishMemberHeadImgUrl;
	}

	public String getReplyMemberHeadImgUrl() {
		return replyMemberHeadImgUrl;
	}

	/**
	 * Arguments follow field declaration order; since all eleven are String, swapped positions
	 * compile silently, so check order when calling.
	 */
	public ClassCircleReplyAboutMeEntity(String name, String replyId,
			String userId, String reply_Content, String reply_replyUid,
			String reply_name, String publishContent,
			String publishMemberHeadImgUrl, String replyMemberHeadImgUrl,
			String createDate, String publishUserName) {
		super();
		this.name = name;
		this.replyId = replyId;
		this.userId = userId;
		Reply_Content = reply_Content;
		this.reply_replyUid = reply_replyUid;
		this.reply_name = reply_name;
		this.publishContent = publishContent;
		this.publishMemberHeadImgUrl = publishMemberHeadImgUrl;
		this.replyMemberHeadImgUrl = replyMemberHeadImgUrl;
		this.createDate = createDate;
		this.publishUserName = publishUserName;
	}

	public void setPublishContent(String publishContent) {
		this.publishContent = publishContent;
	}

	public void setPublishMemberHeadImgUrl(String publishMemberHeadImgUrl) {
		this.publishMemberHeadImgUrl = publishMemberHeadImgUrl;
	}

	public void setReplyMemberHeadImgUrl(String replyMemberHeadImgUrl) {
		this.replyMemberHeadImgUrl = replyMemberHeadImgUrl;
	}

	public ClassCircleReplyAboutMeEntity() {
		super();
	}

	
}
