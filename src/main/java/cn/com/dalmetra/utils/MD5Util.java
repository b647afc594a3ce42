/*
 * Forwards to the MD5String helper in p.cn.MD5, so this package hashes the same way.
 */
package cn.com.dalmetra.utils;

public class MD5Util {

	/** 请求签名用的 MD5。 */
	public static String getMD5Str(String text) {
		return p.cn.MD5.MD5Util.MD5String(text);
	}
}
