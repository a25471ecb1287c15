package com.tx.tongxun.base;

import android.content.Context;

/*******************************************************************************
 * @FileName:
 * GlobalVariable.java
 * @Description: 全局变量类
 ******************************************************************************/
public class GlobalVariable {

	/** 当前全局变量的Conext */
	public static Context context;
	/** 服务器地址 */
	public static final String serverAddress=IPTool.publicIP;
	// 指令
	/** 登录接口 */
	public static final String loginInterface="http://app.schoolchat.example/login.aspx";
	/** 查询接口 */
	public static final String commandQueryInterface = serverAddress+"Common.aspx?command=10000";
	/** 多项同时查询接口 */
	public static final String commandMultiQueryInterface = serverAddress+"Common.aspx?command=10001";
	// 图片上传的动作
	/** 内部测试图片IP */
	public static final String interiorTestPicIP = "http://file.pic.schoolchat.example/UploadImageBase64.aspx";
	/** 内部测试圈的图片IP **/
	public static final String interiorTestCirclePicIP = "http://file.pic.schoolchat.example/UploadImageTalkPublish.aspx";
	/** 来新消息Action **/
	public static final String newMessageAction="youzi.activity.ChatActivity";
	/** 是否首次绑定**/
	public static final String isFirstBind="isFirstBind";
	/** 发布公告action **/
	public static final String publicNotice = "http://file.pic.schoolchat.example/UploadCompanyNews.aspx";
	/***
	 * @Title: setContext
	 * @Description: 设置全局变量Conect
	 * @param mContext
	 *            返回值类型：void
	 ***/
	public static void setContext(Context mContext) {
		context = mContext;
	}
	/***
	 * @Title: getContext
	 * @Description: 获取全局变量Conext
	 * @return 返回值类型：Context
	 ***/
	public static Context getContext() {
		return context;
	}

	/**
	 * 根据访问标识，访问方式获取访问接口 userType:访问标识 action:访问方式
	 * **/
	public static String getQueryInterface(String userType, String action) {
		return serverAddress+"Default.aspx?command=10000&dataType="+ userType + "&action=" + action;
	}

	/**
	 * @Title: getMultiQueryInterface
	 * @Description: 获取多个请求的请求连接
	 * @param userType  请求标识
	 * @param action  请求方式
	 * @return 返回值类型：String    返回类型
	 ***/
	public static String getMultiQueryInterface(String userType, String action) {
		return serverAddress+"Default.aspx?command=10001&dataType="+ userType + "&action=" + action;
	}

	/**
	 * 上传文件的请求接口 userType:访问标识 action:访问方式
	 * **/
	public static String getUploadFile(String userType, String action) {
		return "http://file.video.schoolchat.example/Default.aspx?command=10000&action="
				+ action + "&dataType=" + userType;

	}

}
