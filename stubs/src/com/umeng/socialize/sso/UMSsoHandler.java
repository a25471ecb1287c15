// Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: it keeps what the app configures and only logs a share; nothing is sent anywhere.
package com.umeng.socialize.sso;

import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * A platform's login/share handler with the app's credentials for that platform.
 */
public abstract class UMSsoHandler {
	protected final String appId;
	protected final String appKey;

	protected UMSsoHandler(Context context, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/** Makes the platform available to sharing. */
	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{appId=" + appId + "}";
	}
}
