// Stand-in for org.kobjects.base64.Base64 of the kobjects/kSOAP2 library, whose jar is not on the
// build's class path: only encode(byte[]), handed on to java.util.Base64.
package org.kobjects.base64;

/**
 * Base64 encoding of image data for upload.
 */
public class Base64 {

	/**
	 * The standard alphabet with '=' padding and no line breaks.
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
