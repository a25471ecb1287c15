// Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: it keeps what the app configures and only logs a share; nothing is sent anywhere.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * The WeChat handler, for chats or, after setToCircle(true), for Moments.
 */
public class UMWXHandler extends UMSsoHandler {
	private boolean toCircle = false;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(context, appId, appSecret);
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	public String toString() {
		return "UMWXHandler{appId=" + appId + ", toCircle=" + toCircle + "}";
	}
}
