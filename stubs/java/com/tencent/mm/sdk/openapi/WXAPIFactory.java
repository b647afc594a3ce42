// Stand-in for the WeChat SDK, which no registry here serves. There is no WeChat to talk to here,
// so the IWXAPI it makes writes each registration and request to the log and reports it as
// handed on, as the SDK does once WeChat has the request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	private static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		Log.i(TAG, "createWXAPI " + appId + " checkSignature=" + checkSignature);
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Log.i(TAG, "sendReq " + req);
				return true;
			}
		};
	}
}
