/*
 * Requests a product's review counts, with the reply tagged what 507.
 */
package p.cn.webservice;

import android.os.Handler;

import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

// 商品的评价数（好评、中评、差评），结果 what=507
public class GetEvaluateNum {

	public static void function(Handler handler, int productId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only the product id varies; clientID and auth are the same fixed pair that every request
		// class here sends.
		params.put("productId", productId);
		params.put("clientID", 2);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "GetEvaluateNum",
				"GetEvaluateNumResult", "http://tempuri.org/", 507);
	}
}
