package com.tx.tongxun.entity;

import java.util.List;

/**
 * Exception (absence/illness) count of one class. count_s is the count as the server sends it;
 * list holds the per-type breakdown and may be null.
 */
public class ClassExceptoinEntity {
	private String classID;
	private String className;
	private String count_s;
	private List<Type> list;

	public ClassExceptoinEntity(String classID, String className,
			String count_s, List<Type> list) {
		super();
		this.classID = classID;
		this.className = className;
		this.count_s = count_s;
		this.list = list;
	}

	public String getClassID() {
		return classID;
	}

	public String getClassName() {
		return className;
	}

	public String getCount_s() {
		return count_s;
	}

	public List<Type> getList() {
		return list;
	}

}
