/*
 * Fetches one page of the user's purse history from a SOAP service on a background thread.
 * function sends the current dtn from Constant.dtnInfo with the history type, page index, key and
 * unique string. It reports the raw result string as what 0x45c, or 11117 with a retry text on
 * transport, fault or parsing failure. Constant.dtnInfo must already hold the dtn, which Login
 * stores on a successful sign-in.
 */
package p.cn.webservice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import p.cn.constant.Constant;

   public class GetUserPurseHis {
	   
	   public static void function(final Handler HANDLER,
			   final int HISTYPE,final int INDEX,final String KEY,
			   final String UNIQUESTR){
		   new Thread() {
				@Override
				public void run() {
					Message message = new Message();
					String serviceUrl = "http://svc1.example/etradeexpertv2/appservice.asmx";
					String method = "GetUserPurseHis";
					SoapObject request = new SoapObject("http://tempuri.org/",
							method);
					// The dtn is read when the thread runs, not when function is called.
					request.addProperty("dtn", Constant.dtnInfo.getDtn());
					request.addProperty("hisType",Integer.valueOf(HISTYPE));
					request.addProperty("clientID",Integer.valueOf(2));
					request.addProperty("pageIndex",Integer.valueOf(INDEX));
					request.addProperty("key", KEY);
					request.addProperty("uniqueStr", UNIQUESTR);
					SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					Log.e("request", request.toString());
					sse.setOutputSoapObject(request);
					sse.bodyOut = request;
					sse.dotNet = true;
					HttpTransportSE httpTransportSE = new HttpTransportSE(
							serviceUrl);
					try {
						httpTransportSE.call("http://tempuri.org/"
								+ method, sse);

					} catch (IOException e) {
						// Returning after each transport failure keeps to one message per call and
						// skips reading an envelope that got no reply.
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
						// getResponse throws SoapFault on a server fault, handled below; a null
						// response takes the else branch.
						if (sse != null && sse.getResponse() != null) {
							Log.d("soap","soap");
							SoapObject so = (SoapObject) sse.bodyIn;
							System.out.println(so);
							System.out.println(so.getProperty("GetUserPurseHisResult"));
							String callBackResult = so
									.getProperty("GetUserPurseHisResult")
									.toString();
							message.what = 0x45c; // BalnDetaiActivity 等的是 0x45c
							message.obj = callBackResult;
                            Log.e("e", callBackResult);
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
