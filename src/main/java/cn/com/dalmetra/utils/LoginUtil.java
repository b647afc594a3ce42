/*
 * Logs in with an AppLoginV2 SOAP call on a new thread, signing the request with an MD5 of the
 * name, the encoded password and a fixed auth string. On a true Status it stores the returned node
 * code, the balance, the signature as key and the logged-in flag in Constant.dtnInfo. A false
 * Status gives the wrong-credentials message, and any exception, including a parse error, gives a
 * network error message. In every case the outcome is posted to the main thread.
 */
package cn.com.dalmetra.utils;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;

/**
 * 登录（AppLoginV2，和 p.cn.webservice.Login 同一个接口，地址由调用者给）。
 * 成功后把账号、余额、key 写进 Constant.dtnInfo。回调在 UI 线程。
 */
public class LoginUtil {

	public interface LoginListener {
		void success();

		void failure(String message);
	}

	private static final String AUTH = "YOUR_PLATFORM_AUTH_KEY";// 平台认证码

	public static void login(final String url, final String name, final String base64Password,
			final String deviceId, final LoginListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String message;
				try {
					// The same MD5 is both the request's Sign and, on success, the stored key that
					// ExitLoginUtil later sends to AppLogout.
					String key = MD5Util.MD5String(name + base64Password + AUTH);
					SoapObject request = new SoapObject("Wsx", "AppLoginV2");
					request.addProperty("NodeCode", name);
					request.addProperty("PassWord", base64Password.getBytes());// 密码经过Base64编码
					request.addProperty("Sign", key);
					request.addProperty("Token", deviceId);
					request.addProperty("ClientId", Integer.valueOf(2));
					request.addProperty("Version", "V1.4.0");
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					new HttpTransportSE(url).call("Wsx/AppLoginV2", envelope);
					JSONObject json = new JSONObject(((SoapObject) envelope.bodyIn).getProperty("AppLoginV2Result")
							.toString());
					if (json.getBoolean("Status")) {
						Constant.dtnInfo.setDtn(json.getString("NodeCode"));
						Constant.dtnInfo.setUserBalance(json.getDouble("Balance"));
						Constant.dtnInfo.setKey(key);
						Constant.dtnInfo.setLogoned(true);
						// null marks success; every other path sets a message, and that choice
						// decides which callback runs below.
						message = null;
					} else {
						message = "密码或者账号有误,请重新输入";
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = "网络错误，请稍后重试";
				}
				// Copied into a final local because message is assigned in several branches and
				// the Runnable can only capture a final value.
				final String failure = message;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							listener.success();
						} else {
							listener.failure(failure);
						}
					}
				});
			}
		}.start();
	}
}
