/*
 * Holds one student's attendance record for an attendance list: head image, entry and exit times,
 * entry and exit photos, and real name. The two time getters reshape the stored text for display.
 * Every other getter, and toString, returns what was stored.
 */
package com.tx.tongxun.entity;

/**
 * 考勤学生列表中每个学生对应的考勤信息
 */
public class WorkInfoDetailEntity {
	private String MemberHeadImgPath;// 学生头像
	private String InTime;// 入校时间
	private String OutTime;// 离校时间
	private String InPicPath;// 进门拍照
	private String OutPicPath;// 出门拍照
	private String MemberRealName;// 学生名字

	public String getMemberHeadImgPath() {
		return MemberHeadImgPath;
	}

	public void setMemberHeadImgPath(String memberHeadImgPath) {
		MemberHeadImgPath = memberHeadImgPath;
	}

	/**
	 * Every T in the stored string becomes a space, so a value shaped like yyyy-MM-ddTHH:mm:ss
	 * reads back as yyyy-MM-dd HH:mm:ss. A null time is returned as null instead of throwing
	 * NullPointerException.
	 */
	public String getInTime() {
		return InTime == null ? InTime : InTime.replace("T", " ");
	}

	public void setInTime(String inTime) {
		InTime = inTime;
	}

	/**
	 * Applies the same T-to-space rewrite and null pass-through as getInTime.
	 */
	public String getOutTime() {
		return OutTime == null ? OutTime : OutTime.replace("T", " ");
	}

	public void setOutTime(String outTime) {
		OutTime = outTime;
	}

	public WorkInfoDetailEntity() {
		super();
	}

	public String getInPicPath() {
		return InPicPath;
	}

	public void setInPicPath(String inPicPath) {
		InPicPath = inPicPath;
	}

	public String getOutPicPath() {
		return OutPicPath;
	}

	public void setOutPicPath(String outPicPath) {
		OutPicPath = outPicPath;
	}

	public String getMemberRealName() {
		return MemberRealName;
	}

	public void setMemberRealName(String memberRealName) {
		MemberRealName = memberRealName;
	}

	/**
	 * @param memberHeadImgPath
	 * @param inTime
	 * @param outTime
	 * @param inPicPath
	 * @param outPicPath
	 * @param memberRealName
	 */
	public WorkInfoDetailEntity(String memberHeadImgPath, String inTime,
			String outTime, String inPicPath, String outPicPath,
			String memberRealName) {
		super();
		MemberHeadImgPath = memberHeadImgPath;
		InTime = inTime;
		OutTime = outTime;
		InPicPath = inPicPath;
		OutPicPath = outPicPath;
		MemberRealName = memberRealName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// toString reads the fields directly rather than the getters, so InTime and OutTime appear
		// here with their T still in place.
		return "WorkInfoDetailEntity [MemberHeadImgPath=" + MemberHeadImgPath
				+ ", InTime=" + InTime + ", OutTime=" + OutTime
				+ ", InPicPath=" + InPicPath + ", OutPicPath=" + OutPicPath
				+ ", MemberRealName=" + MemberRealName + "]";
	}

}
