/*
 * Shows the user's shop name and type from Constant.dtnInfo and offers two buttons that share an
 * invitation link to the user's shop through the WeChat SDK. Each click first checks that the
 * WeChat app is installed, then calls regToWX to create and register the IWXAPI and sendReq to
 * post a webpage message. ShareType 1 targets the timeline; the other button's value leaves the
 * default scene. Without the app a toast asks the user to install it.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import p.cn.constant.Constant;

public class MyShopActivity extends Activity {
	private Button back;
	
	private ImageView shopIcon,shopTypeIcon;
	
	private TextView shopName,shopType;
	private View shareFriend,shareFriends;
	private IWXAPI api;
	private static final String weixin = "YOUR_WECHAT_APP_ID";
	private int ShareType;
	
	/**
	 * Must run before sendReq, which uses api; each click creates and registers a new instance
	 * with the app id.
	 */
	private void regToWX(){
		api = WXAPIFactory.createWXAPI(this, weixin, true);
		api.registerApp(weixin);
	}
	
	private void sendReq(int ShareType) {
		String title = "我在网上行开店啦，赶紧来逛逛选购你心仪的商品吧！";
		// The link carries the user's dtn as a query parameter so it opens this user's shop; the
		// same link also serves as the message description.
		String url   = "http://shop.example/mobile/InviteShopping.aspx?dtn="+Constant.dtnInfo.getDtn();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg 		= new WXMediaMessage(webpage);
		msg.title 				= title;
		msg.description 		= url;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Only 1 selects the timeline; any other value leaves the scene at the request's default.
		if(ShareType == 1) {
			req.scene 				= SendMessageToWX.Req.WXSceneTimeline;//朋友圈
		}
		// The current time in milliseconds serves as this request's transaction id.
		req.transaction 		= String.valueOf((System.currentTimeMillis()));//事务处理
		req.message 			= msg;
		
		api.sendReq(req);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shop);
		
		shopIcon 		= (ImageView) findViewById(R.id.my_shop_icon);
		shopTypeIcon 	= (ImageView) findViewById(R.id.my_shop_type_icon);
		
		shopName 		= (TextView) findViewById(R.id.my_shop_shop_name);
		shopType 		= (TextView) findViewById(R.id.my_shop_shop_type);
		
		shopName.setText(Constant.dtnInfo.getShopName());
		shopType.setText(Constant.dtnInfo.getUserType());
		
		Constant.dtnInfo.getUserTypeId().equals("3");
		shareFriend  = (View) findViewById(R.id.my_shop_invite_friend);
		shareFriends = (View) findViewById(R.id.my_shop_invite_friends);
		
		shareFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到微信
				Intent intent   = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
				// getLaunchIntentForPackage returns null when the package is not installed or has
				// no launcher activity, which serves as the install check.
				if(intent != null) {
					regToWX();
					ShareType = 2;
					sendReq(ShareType);
				}else {
					Toast.makeText(MyShopActivity.this, "您尚未安装微信软件，如需要使用，请安装", Toast.LENGTH_SHORT).show();
				}
			}
		});
		shareFriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到朋友圈
				Intent intent   = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
				if(intent != null) {
					regToWX();
					ShareType = 1;
					sendReq(ShareType);
				}else {
					Toast.makeText(MyShopActivity.this, "您尚未安装微信软件，如需要使用，请安装", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
}
