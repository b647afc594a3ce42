/*
 * Requests the user's CV balance, tagging the reply with what 59.
 */
package p.cn.webservice;

import android.os.Handler;

import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

import p.cn.MD5.MD5Util;

// 用户的现金币（CV）余额，结果 what=59 {Balance}
public class GetCV {

	public static void function(Handler handler, String dtn, String key, String uniqueStr) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dtn", dtn);
		// The raw key is hashed here with MD5Util.MD5Key(key, uniqueStr), and the same uniqueStr
		// is sent alongside, so callers pass the unhashed key.
		params.put("key", MD5Util.MD5Key(key, uniqueStr));
		params.put("uniqueStr", uniqueStr);
		params.put("clientID", 2);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "GetCV",
				"GetCVResult", "http://tempuri.org/", 59);
	}
}
