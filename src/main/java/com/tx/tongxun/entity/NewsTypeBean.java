package com.tx.tongxun.entity;

/**
 * A news category: its display name and uid.
 */
public class NewsTypeBean {
	private String name;
	private String id;

	public NewsTypeBean(String name, String id) {
		super();
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

}
