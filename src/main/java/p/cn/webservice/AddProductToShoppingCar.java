/*
 * Sends an add-to-cart request: copies dtn, key, uniqueStr, product id, count and properties out
 * of the OrderInfo, adds the fixed clientID and auth values, and hands the map to
 * HttpClientV2ForSoap.funtion with what code 47.
 */
package p.cn.webservice;

import android.os.Handler;

import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

import p.cn.entity.OrderInfo;

// 把商品加入购物车，结果 what=47 {Success}
public class AddProductToShoppingCar {

	public static void getJSONString(Handler handler, OrderInfo orderInfo) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dtn", orderInfo.getDtn());
		// The key goes out unchanged; unlike GetCV, nothing here hashes it, so the OrderInfo must
		// already hold the form the server expects.
		params.put("key", orderInfo.getKey());
		params.put("uniqueStr", orderInfo.getUniqueStr());
		params.put("productId", orderInfo.getProductId());
		params.put("count", orderInfo.getCount());
		params.put("property", orderInfo.getProperties());
		params.put("clientID", 2);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "AddProductToShoppingCar",
				"AddProductToShoppingCarResult", "http://tempuri.org/", 47);
	}
}
