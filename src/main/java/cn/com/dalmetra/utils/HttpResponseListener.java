/*
 * Callback pair for HttpSoapUtil.funtion: success receives the raw result text and failure a
 * message, both on its worker thread.
 */
package cn.com.dalmetra.utils;

public interface HttpResponseListener {
	void success(String res);

	void failure(String message);
}
