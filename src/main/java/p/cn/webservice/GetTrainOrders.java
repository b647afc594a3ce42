/*
 * Requests one page of the user's train-ticket orders between two times, with the reply tagged
 * what 606.
 */
package p.cn.webservice;

import android.os.Handler;

import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

import p.cn.constant.Constant;

// 用户的火车票订单（按月份，分页），结果 what=606
public class GetTrainOrders {

	public static void funtion(Handler handler, String startTime, String endTime, int index) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Like GetConstantProducts, reads dtn from the static Constant.dtnInfo, which must be set
		// first; startTime and endTime go out as given, so matching the expected format is the
		// caller's job.
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("index", index);
		params.put("clientID", 2);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "GetTrainOrders",
				"GetTrainOrdersResult", "http://tempuri.org/", 606);
	}
}
