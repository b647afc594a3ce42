/*
 * Requests one home-page product column chosen by type.
 */
package p.cn.webservice;

import android.os.Handler;

import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

// 首页各栏的商品（1 特价、2 推荐、3 热卖、5 海外），结果 what=type
public class GetShopPic {

	public static void function(Handler handler, int type) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("clientID", 2);
		params.put("auth", "test");
		// type is also the reply's what code, so replies for different columns arrive under
		// different codes and one handler can tell them apart.
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "GetShopPic",
				"GetShopPicResult", "http://tempuri.org/", type);
	}
}
