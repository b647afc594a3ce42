/*
 * Requests the product categories under a parent id with a SOAP GetProductType call on a
 * background thread. The outcome goes to the Handler: what = 501 with the result string on
 * success, and what = 11117 with no payload on a transport error, an XML error, a SOAP fault or an
 * absent response.
 */
package p.cn.webservice;

import android.os.Handler;
import android.os.Message;

import cn.com.dalmetra.utils.ServerApi;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

//获取子分类信息
//使用webservice获取商品分类
public class GetClassChildProduct {

	public static void function(final Handler handler, int parentId) {
		final int ParentId=parentId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A fresh Message is built rather than obtained from the handler; exactly one is
				// sent on each handled path.
				Message message = new Message();
				String URL = ServerApi.dmtUrl();
				String NAMESPACE = "http://tempuri.org/";
				String METHODNAME = "GetProductType";
				String SOAP_ACTION = NAMESPACE + METHODNAME;
				SoapObject Request = new SoapObject(NAMESPACE, METHODNAME);
				Request.addProperty("parentid", ParentId);
				Request.addProperty("clientid", 1);
				Request.addProperty("auth", "test");

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.bodyOut = Request;
				envelope.setOutputSoapObject(Request);
				HttpTransportSE httpTranstation = new HttpTransportSE(URL);
				try {
					// A failed call returns right after reporting 11117, so the response handling
					// below runs only after a completed call.
					httpTranstation.call(SOAP_ACTION, envelope);
				} catch (IOException e) {
					e.printStackTrace();
					message.what = 11117;
					handler.sendMessage(message);
					return;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					message.what = 11117;
					handler.sendMessage(message);
					return;
				}
				String result;
				try {
					// getResponse throws SoapFault when the server replied with a fault, which is
					// reported as 11117 below.
					if (envelope != null && envelope.getResponse() != null) {
						// The payload comes from bodyIn's GetProductTypeResult property, and its
						// toString form is what the handler receives.
						Object result2 = ((SoapObject) envelope.bodyIn)
								.getProperty("GetProductTypeResult");
						result = result2.toString();
						System.out.println(result);
						message.what = 501;
						message.obj = result;
						handler.sendMessage(message);
					} else {
						message.what = 11117;
						handler.sendMessage(message);
					}
				} catch (SoapFault e) {
					e.printStackTrace();
					message.what = 11117;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

}
