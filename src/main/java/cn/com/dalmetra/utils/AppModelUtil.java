/*
 * Keeps a Context only to pass it, together with the test flag, to ServerApi.setModel.
 */
package cn.com.dalmetra.utils;

import android.content.Context;

/**
 * 应用的测试/正式模式，和 ServerApi 用同一个设置。
 */
public class AppModelUtil {

	private Context context;

	public AppModelUtil(Context context) {
		this.context = context;
	}

	public void setIsTest(boolean isTest) {
		ServerApi.setModel(context, isTest);
	}
}
