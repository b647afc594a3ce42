// Stand-in for the WeChat SDK, which no registry here serves: signing in with WeChat.
package com.tencent.mm.sdk.openapi;

public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public String toString() {
			return "SendAuth transaction=" + transaction + " scope=" + scope + " state=" + state;
		}
	}
}
