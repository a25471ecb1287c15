// Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: it keeps what the app configures and only logs a share; nothing is sent anywhere.
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

/**
 * The share controller: holds the content set for each platform and shares it on request. Here a
 * share is only written to the log (tag "UMSocialService") and reported as done.
 */
public class UMSocialService {
	private static final String TAG = "UMSocialService";

	private final String descriptor;
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(
			SHARE_MEDIA.class);

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/** Sets the content shared to the content's platform, replacing what was set before. */
	public void setShareMedia(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}

	/** Shares the content set for the platform. */
	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		Log.i(TAG, descriptor + " share to " + platform + ": " + contents.get(platform) + " "
				+ getConfig());
		if (listener != null) {
			listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED);
		}
	}
}
