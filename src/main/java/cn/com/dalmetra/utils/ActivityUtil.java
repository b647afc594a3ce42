/*
 * Static helpers that wrap Intent construction for moving between screens. Each one builds an
 * Intent from its arguments and starts it from the given Activity or Fragment. Only toHome touches
 * shared state: it sets Constant.tabNumber to 1 before it starts HomeNewActivity.
 */
package cn.com.dalmetra.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sulink.cn.myBrowserActivity;

import cn.p.dtn.dmtstores.HomeNewActivity;
import cn.p.dtn.dmtstores.ProductNewActivity;
import p.cn.constant.Constant;

/**
 * 页面跳转（和 cn.p.dtn.dmtstores.ActivityUtil 不是一个类，那个只存共享状态）。
 */
public class ActivityUtil {

	/** 打开 target，extras 可为 null；requestCode 不为 null 时等待结果。 */
	public static void toActivity(Activity activity, Class<?> target, Bundle extras, Integer requestCode) {
		Intent intent = new Intent(activity, target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// A null requestCode means no result is expected; the Integer type lets any int, including
		// 0, still be used as a request code.
		if (requestCode == null) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/** 回到主界面的首页标签，调用者自己 finish。 */
	public static void toHome(Activity activity) {
		Constant.tabNumber = 1;
		Intent intent = new Intent(activity, HomeNewActivity.class);
		// CLEAR_TOP together with SINGLE_TOP finishes the screens above an existing
		// HomeNewActivity and delivers the intent to that instance instead of creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/**
	 * 商品详情。isShopCard 为 true 时（从购物车进入）带上已选的属性和价格，
	 * ProductNewActivity.getProperty 读这三个值。
	 */
	public static void toProductActivity(Activity activity, String productId, boolean isShopCard,
			String productProperty, Double productPrice) {
		Intent intent = new Intent(activity, ProductNewActivity.class);
		intent.putExtra("productId", productId);
		intent.putExtra("isShopCard", isShopCard);
		// A null property or price is left out of the Intent entirely, so the receiver sees the
		// extra as absent rather than null.
		if (productProperty != null) {
			intent.putExtra("productProperty", productProperty);
		}
		if (productPrice != null) {
			intent.putExtra("productPrice", productPrice.doubleValue());
		}
		activity.startActivity(intent);
	}

	/** 从 Fragment 打开页面并等待结果，结果回到 fragment.onActivityResult。 */
	public static void toRsultActivity(Fragment fragment, Class<?> target, Bundle extras, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Started through the Fragment rather than its Activity, so the result is routed back to
		// this fragment.
		fragment.startActivityForResult(intent, requestCode);
	}

	/** 用内置浏览器打开网页。 */
	public static void toWebActivity(Activity activity, String url) {
		Intent intent = new Intent(activity, myBrowserActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
}
