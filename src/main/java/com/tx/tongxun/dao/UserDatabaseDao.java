package com.tx.tongxun.dao;

import com.tx.tongxun.entity.UserEntity;

/**
 * This initUserInfo stores only two fields, unlike the fifteen-field version in DatabaseDao.
 */
public interface UserDatabaseDao {
	/**
	 * 存储用户信息 用户信息(赋值)
	 * @param userId
	 * @param exId
	 */
	public long initUserInfo(String userId,String exId) throws Exception;	
	public UserEntity getUser() throws Exception;

}
