// Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: it keeps what the app configures and only logs a share; nothing is sent anywhere.
package com.umeng.socialize.media;

/**
 * Anything that can be attached to a share: an image or a platform's share content.
 */
public interface UMediaObject {
}
