/*
 * Hashes strings with MD5 and renders the digest as lowercase hex.
 */
package p.cn.MD5;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** 字符串的 MD5，32 位小写十六进制。 */
	public static String MD5String(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff removes sign extension, so byte -96 becomes 160 and prints "a0" rather
				// than "ffffffa0".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 请求用的 key：登录 key 加上当天的 uniqueStr 再取 MD5。 */
	public static String MD5Key(String key, String uniqueStr) {
		// key and uniqueStr are joined with no separator.
		return MD5String(key + uniqueStr);
	}
}
