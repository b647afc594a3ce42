/*
 * Requests one page of a product's reviews filtered by type, with the reply tagged what 508.
 */
package p.cn.webservice;

import android.os.Handler;

import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

// 商品评价（type 0 全部、1 好评、2 中评、3 差评，分页），结果 what=508
public class GetVote {

	public static void funtion(Handler handler, int productId, int type, int pageIndex) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("productId", productId);
		// type is passed through unchecked; a value outside those the class comment lists still
		// reaches the server.
		params.put("type", type);
		params.put("pageIndex", pageIndex);
		params.put("clientID", 2);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "GetVote",
				"GetVoteResult", "http://tempuri.org/", 508);
	}
}
