package com.tx.tongxun.entity;

import java.util.List;

/**
 * The class part of the contacts-group reply, parsed by Gson from {message:[…]}. Gson fills
 * message with an ArrayList, which callers add to.
 */
public class ClassGroupEntityResult {
	private List<ClassGroupEntity> message;

	public List<ClassGroupEntity> getMessage() {
		return message;
	}

}
