/*
 * Keeps app-wide state in public static fields that any screen can read or replace. These cover
 * the current user, app settings, a bitmap cache held through soft references whose entries may be
 * cleared under memory pressure, the train station list filled by the booking page, the current
 * tab and the selected flight. isNetworkAvailable reports whether an active network is connected.
 */
package p.cn.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.dalmetra.entity.AppInfos;
import cn.com.dalmetra.entity.FlightData;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import p.cn.entity.DTNInfo;
import p.cn.entity.TrainsCity;

/**
 * 全局数据
 */
public class Constant {

	// 当前用户, 开始时未登录
	public static DTNInfo dtnInfo = new DTNInfo();
	// 应用配置
	public static AppInfos appInfos = new AppInfos();
	// 图片缓存
	public static HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap<String, SoftReference<Bitmap>>();
	// 火车站城市
	public static ArrayList<TrainsCity> trainsCitys = new ArrayList<TrainsCity>();
	// 主界面当前标签: 1 首页, 2 分类, 3 购物车, 4 我的, 5 更多
	public static int tabNumber = 1;
	// 选中的航班, 交给订票页
	public static FlightData flightData;
	// 用户头像
	public static String ico = "";

	/** 是否有可用的网络 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as having no network.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
