// Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: it keeps what the app configures and only logs a share; nothing is sent anywhere.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image to share, here a drawable of the app.
 */
public class UMImage implements UMediaObject {
	private final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	@Override
	public String toString() {
		return "UMImage{resId=0x" + Integer.toHexString(resId) + "}";
	}
}
