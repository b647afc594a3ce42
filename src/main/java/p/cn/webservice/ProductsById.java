/*
 * Requests one page of the products in the category given by productsId, with the reply tagged
 * what 11111.
 */
package p.cn.webservice;

import android.os.Handler;

import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

// 某分类（productsId）的商品（分页），结果 what=11111
public class ProductsById {

	public static void getJSONString(Handler handler, int productsId, int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("productsId", productsId);
		// The page argument goes out under the name pageIndex; nothing here checks its range.
		params.put("pageIndex", page);
		params.put("clientID", 2);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "ProductsById",
				"ProductsByIdResult", "http://tempuri.org/", 11111);
	}
}
