/*
 * Lazily creates one shared client instance. The synchronized getter stops two threads from each
 * creating their own instance.
 */
package cn.com.dalmetra.http;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 全局共用的 AsyncHttpClient。
 */
public class HttpClientApiV1 extends AsyncHttpClient {

	private static HttpClientApiV1 instance;

	public static synchronized HttpClientApiV1 getHttoClientApiV1Instance() {
		if (instance == null) {
			instance = new HttpClientApiV1();
		}
		return instance;
	}
}
