/*
 * Searches products by keyword, category id and sort order, one page at a time.
 */
package p.cn.webservice;

import android.os.Handler;

import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

// 按关键字、分类和排序搜索商品（分页），结果 what=11111
public class OrderProductsBySearchWord {

	public static void getJSONString(Handler handler, String searchWord, int typeId, String orderItem,
			int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("searchWord", searchWord);
		params.put("typeId", typeId);
		params.put("orderItem", orderItem);
		params.put("pageIndex", page);
		params.put("clientID", 2);
		params.put("auth", "test");
		// Tags the reply with 11111, the same what code as GetBrandProducts, ProductsById and
		// SearchBrandsBySearchWord, so a handler waiting on 11111 cannot tell from the code alone
		// which of them answered.
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "OrderProductsBySearchWord",
				"OrderProductsBySearchWordResult", "http://tempuri.org/", 11111);
	}
}
