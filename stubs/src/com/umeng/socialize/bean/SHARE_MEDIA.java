// Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: it keeps what the app configures and only logs a share; nothing is sent anywhere.
package com.umeng.socialize.bean;

/**
 * The share platforms the app configures.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
