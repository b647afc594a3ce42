/*
 * Logs the user in against a SOAP service on a background thread and stores the session in
 * Constant.dtnInfo. function sends the node code, Base64-encoded password, sign key, device token,
 * client id and version; the reply is a JSON string whose Status decides the outcome. On success
 * the node code, balance and KEY are saved, and what 111113 carries the node code. A false Status
 * gives 111114 with a bad-credentials text, and transport, fault or JSON errors give 11117.
 */
package p.cn.webservice;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import p.cn.constant.Constant;

/**
 * @description: 登陆接口
 */
public class Login {
	/**
	 * @description: 登陆
	 */
	public static void function(final Handler HANDLER, final String DTN,
			final String PASSWORD, final String KEY, final String deviceId,
			final int deviceType) {
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				Log.e("TAG", "执行了");
				String serviceUrl = "http://login.example/webservice/apploginService.aspx";
				String method = "AppLoginV2";
				// Namespace Wsx matches the SOAPAction Wsx/AppLoginV2 used in call, so both must
				// change together.
				SoapObject request = new SoapObject("Wsx", method);
				
				request.addProperty("NodeCode", DTN);
				request.addProperty("PassWord",
						Base64.encode(PASSWORD.getBytes(), Base64.DEFAULT));// 密码经过Base64编码
				request.addProperty("Sign", KEY);// key值
				request.addProperty("Token", deviceId);// app 的token值
				request.addProperty("ClientId", Integer.valueOf(2));// 平台值
				request.addProperty("Version","V1.4.0");//版本
				SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				sse.setOutputSoapObject(request);
				sse.bodyOut = request;
				sse.dotNet = true;
				HttpTransportSE httpTransportSE = new HttpTransportSE(
						serviceUrl);
				try {
					httpTransportSE.call("Wsx/AppLoginV2", sse);

				} catch (IOException e) {
					message.what = 11117;
					message.obj = "网络错误，请稍后重试";
					Log.e("1", "1");
					HANDLER.sendMessage(message);
					return;
				} catch (XmlPullParserException e) {
					message.what = 11117;
					message.obj = "网络错误，请稍后重试";
					Log.e("2", "2");
					HANDLER.sendMessage(message);
					return;
				}
				try {
					if (sse != null && sse.getResponse() != null) {
						Log.e("soap", "soap");
						SoapObject so = (SoapObject) sse.bodyIn;
						String callBackResult = so
								.getProperty("AppLoginV2Result")
								.toString();
						try {
							JSONObject json = new JSONObject(callBackResult);
							Log.i("login",callBackResult);
							//json转换完毕
							if(json.getBoolean("Status")){
								message.obj=json.getString("NodeCode");
								// dtnInfo is filled before the message is sent, so the code
								// handling 111113 already sees the new dtn, balance and key.
								Constant.dtnInfo.setDtn(json.getString("NodeCode"));
								Constant.dtnInfo.setUserBalance(json.getDouble("Balance"));
								Constant.dtnInfo.setKey(KEY);
								message.what = 111113;
							}else{
								message.obj="密码或者账号有误,请重新输入";
								message.what=111114;
								Log.e("3", "3");
							}
							// One send serves both Status branches.
							HANDLER.sendMessage(message);
						} catch (JSONException e) {
							message.what = 11117;
							message.obj = "网络错误，请稍后重试";
							Log.e("4","4");
							HANDLER.sendMessage(message);
						}
					} else {
						message.what = 11117;
						message.obj = "网络错误，请稍后重试";
						Log.e("5","5");
						HANDLER.sendMessage(message);
					}
				} catch (SoapFault e) {
					message.what = 11117;
					message.obj = "网络错误，请稍后重试";
					Log.e("6","6");
					HANDLER.sendMessage(message);
				} catch (Exception e) {
					message.what = 11117;
					message.obj = "网络错误，请稍后重试";
					Log.e("7","7");
					HANDLER.sendMessage(message);
				}
			}
		}.start();
	}
}
