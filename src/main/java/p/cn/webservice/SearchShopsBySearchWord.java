/*
 * Searches shops by keyword one page at a time, with the reply tagged what 31.
 */
package p.cn.webservice;

import android.os.Handler;

import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

// 按关键字搜索店铺（分页），结果 what=31
public class SearchShopsBySearchWord {

	public static void getJSONString(Handler handler, String searchWord, int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Sends the same two parameters as SearchBrandsBySearchWord; only the method name and what
		// code differ, which keeps shop and brand replies apart.
		params.put("searchWord", searchWord);
		params.put("pageIndex", page);
		params.put("clientID", 2);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "SearchShopsBySearchWord",
				"SearchShopsBySearchWordResult", "http://tempuri.org/", 31);
	}
}
