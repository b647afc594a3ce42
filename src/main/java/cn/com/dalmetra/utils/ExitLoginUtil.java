/*
 * Logs the current account out on the server by sending the stored node code and key in an
 * AppLogout SOAP call through HttpSoapUtil, which runs on a worker thread. Both the reply path and
 * the network error path end in post, which hands a single success or failure to the listener on
 * the main thread.
 */
package cn.com.dalmetra.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import org.json.JSONObject;

import p.cn.constant.Constant;

/**
 * 退出登录：通知服务器（AppLogout）注销当前账号的 key，结果在 UI 线程交给 listener。
 */
public class ExitLoginUtil {

	public interface AppExitListener {
		void success();

		void failure();
	}

	private AppExitListener listener;

	public ExitLoginUtil(AppExitListener listener) {
		this.listener = listener;
	}

	public void request() {
		// Created on the main looper, so the listener runs on the UI thread even though
		// HttpSoapUtil calls back from its own thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("key", Constant.dtnInfo.getKey());
		HttpSoapUtil.funtion(ServerApi.dmtUrl(), params, "AppLogout", "AppLogoutResult", "http://tempuri.org/",
				new HttpResponseListener() {

					@Override
					public void success(String res) {
						boolean ok;
						try {
							ok = new JSONObject(res).getBoolean("Success");
						} catch (Exception e) {
							// A reply that cannot be parsed, or that lacks Success, counts as a
							// failure.
							ok = false;
						}
						post(ok);
					}

					@Override
					public void failure(String message) {
						post(false);
					}

					private void post(final boolean ok) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (ok) {
									listener.success();
								} else {
									listener.failure();
								}
							}
						});
					}
				});
	}
}
