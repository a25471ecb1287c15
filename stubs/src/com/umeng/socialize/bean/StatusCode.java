// Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: it keeps what the app configures and only logs a share; nothing is sent anywhere.
package com.umeng.socialize.bean;

/**
 * Result codes passed to SnsPostListener.onComplete.
 */
public class StatusCode {
	public static final int ST_CODE_SUCCESSED = 200;
}
