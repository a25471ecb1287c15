/*
 * Stores and loads the user through a UserDatabaseDao created for each service object. On save,
 * only the user name and password from the entity are passed on.
 */
package com.tx.tongxun.service;

import android.content.Context;

import com.tx.tongxun.dao.UserDatabaseDao;
import com.tx.tongxun.dao.impl.UserDataImpl;
import com.tx.tongxun.entity.UserEntity;

/**
 * 底层用户存储服务类
 */
public class UserDataService {
	private UserDatabaseDao handler = null;
	private Context mContext;

	public UserDataService(Context context) {
		mContext = context;
		handler = new UserDataImpl(mContext);
	}

	/**
	 * 用户信息存储
	 * @param user 用户实体类
	 * @return 
	 * @throws Exception
	 */
	public long initUserInfo(UserEntity user) throws Exception {
		return handler.initUserInfo(user.getUserName(),
				user.getUserPwd());
	}

	public UserEntity getUserInfo() {
		UserEntity user = null;
		try {
			// Returns null if the DAO throws.
			user = handler.getUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
}
