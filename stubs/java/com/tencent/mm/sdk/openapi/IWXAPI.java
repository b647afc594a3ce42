// Stand-in for the WeChat SDK, which no registry here serves: the app's link to WeChat, got from
// WXAPIFactory.createWXAPI.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/** Registers the app's WeChat id; true when done. */
	boolean registerApp(String appId);

	/** Hands a request (share or sign-in) on to WeChat; true when handed on. */
	boolean sendReq(BaseReq req);
}
