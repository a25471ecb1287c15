// Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: it keeps what the app configures and only logs a share; nothing is sent anywhere.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The share settings: whether the SDK shows its own toasts, and the platform handlers added with
 * addToSocialSDK. One instance for the whole app.
 */
public class SocializeConfig {
	private static final SocializeConfig config = new SocializeConfig();

	private boolean showToast = true;
	private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	/** Turns off the toasts the SDK would show about share results. */
	public void closeToast() {
		showToast = false;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.add(handler);
	}

	@Override
	public String toString() {
		return "SocializeConfig{showToast=" + showToast + ", ssoHandlers=" + ssoHandlers + "}";
	}
}
