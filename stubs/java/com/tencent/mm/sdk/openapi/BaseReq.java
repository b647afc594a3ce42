// Stand-in for the WeChat SDK, which no registry here serves: what the requests sent with
// IWXAPI.sendReq have in common.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	/** Tells the app's requests apart (the callers put the current time in it). */
	public String transaction;
}
