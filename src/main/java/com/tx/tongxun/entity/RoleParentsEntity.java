/*
 * Pairs a foster role name with its uid, both text, built either empty or with both values at
 * once.
 */
package com.tx.tongxun.entity;

public class RoleParentsEntity {
	private String Foster_Role_Name;
	private String Foster_Role_Uid;

	public RoleParentsEntity() {
		super();
	}

	/**
	 * Name comes first and uid second; both are String, so a swap compiles silently.
	 */
	public RoleParentsEntity(String foster_Role_Name, String foster_Role_Uid) {
		super();
		Foster_Role_Name = foster_Role_Name;
		Foster_Role_Uid = foster_Role_Uid;
	}

	public String getFoster_Role_Name() {
		return Foster_Role_Name;
	}

	public void setFoster_Role_Name(String foster_Role_Name) {
		Foster_Role_Name = foster_Role_Name;
	}

	public String getFoster_Role_Uid() {
		return Foster_Role_Uid;
	}

	public void setFoster_Role_Uid(String foster_Role_Uid) {
		Foster_Role_Uid = foster_Role_Uid;
	}

}
