// Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: it keeps what the app configures and only logs a share; nothing is sent anywhere.
package com.umeng.socialize.sso;

import android.content.Context;

/**
 * The QQ handler.
 */
public class UMQQSsoHandler extends UMSsoHandler {
	private String targetUrl;

	public UMQQSsoHandler(Context context, String appId, String appKey) {
		super(context, appId, appKey);
	}

	/** The link a QQ share opens. */
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	@Override
	public String toString() {
		return "UMQQSsoHandler{appId=" + appId + ", targetUrl=" + targetUrl + "}";
	}
}
