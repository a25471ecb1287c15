package com.tx.tongxun.entity;

import java.util.List;
import java.util.Map;

/**
 * A child's morning check of one day, as the parent sees it. Each map of list holds the keys
 * "Status", "content" and "title"; list stays null when there are no check items.
 */
public class MorningCheckInfoEntity {
	private String enterDate;// 入园时间
	private String outDate;// 离园时间
	private String healthStatus;
	private String remark;
	private List<Map<String, String>> list;

	public MorningCheckInfoEntity() {
		super();
	}

	public String getEnterDate() {
		return enterDate;
	}

	public void setEnterDate(String enterDate) {
		this.enterDate = enterDate;
	}

	public String getOutDate() {
		return outDate;
	}

	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}

	public String getHealthStatus() {
		return healthStatus;
	}

	public void setHealthStatus(String healthStatus) {
		this.healthStatus = healthStatus;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<Map<String, String>> getList() {
		return list;
	}

	public void setList(List<Map<String, String>> list) {
		this.list = list;
	}

}
