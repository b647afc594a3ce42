/*
 * Performs SOAP 1.1 calls with ksoap2. funtion starts a new thread that runs call and reports the
 * outcome to the listener. call builds the request from the parameter map, posts it with
 * SOAPAction namespace + method, and returns the named result property as text. Any exception
 * becomes a failure carrying the fixed ERROR text, and listeners run on the worker thread, not the
 * UI thread.
 */
package cn.com.dalmetra.utils;

import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 调用 webservice（SOAP 1.1），在子线程里执行，结果交给 listener。
 */
public class HttpSoapUtil {

	public static final String ERROR = "网络错误，请稍后重试";

	public static void funtion(final String url, final Map<String, Object> params, final String method,
			final String resultProperty, final String namespace, final HttpResponseListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.success(call(url, params, method, resultProperty, namespace));
				} catch (Exception e) {
					e.printStackTrace();
					listener.failure(ERROR);
				}
			}
		}.start();
	}

	/** 同步调用，返回 resultProperty 的文本。 */
	static String call(String url, Map<String, Object> params, String method, String resultProperty,
			String namespace) throws Exception {
		SoapObject request = new SoapObject(namespace, method);
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			request.addProperty(entry.getKey(), entry.getValue());
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet mode makes ksoap2 write the parameters in the namespace-qualified form that .NET
		// web services read.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// The SOAPAction is the namespace and method joined directly, e.g. namespace "ns/" and
		// method "AppLogout" give "ns/AppLogout".
		new HttpTransportSE(url).call(namespace + method, envelope);
		// A body with no response is turned into an exception, so the caller reports a failure
		// instead of reading a missing property.
		if (envelope.getResponse() == null) {
			throw new IllegalStateException("no " + resultProperty);
		}
		return ((SoapObject) envelope.bodyIn).getProperty(resultProperty).toString();
	}
}
