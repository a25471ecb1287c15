/*
 * Sends the user to the parents, teacher or company health screen, chosen by role name, and then
 * closes itself so it does not stay in the back stack.
 */
package com.tx.tongxun.ui;

import android.content.Intent;
import android.os.Bundle;

import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.service.DatabaseService;

public class HealthManageActivity extends BaseActivity {
	/**
	 * 本地数据库操作类对象
	 */
	private DatabaseService dbService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 实例化数据操作服务
		 */
		dbService = new DatabaseService(this);
		//注册到Activity管理器
		MyApplication.getInstance().addActivity(this);
		try {
			if(dbService != null){
				//获取用户类型
				String userType = getUser_2().getRoleName();
				if(userType !=null){
					//跳转至不同界面
					Intent intent =new Intent();
					intent.putExtra("lastPageTitle", "主页");//定义自己的标题
					if (userType.equals("student")) {
						intent.setClass(this, HealthParentsManageActivity.class);
					} else if (userType.equals("teacher")) {
						intent.setClass(this, HealthTeacherManageActivity.class);
					} else if (userType.equals("company")) {
						intent.setClass(this, HealthCompanyManageActivity.class);
					} else {
						showMsgShort("账号异常");
					}
					// An unknown role leaves the intent without a target, so only the short
					// message appears before the activity finishes.
					if (intent.getComponent() != null) {
						startActivity(intent);
					}
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
