/*
 * Requests one page of the current user's followed products, with the reply tagged what 60.
 */
package p.cn.webservice;

import android.os.Handler;

import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

import p.cn.constant.Constant;

// 当前用户关注的商品（分页），结果 what=60
public class GetConstantProducts {

	public static void getJSONString(Handler handler, int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// dtn comes from the static Constant.dtnInfo, so it must hold the current user before the
		// call; a null dtnInfo throws NullPointerException here.
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("pageIndex", page);
		params.put("clientID", 2);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "GetConstantProducts",
				"GetConstantProductsResult", "http://tempuri.org/", 60);
	}
}
