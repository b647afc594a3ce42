/*
 * Requests one page of a brand's products, sorted by orderItem, through the shared SOAP helper;
 * the reply comes back with what 11111, the same code several search services use.
 */
package p.cn.webservice;

import android.os.Handler;

import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

// 品牌的商品（分页，orderItem 为排序），结果 what=11111
public class GetBrandProducts {

	public static void getJSONString(Handler handler, int brandId, int page, String orderItem) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("brandId", brandId);
		params.put("orderItem", orderItem);
		params.put("pageIndex", page);
		params.put("clientID", 2);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "GetBrandProducts",
				"GetBrandProductsResult", "http://tempuri.org/", 11111);
	}
}
