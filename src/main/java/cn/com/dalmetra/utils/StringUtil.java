package cn.com.dalmetra.utils;

public class StringUtil {

	/** 优惠点换成金额：100 个优惠点 = 1 元（下单时金额再乘 100 交给服务器）。 */
	public static double getYdToAmount(String count) {
		return Double.parseDouble(count) / 100;
	}
}
