package com.tx.tongxun.entity;

import java.util.List;

/**
 * The teacher part of the contacts-group reply, parsed by Gson from {message:[…]}.
 */
public class TeacherGroupEntityResult {
	private List<TeacherGroupEntity> message;

	public List<TeacherGroupEntity> getMessage() {
		return message;
	}

}
