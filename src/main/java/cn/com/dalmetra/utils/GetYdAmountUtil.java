/*
 * Asks the server, through a GetYdAmount SOAP call, how many points can be applied to a set of
 * items, sending the items as Gson JSON along with the node code. HttpSoapUtil runs the call on a
 * worker thread. The success path either posts the YdAmount count or routes into the failure
 * method, which posts the message. Either way the listener runs once, on the main thread.
 */
package cn.com.dalmetra.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import com.google.gson.Gson;

import cn.com.dalmetra.entity.YDInfos;
import p.cn.constant.Constant;

/**
 * 查询这些商品下单时可以用的优惠点个数（GetYdAmount），回调在 UI 线程。
 */
public class GetYdAmountUtil {

	public interface YDListener {
		void getYd(int count);

		void failure(String info);
	}

	public static void getYdAmount(ArrayList<YDInfos> ydInfos, final YDListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("items", new Gson().toJson(ydInfos));
		HttpSoapUtil.funtion(ServerApi.dmtUrl(), params, "GetYdAmount", "GetYdAmountResult", "http://tempuri.org/",
				new HttpResponseListener() {

					@Override
					public void success(String res) {
						try {
							JSONObject json = new JSONObject(res);
							if (json.getBoolean("Success")) {
								final int count = json.getInt("YdAmount");
								handler.post(new Runnable() {
									@Override
									public void run() {
										listener.getYd(count);
									}
								});
							} else {
								// A refusal from the server reuses the failure path, carrying the
								// server's Message text.
								failure(json.getString("Message"));
							}
						} catch (Exception e) {
							// Also catches a missing YdAmount or Message field, so a malformed
							// reply ends in a failure callback rather than no callback.
							failure("数据解析错误");
						}
					}

					@Override
					public void failure(final String message) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.failure(message);
							}
						});
					}
				});
	}
}
