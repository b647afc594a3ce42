// Stand-in for the WeChat SDK, which no registry here serves: a shared message, a web page with
// its title, description and thumbnail (JPEG/PNG bytes).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	@Override
	public String toString() {
		return "title=" + title + " description=" + description + " url="
				+ (mediaObject == null ? null : mediaObject.webpageUrl)
				+ " thumb=" + (thumbData == null ? 0 : thumbData.length) + " bytes";
	}
}
