// Stand-in for the WeChat SDK, which no registry here serves: sharing a message.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		/** scene: 0 (the default) shares to a chat, WXSceneTimeline to the timeline (朋友圈). */
		public static final int WXSceneTimeline = 1;

		public int scene;
		public WXMediaMessage message;

		@Override
		public String toString() {
			return "SendMessageToWX transaction=" + transaction + " scene=" + scene + " " + message;
		}
	}
}
