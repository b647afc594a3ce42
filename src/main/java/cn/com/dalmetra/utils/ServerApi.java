/*
 * Builds each server endpoint URL from one of two hosts, chosen by the static isTest flag.
 * getModel reads the flag from the private "serverModel" preferences, and setModel saves it there
 * and updates it. Until one of the two runs in the process, isTest is false, so every builder
 * except Login_AppLoginService_Url_Test returns the release host. Each URL method calls host()
 * when it runs, so a URL fetched before a mode switch keeps the old host.
 */
package cn.com.dalmetra.utils;

import android.content.Context;

/**
 * 服务器地址。测试模式和正式模式各有一个主机，切换后保存在 "serverModel" 里。
 */
public class ServerApi {

	private static final String RELEASE_HOST = "http://api.shop.example";
	private static final String TEST_HOST = "http://apitest.shop.example";
	/**
	 * Cached copy of the saved mode. Being static, it is shared by all callers and is false again
	 * when the process starts.
	 */
	private static boolean isTest;

	/** 读取保存的模式，true 为测试模式。 */
	public static boolean getModel(Context context) {
		isTest = context.getSharedPreferences("serverModel", Context.MODE_PRIVATE).getBoolean("isTest", false);
		return isTest;
	}

	public static void setModel(Context context, boolean test) {
		// commit() saves synchronously, and the static flag is updated only afterwards.
		context.getSharedPreferences("serverModel", Context.MODE_PRIVATE).edit().putBoolean("isTest", test).commit();
		isTest = test;
	}

	private static String host() {
		return isTest ? TEST_HOST : RELEASE_HOST;
	}

	public static String dmtUrl() {
		return host() + "/AppService.asmx";
	}

	public static String dmt_api_url() {
		// Ends with "?" so that query parameters can be appended directly.
		return host() + "/api.ashx?";
	}

	public static String SEARCH_URL() {
		return host() + "/SearchService.asmx";
	}

	public static String bandUrl() {
		return host() + "/AssetsReport.asmx";
	}

	public static String App_GetConfig_Url() {
		return host() + "/ConfigService.asmx";
	}

	public static String AIR_URL() {
		return host() + "/air/";
	}

	public static String SimpleAuth_Url() {
		return host() + "/SimpleAuth.asmx";
	}

	public static String NEW_URL() {
		return host() + "/YouDian.ashx";
	}

	public static String GET_YD_URL() {
		return host() + "/RedPacket/Take.ashx";
	}

	public static String GET_YD_Service_Info_URL() {
		return host() + "/RedPacket/Info.ashx";
	}

	public static String CV_ORDERNO_URL() {
		return host() + "/CvOrderNo.ashx";
	}

	public static String ErrorUpload_Url() {
		return host() + "/ErrorUpload.ashx";
	}

	public static String PRODUCT_URL() {
		// Ends with "id=", so the caller appends the product id: appending "42" gives a path
		// ending "ProductDetail.aspx?id=42".
		return host() + "/mobile/ProductDetail.aspx?id=";
	}

	public static String Tqm_Url() {
		return host() + "/mobile/Tqm.aspx";
	}

	public static String WaitChargeCV() {
		return host() + "/mobile/WaitChargeCV.aspx";
	}

	public static String DPExchangeGP_Url() {
		return host() + "/mobile/DPExchangeGP.aspx";
	}

	public static String AppTest_Url() {
		return host() + "/mobile/AppTest.aspx";
	}

	/**
	 * Always uses the test host, whatever isTest holds.
	 */
	public static String Login_AppLoginService_Url_Test() {
		return TEST_HOST + "/webservice/apploginService.aspx";
	}
}
