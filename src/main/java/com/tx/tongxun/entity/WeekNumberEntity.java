package com.tx.tongxun.entity;

import java.io.Serializable;

/**
 * 周列表
 * 
 */
public class WeekNumberEntity implements Serializable{
	// 周别
	private String weekNumber;
	// 该周开始时间
	private String weekStartTime;
	// 该周结束时间
	private String weekEndTime;
	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or
	 * changing a member makes previously serialized instances fail to read.
	 */
	private String weekUid;

	/**
	 * @return the weekNumber
	 */
	public String getWeekNumber() {
		return weekNumber;
	}

	/**
	 * @param weekNumber
	 *            the weekNumber to set
	 */
	public void setWeekNumber(String weekNumber) {
		this.weekNumber = weekNumber;
	}

	/**
	 * @return the weekStartTime
	 */
	public String getWeekStartTime() {
		return weekStartTime;
	}

	/**
	 * @param weekStartTime
	 *            the weekStartTime to set
	 */
	public void setWeekStartTime(String weekStartTime) {
		this.weekStartTime = weekStartTime;
	}

	/**
	 * @return the weekEndTime
	 */
	public String getWeekEndTime() {
		return weekEndTime;
	}

	/**
	 * @param weekEndTime
	 *            the weekEndTime to set
	 */
	public void setWeekEndTime(String weekEndTime) {
		this.weekEndTime = weekEndTime;
	}

	/**
	 * @return the weekUid
	 */
	public String getWeekUid() {
		return weekUid;
	}

	/**
	 * @param weekUid
	 *            the weekUid to set
	 */
	public void setWeekUid(String weekUid) {
		this.weekUid = weekUid;
	}

	/**
	 * @param weekNumber
	 * @param weekStartTime
	 * @param weekEndTime
	 * @param weekUid
	 */
	public WeekNumberEntity(String weekNumber, String weekStartTime,
			String weekEndTime, String weekUid) {
		// Start and end times are kept as given; nothing checks that start comes before end.
		super();
		this.weekNumber = weekNumber;
		this.weekStartTime = weekStartTime;
		this.weekEndTime = weekEndTime;
		this.weekUid = weekUid;
	}

	/**
	 * Leaves all four fields null.
	 */
	public WeekNumberEntity() {
		super();
	}

}
