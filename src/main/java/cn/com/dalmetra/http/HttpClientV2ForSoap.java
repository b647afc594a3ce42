/*
 * Bridges the callback-based HttpSoapUtil call to a Handler. On success it posts the result text
 * under the caller's what code; on failure it posts the error text under the fixed code. Callers
 * should use a what other than 11117, or they cannot tell a success from a failure.
 */
package cn.com.dalmetra.http;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

import cn.com.dalmetra.utils.HttpResponseListener;
import cn.com.dalmetra.utils.HttpSoapUtil;

/**
 * 调用 webservice，结果以 Message(what, 结果文本) 发给 handler；失败时 what 为 11117。
 */
public class HttpClientV2ForSoap {

	public static void funtion(final Handler handler, final String url, final Map<String, Object> params,
			final String method, final String resultProperty, final String namespace, final int what) {
		HttpSoapUtil.funtion(url, params, method, resultProperty, namespace, new HttpResponseListener() {

			@Override
			public void success(String res) {
				handler.sendMessage(handler.obtainMessage(what, res));
			}

			@Override
			public void failure(String message) {
				handler.sendMessage(handler.obtainMessage(11117, message));
			}
		});
	}
}
