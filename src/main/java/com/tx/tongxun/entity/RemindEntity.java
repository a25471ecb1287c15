package com.tx.tongxun.entity;

/**
 * A medicine reminder. The dates are kept raw as the server sends them (may be "null" or contain
 * a 'T').
 */
public class RemindEntity {
	private String id;
	private String userHeadImgPath;
	private String name;
	private String createDate;
	private String rcontent;
	private String startTime;
	private String endTime;

	public RemindEntity(String id, String userHeadImgPath, String name,
			String createDate, String rcontent, String startTime,
			String endTime) {
		super();
		this.id = id;
		this.userHeadImgPath = userHeadImgPath;
		this.name = name;
		this.createDate = createDate;
		this.rcontent = rcontent;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getUserHeadImgPath() {
		return userHeadImgPath;
	}

	public String getName() {
		return name;
	}

	public String getRcontent() {
		return rcontent;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

}
