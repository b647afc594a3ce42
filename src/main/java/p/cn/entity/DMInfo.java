/*
 * Process-wide static flag plus a shop id and name, shared by every screen.
 */
package p.cn.entity;

/**
 * 从商城进入时的商城
 */
public class DMInfo {

	public static boolean isFromDM;
	public static int shopID;
	public static String shopName;
}
