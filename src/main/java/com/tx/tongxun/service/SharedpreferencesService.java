/*
 * Keeps login details, several flags and a flat copy of the user profile as key-value entries
 * through a Sharedpreferencesdao. Several flags are stored inverted: the setter writes the
 * negation and the getter negates again, so a stored false reads as true. saveUsertInfo writes
 * profile fields under fixed keys, and getUserInfo rebuilds a UserEntity from those same keys, so
 * the key names in both places must stay in step.
 */
package com.tx.tongxun.service;

import android.content.Context;

import com.tx.tongxun.dao.Sharedpreferencesdao;
import com.tx.tongxun.dao.impl.SharedpreferencesImpl;
import com.tx.tongxun.entity.UserEntity;

/**
 * Sharedpreference服务类
 */
public class SharedpreferencesService {
	private Sharedpreferencesdao handler;
	private Context mContext = null;
	/**
	 * Set only by saveUsertInfo. getUserInfo does not read it and instead rebuilds the user from
	 * stored keys.
	 */
	public UserEntity user=null;//用户实体

	/**
	 * 记住密码字段
	 */
	public final String isRememberPwd = "isRememberPwd";
	//自动登录字段
	public final String isAutoLogin = "isAutoLogin";
	//第一次是否打开
	public final String isFirstOpen = "firstopen";
	public SharedpreferencesService(Context context) {
		mContext = context;
		handler = new SharedpreferencesImpl(mContext);
	}

	public String getPwd() {
		return handler.getString("pwd");
	}
	
	
	/**
	 * 用于消息列表的个人头像
	 * @param loginName
	 * @return
	 */
	public String getUserHeadByLoginName(String loginName){
		
		// The login name itself is used as the key, so these entries share one key space with
		// fixed keys such as pwd and name.
		String result = handler.getString(loginName);
		return 	result;
	}
	/**
	 * 用于保存选取头像的路径
	 * @param loginName
	 * @param headPath
	 */
	public void setUserHead(String loginName,String headPath){ 
		handler.saveText(loginName, headPath);
	}
	
	public void savePwd(String pwd) {
		handler.saveText("pwd", pwd);
	}

	public String getName() {
		return handler.getString("name");
	}

	public void saveName(String name) {
		handler.saveText("name", name);
	}

	public boolean isRememberPwd() {
		return handler.getBoolean(isRememberPwd);
	}

	public boolean isFirstOpen() {
		// Stored inverted: setFirstOpen(true) writes false, and a stored false makes this method
		// return true.
		return !handler.getBoolean(isFirstOpen);
	}

	public void setFirstOpen(boolean is) {
		handler.saveBoolean(isFirstOpen, !is);
	}

	public boolean isNeedRefreshService() {
		// Uses the same inverted storage as isFirstOpen, under the needRefreshService key.
		return !handler.getBoolean("needRefreshService");
	}

	public void setNeedRefreshService(boolean is) {
		handler.saveBoolean("needRefreshService", !is);
	}

	public boolean isAutoLogin() {
		return handler.getBoolean(isAutoLogin);
	}

	public void setRememberPwdStatus(boolean status) {
		handler.saveBoolean(isRememberPwd, status);
	}

	public void setAutoLoginStatus(boolean status) {
		handler.saveBoolean(isAutoLogin, status);
	}

	public boolean isFirstBind() {
		// Inverted flag: setFirstBind(true) stores false, which reads back here as true.
		return !handler.getBoolean("isFirstBind");
	}

	public void setFirstBind(boolean isFirstBind) {
		handler.saveBoolean("isFirstBind", !isFirstBind);

	}

	public String getCid() {
		return handler.getString("cid");
	}

	public void saveCid(String cid) {
		handler.saveText("cid", cid);
	}

	public boolean isFirstRun() {
		// Inverted flag under firstrun, paired with setFirstRun.
		return !handler.getBoolean("firstrun");
	}

	public void setFirstRun(boolean isFirstRun) {
		handler.saveBoolean("firstrun", !isFirstRun);

	}

	public boolean isCardPush() {
		return handler.getBoolean("cardpush");
	}

	public void setCardPush(boolean status) {
		handler.saveBoolean("cardpush", status);
	}

	public void setForMe(boolean status) {
		handler.saveBoolean("for", status);
	}

	public boolean getForMe() {
		return handler.getBoolean("for");
	}

	public void setClassMsg(String count) {
		handler.saveText("ClassMsg", count);
	}

	public String getClassMsg() {
		return handler.getString("ClassMsg");
	}

	public String getRoleName() {
		return handler.getString("roleName");
	}

	public String getRealName() {
		return handler.getString("realName");
	}

	public String getUserHeadUrl() {
		return handler.getString("userHeadUrl");
	}

	public String getClassName() {
		return handler.getString("className");
	}

	public String getClassUid() {
		return handler.getString("classUid");
	}

	public String getCompanyMemberUid() {
		return handler.getString("companyMemberUid");
	}

	public String getCompanyName() {
		return handler.getString("companyName");
	}

	public String getUserUid() {
		return handler.getString("userUid");
	}

	public String getUserName() {
		return handler.getString("userName");
	}

	public String getSex() {
		return handler.getString("sex");
	}

	public String getUserEmain() {
		return handler.getString("userEmain");
	}

	public String getUserPhone() {
		return handler.getString("userPhone");
	}
	public String getCardStatus(){
		return handler.getString("cardStatus");
	}
	
	public void saveUsertInfo(UserEntity user) {
		
		// A null user is ignored and nothing is written. Otherwise the object is cached in the
		// field and 13 profile fields are saved, excluding password and creation time.
		if(user!=null){
			this.user=user;
		handler.saveText("roleName", user.getRoleName());
		handler.saveText("userHeadUrl", user.getMemberHeadPath());
		handler.saveText("realName", user.getRealName());
		handler.saveText("className", user.getClassName());
		handler.saveText("classUid", user.getClassUid());
		handler.saveText("companyMemberUid", user.getCompanyMemberUid());
		handler.saveText("companyName", user.getCompanyName());
		handler.saveText("sex", user.getSex());
		handler.saveText("userUid", user.getUserID());
		handler.saveText("userName", user.getUserName());
		handler.saveText("userEmain", user.getUserEmail());
		handler.saveText("userPhone", user.getUserPhone());
		handler.saveText("cardStatus", user.getCardStatus());}
	}


	/**
	 * 拼装用户信息
	 * @return 用户实体类
	 */
	public UserEntity getUserInfo() {
		UserEntity user = null;
		try {
			// Creation time and password are passed as empty strings because saveUsertInfo never
			// stores them. Argument order must match the UserEntity constructor.
			user = new UserEntity(getSex(), getUserUid(), getUserName(),
					getUserEmain(), "", getUserPhone(), "", getRoleName(),
					getCompanyMemberUid(), getClassUid(), getClassName(),getRealName(), getUserHeadUrl(),getCompanyName(),getCardStatus());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
}
