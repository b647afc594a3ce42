/*
 * Requests one page of the user's favourite shops, with the reply tagged what 41.
 */
package p.cn.webservice;

import android.os.Handler;

import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

// 用户收藏的店铺（分页），key 为 MD5Key(key, uniqueStr)，结果 what=41
public class GetFavoriteShops {

	public static void function(Handler handler, String dtn, int page, String key, String uniqueStr) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dtn", dtn);
		params.put("pageIndex", page);
		// key goes out unchanged, unlike GetCV, which hashes its key itself; any MD5Key hashing
		// the class comment mentions is left to the caller.
		params.put("key", key);
		params.put("uniqueStr", uniqueStr);
		params.put("clientID", 2);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "GetFavoriteShops",
				"GetFavoriteShopsResult", "http://tempuri.org/", 41);
	}
}
