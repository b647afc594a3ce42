package cn.com.n2013.dynamic;

/**
 * 获取动态欢迎信息上的常量文件
 */

public class DynamicConstanct
{
	/**动态欢迎页文件名*/
	public static final String WELCOM_DYNAMIC_NAME = "dalmetra_dynamic_welcom";
	//欢迎页url链接
	public static final String dynamic_url = "http://m.shop.example/AndroidDynamic/welcome.apk";
}
