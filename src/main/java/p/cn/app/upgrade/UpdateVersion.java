/*
 * Starts a version check through the shared SOAP helper; the reply arrives asynchronously on the
 * caller's handler.
 */
package p.cn.app.upgrade;

import android.os.Handler;

import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

/**
 * 检查新版本：回复 (JSON {Success, Result, UpdateUrl, Version, Remark}) 以 what=93 发给 handler，失败为 11117
 */
public class UpdateVersion {

	/**
	 * Returns at once with nothing, so callers must wait for the handler's message.
	 */
	public static void function(Handler handler, String version) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("version", version);
		params.put("clientID", 2);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "UpdateVersion", "UpdateVersionResult",
				"http://tempuri.org/", 93);
	}
}
