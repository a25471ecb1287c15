/*
 * Read-only holder of one found member: the constructor sets id, name and head-image path once,
 * and afterwards they are only read through getters.
 */
package com.tx.tongxun.entity;

/**
 * One member found by a search.
 */
public class SearchEntity {
	private String id;
	private String name;
	private String headPath;

	public SearchEntity(String id, String name, String headPath) {
		super();
		this.id = id;
		this.name = name;
		this.headPath = headPath;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHeadPath() {
		return headPath;
	}

}
