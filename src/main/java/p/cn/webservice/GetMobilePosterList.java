/*
 * Fetches the home-page banner list from a SOAP web service on a background thread and reports the
 * outcome to the caller's Handler. getJSONString starts a thread that builds a request with fixed
 * store, client and auth properties, calls the service and sends one message. That message is what
 * 111131 with the raw result string, or what 11117 with a retry-later text on any transport, fault
 * or parsing failure. The Handler must handle both codes.
 */
package p.cn.webservice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.dalmetra.utils.ServerApi;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GetMobilePosterList {
	/**
	 * 首页轮播banner
	 */
	public static void getJSONString(final Handler HANDLER) {
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				String serviceUrl = ServerApi.dmtUrl();
				String method = "GetMobilePosterList";
				// The namespace here and the SOAPAction passed to call below share the same prefix
				// plus method name, so a change to one must be made to the other.
				SoapObject request = new SoapObject(
						"http://tempuri.org/", method);
				request.addProperty("AppStoreid", "81120");
				request.addProperty("clientID", Integer.valueOf(2));
				request.addProperty("auth", "test");
				SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				Log.e("request", request.toString());
				sse.setOutputSoapObject(request);
				sse.bodyOut = request;
				// dotNet makes ksoap2 write the request in the form ASP.NET web services expect.
				sse.dotNet = true;
				HttpTransportSE httpTransportSE = new HttpTransportSE(
						serviceUrl);
				try {
					httpTransportSE.call("http://tempuri.org/"
							+ method, sse);

				} catch (IOException e) {
					// Each transport failure reports and returns at once, so the response parsing
					// below never runs on an envelope that got no reply.
					message.what = 11117;
					message.obj = "网络错误，请稍后重试";
					HANDLER.sendMessage(message);
					Log.e("e", "1");
					return;
				} catch (XmlPullParserException e) {
					message.what = 11117;
					message.obj = "网络错误，请稍后重试";
					HANDLER.sendMessage(message);
					Log.e("e", "2");
					return;
				}
				try {
					// getResponse throws SoapFault when the server answered with a fault, which is
					// caught below; a null response takes the else branch.
					if (sse != null && sse.getResponse() != null) {
						// bodyIn holds the whole response element, and its result property is
						// passed on as a string without further parsing.
						SoapObject so = (SoapObject) sse.bodyIn;
						String callBackResult = so
								.getProperty("GetMobilePosterListResult")
								.toString();
						message.what = 111131;
						message.obj = callBackResult;
						HANDLER.sendMessage(message);
					} else {
						message.what = 11117;
						message.obj = "网络错误，请稍后重试";
						HANDLER.sendMessage(message);
						Log.e("e", "3");
					}
				} catch (SoapFault e) {
					message.what = 11117;
					message.obj = "网络错误，请稍后重试";
					HANDLER.sendMessage(message);
					Log.e("e", "4");
				} catch (Exception e) {
					message.what = 11117;
					message.obj = "网络错误，请稍后重试";
					HANDLER.sendMessage(message);
					Log.e("e", "5");
				}
			}
		}.start();
	}
	
}
