package com.tx.tongxun.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情编解码工具类
 * <p>
 * Emoji and every other character outside the Basic Multilingual Plane are sent to the server
 * as the ASCII text "[u" + the code point in upper-case hex + "]", e.g. U+1F600 becomes
 * "[u1F600]". A "[" of the user's own text that would read as such an escape is itself sent as
 * "[u5B]", so decodeEmoji(encodeEmoji(s)) always gives s back. decodeEmoji turns every escape
 * back into its character and leaves other text (including &lt;img src="..."/&gt; markup) as it
 * is.
 */
public class EmojiUtil {

	private static final Pattern ESCAPE = Pattern.compile("\\[u([0-9A-F]{2,6})\\]");

	/** 编码：发送到服务器之前调用 */
	public static String encodeEmoji(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Matcher m = ESCAPE.matcher(str);
		for (int i = 0; i < str.length();) {
			int cp = str.codePointAt(i);
			if (Character.isSupplementaryCodePoint(cp)
					|| (cp == '[' && m.region(i, str.length()).lookingAt())) {
				sb.append("[u").append(Integer.toHexString(cp).toUpperCase()).append(']');
			} else {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/** 解码：显示服务器返回的文字之前调用 */
	public static String decodeEmoji(String str) {
		if (str == null) {
			return null;
		}
		Matcher m = ESCAPE.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int cp = Integer.parseInt(m.group(1), 16);
			String replacement = Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
