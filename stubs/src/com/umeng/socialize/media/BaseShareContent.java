// Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: it keeps what the app configures and only logs a share; nothing is sent anywhere.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * What is shared to one platform: text, title, link and an attached image.
 */
public abstract class BaseShareContent implements UMediaObject {
	private String shareContent;
	private String title;
	private String targetUrl;
	private UMediaObject shareMedia;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareMedia(UMediaObject shareMedia) {
		this.shareMedia = shareMedia;
	}

	/** The platform this content is meant for. */
	public abstract SHARE_MEDIA getTargetPlatform();

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{title=" + title + ", content=" + shareContent
				+ ", url=" + targetUrl + ", media=" + shareMedia + "}";
	}
}
