/*
 * Asks for the price of one chosen property combination of a product, with the reply tagged what
 * 506.
 */
package p.cn.webservice;

import android.os.Handler;

import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

// 所选属性组合的价格，结果 what=506 {Price, VipPrice}
public class PricToProperty {

	public static void funtion(Handler handler, int productId, String propertyJson) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("productId", productId);
		// propertyJson is sent as an opaque string; building valid JSON for the selection is the
		// caller's job.
		params.put("propertyJson", propertyJson);
		params.put("clientID", 2);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "PricToProperty",
				"PricToPropertyResult", "http://tempuri.org/", 506);
	}
}
