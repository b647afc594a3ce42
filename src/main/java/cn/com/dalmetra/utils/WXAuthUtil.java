/*
 * Wraps the WeChat open SDK to share web pages and to request login authorization. The constructor
 * only stores the Context. Each sending method first calls register(), which creates the shared
 * static IWXAPI and registers the app id, then builds a request and sends it through that api.
 * Web-page shares carry a title and a URL, and some add a 150x150 thumbnail. sendReq sets scene 1,
 * while sendReq2 leaves the scene unset.
 */
package cn.com.dalmetra.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import p.cn.constant.Constant;

public class WXAuthUtil {
	// IWXAPI是第三方app和微信通信的openapi接口
	private static IWXAPI api;
	private Context context;
	private static final String weixin = Constant.appInfos.wxappid;

	public static void authToWX() {

	}

	public WXAuthUtil(Context context) {
		regToWX(context);
	}

	private void regToWX(Context context) {
		this.context = context;
	}

	/**
	 * Must run before any api.sendReq, since api is only assigned here; every public sender calls
	 * it first.
	 */
	private void register() {
		api = WXAPIFactory.createWXAPI(context, weixin, true);
		api.registerApp(weixin);
	}

	public void sendReq(String title, String url, Bitmap bitmap) {
		register();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;

		// The bitmap must be non-null; it is scaled to 150x150 before conversion, and the true
		// flag is passed on to PictureUtil.
		msg.thumbData = PictureUtil.bmpToByteArray(getBitmap(bitmap), true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 1: 分享到朋友圈
		req.scene = 1;
		// The current time in milliseconds serves as the request's transaction id, which tells
		// successive requests apart.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
        api.sendReq(req);
	}
	
	public void sendReq(String title, String url) {
		register();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 1: 分享到朋友圈
		req.scene = 1;
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		api.sendReq(req);
	}
	
	
	public void sendReq2(String title, String url) {
		register();
	    WXWebpageObject webpage =new WXWebpageObject();  
	    webpage.webpageUrl = url;  
	    WXMediaMessage msg =new WXMediaMessage(webpage);  
	    msg.title = title;  
	    msg.description = title;  
	    // Unlike sendReq, no scene is set on this request, and the description repeats the title.
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
        api.sendReq(req);
	}
	public void sendReq2(String content, String url, Bitmap bitmap) {
		register();
	    WXWebpageObject webpage =new WXWebpageObject();  
	    webpage.webpageUrl = url;  
	    WXMediaMessage msg =new WXMediaMessage(webpage);  
	    // The title is fixed here; the caller's content text goes into the description instead.
	    msg.title = "分享商品";
	    msg.description = content;  
	    msg.thumbData = PictureUtil.bmpToByteArray(getBitmap(bitmap), true);
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
        api.sendReq(req);
	}
	
	public void getToken() {
	
			register();
			final SendAuth.Req req = new SendAuth.Req();
			// Requests the snsapi_userinfo scope; the fixed state value goes out unchanged with
			// the request.
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			api.sendReq(req);
	}

	// 缩放为150x150的缩略图
	private Bitmap getBitmap(Bitmap bitmap) {
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
		return thumbBmp;

	}

	// 判断是否有安装微信，未安装时返回true
	public boolean isIntanll() {
		// Asks the package manager for a launch intent of the WeChat package; no intent means it
		// is not installed or cannot be launched.
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage("com.tencent.mm");
		if (intent == null) {
			return true;
		} else {
			return false;
		}
	}

}
