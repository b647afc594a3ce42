/*
 * Shows an invitation screen: a QR image of a registration link that carries the user's dtn, the
 * name of a shop and text from a server config. onCreate sends two SOAP requests. GetConfig's
 * listener posts message 1 with the three config strings, and GetShopsBycode replies to the same
 * handler under the code held in msg (16). The handler updates the views on the thread that
 * created it. The GetShopsBycode request is signed with an MD5 of the dtn plus a six-digit string
 * that getUniqueStr keeps in SharedPreferences.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.Shop;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.HttpResponseListener;
import cn.com.dalmetra.utils.HttpSoapUtil;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.com.dalmetra.utils.ServerApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;

public class InvitegetShop extends Activity {

	private Gson gson;
	private ImageView imageView;
	private String uri="http://barcode.example/qrcimage.aspx?msg=";
	/**
	 * This field initializer reads Constant.dtnInfo when the activity object is constructed, so it
	 * must already be set by then.
	 */
	private String urlMsg="http://sso.example/mobile/regforapp.aspx?r="+Constant.dtnInfo.getDtn();
	private TextView tiltle,urlText,remarkText,titleText;
	private ImageLoadApiV1 apiV1;
	/**
	 * The reply code for the shop request. The handler compares incoming messages against this
	 * field, which is separate from the config reply code 1.
	 */
	private int msg=16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_er_acitivity);
		gson=new Gson();
		// Views are looked up before any request starts, so the handler and the click listener
		// always find them set.
		init();
		getMessage(2);
		apiV1=ImageLoadApiV1.getIntance(getApplicationContext());
		// The registration link is appended to the QR query as is, with no URL encoding.
		apiV1.displayImage(uri+urlMsg, imageView);
		urlText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlText
						.getText().toString()));
				startActivity(intent);
			}
		});
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("dtn", Constant.dtnInfo.getDtn());
		hashMap.put("pageIndex", 1);
		hashMap.put("clientId", 1);
		// The key is the MD5 of the dtn followed by the six digits. For example, dtn "A1" with
		// "123456" hashes "A1123456".
		hashMap.put("key", MD5Util.MD5String(Constant.dtnInfo.getDtn()+getUniqueStr()));
		hashMap.put("uniqueStr", getUniqueStr());
		
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(),
				hashMap, "GetShopsBycode", "GetShopsBycodeResult", "http://tempuri.org/",
				msg);
	}
	private void getMessage(int type){
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("clientID", 2);
		params.put("type", type);
		// The sign is the MD5 of "2", the type and "test". For type 2 that is "22test".
		params.put("sign", MD5Util.MD5String("2"+type+"test"));
		HttpSoapUtil.funtion(ServerApi.dmtUrl(), params, "GetConfig", "GetConfigResult", "http://tempuri.org/", new HttpResponseListener() {
			
			@Override
			public void success(String str) {
				try {
					JSONObject jsonObject=new JSONObject(str);
					// Only a successful reply posts a message. A failure, a parse error or a call
					// to failure leaves the text views unchanged.
					if(jsonObject.getBoolean("Success")){
						Message message=handler.obtainMessage();
						message.what=1;
						// The array order is Content, Remark, Parameter. The handler puts Content
						// in remarkText, Remark in titleText and Parameter plus the dtn in
						// urlText.
						message.obj=new String[]{jsonObject.getString("Content"),
					    jsonObject.getString("Remark"),
						jsonObject.getString("Parameter")};
					
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
				
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void failure(String str) {
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == InvitegetShop.this.msg) {
				String string = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(string);
					boolean bool = jsonObject.getBoolean("Success");
					if (bool) {
						ArrayList<Shop> arrayList = gson.fromJson(
								jsonObject.getString("SearchShopList"),
								new TypeToken<List<Shop>>() {
								}.getType());
						// Only the first shop's name is shown, and an empty or missing list leaves
						// the title unchanged.
						if (arrayList != null && !arrayList.isEmpty()) {
							tiltle.setText(arrayList.get(0).ShopName);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if(msg.what==1){
			  String [] strings=(String[]) msg.obj;
			  remarkText.setText(strings[0]);
			  titleText.setText(strings[1]);
			  // The click listener set in onCreate opens whatever text urlText holds, so a tap
			  // does something useful only after this reply has arrived.
			  urlText.setText(strings[2]+Constant.dtnInfo.getDtn());
			}

		};
	};

	private void init() {
		
		tiltle=(TextView) findViewById(R.id.shop_er_title);
		urlText=(TextView) findViewById(R.id.shop_er_url_text);
		imageView=(ImageView) findViewById(R.id.shop_er_imageview);
		remarkText=(TextView) findViewById(R.id.shop_er_remark_text);
		titleText=(TextView) findViewById(R.id.shop_er_title_text);
	}
	
	// Six random digits, stored and reused until 24 hours have passed.
	private String getUniqueStr() {
		
		
		SharedPreferences	preferences=getSharedPreferences("uniqueString", Context.MODE_PRIVATE);
		String uniqueString=preferences.getString("uniqueString", null);
		// Defaults to 0 when nothing is stored yet. That case is already covered by the null check
		// on the string.
		long firstTime=preferences.getLong("firstTime", 0);
		long nowTime=System.currentTimeMillis();
		long spacePtime=nowTime-firstTime;
		long time24hs=24*60*60*1000;
		// Regenerates when nothing is stored or at least 86,400,000 ms have passed. For example,
		// stored at 1,000 and now 86,401,000 gives a difference of exactly 86,400,000, so a new
		// string is made.
		if(uniqueString==null||(spacePtime-time24hs)>=0){
		
			// Each of the six draws is a digit from 0 to 9, so leading zeros are kept, as in
			// "042917".
			Random random = new Random();
			int n = random.nextInt(10);
			uniqueString = Integer.toString(n);
			int m = random.nextInt(10);
			uniqueString = uniqueString + Integer.toString(m);
			n = random.nextInt(10);
			uniqueString = uniqueString + Integer.toString(n);
			m = random.nextInt(10);
			uniqueString = uniqueString + Integer.toString(m);
			n = random.nextInt(10);
			uniqueString = uniqueString + Integer.toString(n);
			m = random.nextInt(10);
			uniqueString = uniqueString + Integer.toString(m);
			SharedPreferences.Editor editor=preferences.edit();
			editor.putString("uniqueString", uniqueString);
			// The time is stored only when a new string is made, so reading it again does not
			// restart the 24 hours.
			editor.putLong("firstTime", System.currentTimeMillis());
			editor.commit();
			
		}
		return uniqueString;

	}
}
