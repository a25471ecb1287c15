package com.tx.tongxun.entity;

import java.io.Serializable;

/** 
 * @ClassName:  WorkInfoTlEntity 
 * @Description:考勤列表的班级
 */
public class WorkInfoTlEntity implements Serializable{
	/** 
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * serialVersionUID is fixed at 1L, so a renamed field reads back as its default from older
	 * serialized data instead of failing.
	 */
	private String Class_Uid;
	private String Class_Name;
	/**
	 * The three counts are set independently; nothing here keeps them non-negative or consistent
	 * with one another.
	 */
	private int NoInCount;// 未入校数量
	private int LeaveCount;// 离校数量
	private int ComeCount;// 已入校

	/**
	 * @return the class_Uid
	 */
	public String getClass_Uid() {
		return Class_Uid;
	}

	/**
	 * @param class_Uid
	 *            the class_Uid to set
	 */
	public void setClass_Uid(String class_Uid) {
		Class_Uid = class_Uid;
	}

	/**
	 * @return the class_Name
	 */
	public String getClass_Name() {
		return Class_Name;
	}

	/**
	 * @param class_Name
	 *            the class_Name to set
	 */
	public void setClass_Name(String class_Name) {
		Class_Name = class_Name;
	}

	/**
	 * @return the noInCount
	 */
	public int getNoInCount() {
		return NoInCount;
	}

	/**
	 * @param noInCount
	 *            the noInCount to set
	 */
	public void setNoInCount(int noInCount) {
		NoInCount = noInCount;
	}

	/**
	 * @return the leaveCount
	 */
	public int getLeaveCount() {
		return LeaveCount;
	}

	/**
	 * @param leaveCount
	 *            the leaveCount to set
	 */
	public void setLeaveCount(int leaveCount) {
		LeaveCount = leaveCount;
	}

	/**
	 * @return the comeCount
	 */
	public int getComeCount() {
		return ComeCount;
	}

	/**
	 * @param comeCount
	 *            the comeCount to set
	 */
	public void setComeCount(int comeCount) {
		ComeCount = comeCount;
	}

	/**
	 * @param class_Uid
	 * @param class_Name
	 * @param noInCount
	 * @param leaveCount
	 * @param comeCount
	 */
	public WorkInfoTlEntity(String class_Uid, String class_Name, int noInCount,
			int leaveCount, int comeCount) {
		// noInCount, leaveCount and comeCount are adjacent ints, so passing them in the wrong
		// order compiles silently.
		super();
		Class_Uid = class_Uid;
		Class_Name = class_Name;
		NoInCount = noInCount;
		LeaveCount = leaveCount;
		ComeCount = comeCount;
	}

	/**
	 * Leaves the counts at 0 and the strings null, so an unfilled instance looks like a class with
	 * nobody counted.
	 */
	public WorkInfoTlEntity() {
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "WorkInfoTlEntity [Class_Uid=" + Class_Uid + ", Class_Name="
				+ Class_Name + ", NoInCount=" + NoInCount + ", LeaveCount="
				+ LeaveCount + ", ComeCount=" + ComeCount + "]";
	}

}
