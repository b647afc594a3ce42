/*
 * Shows a train order's number and price taken from the launching intent and fetches a travel
 * balance over SOAP on start. The balance reply reaches myhandler as a JSON string whose SvBalance
 * field is displayed. On confirm, the RSA-encrypted password and a six-digit code go to
 * NetWorkActivity under request code 608. When result 608 comes back, the payOrderResult extra is
 * XML whose "string" element holds JSON. A true Success finishes the tracked train screens and
 * this one and opens the success screen; otherwise the server's Message is toasted.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;
import cn.p.dtn.dmtstores.ActivityUtil;
import cn.p.dtn.dmtstores.NetWorkActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import p.cn.RSA.RsaHelper;
import p.cn.constant.Constant;

public class TrainPayInfoActivity extends Activity
{
	
	/**
	 * Passed to HttpClientV2ForSoap.funtion as the message code, so handleMessage can tell the
	 * balance reply apart by what==1.
	 */
	private static final int MSG = 1;
	private TextView orderNo;
	private TextView orderPriceTex;
	private TextView blanceTex;
	private EditText password;
	private Button payInfo;
	private Intent intent;
	private String orderId;
	private double orderPrice;
	private TextView cvMoney;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.train_pay_info_activity);
		
		initView();
		// The shared list is checked first so a re-created activity is not added twice;
		// onActivityResult finishes everything in it after a successful payment when
		// trainActivitys is empty.
		if(!ActivityUtil.trainOrderActivitys.contains(this))
		{
			ActivityUtil.trainOrderActivitys.add(this);
		}
		
		intent=getIntent();
		// Defaults to 0 when the extra is missing; the concatenation below prints a double, so 120
		// shows as "120.0".
		orderPrice=intent.getDoubleExtra("orderPrice", 0);
		orderId=intent.getStringExtra("orderId");
		orderNo.setText(orderId);
		orderPriceTex.setText(orderPrice+"");
		
		getCvMoney();
		
		payInfo.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Only an exactly empty field is rejected; a password of spaces passes on to
				// encryption.
				if("".equals(password.getText().toString()))
				{
					Toast.makeText(TrainPayInfoActivity.this, "密码不能为空", 0).show();
				}else
				{
					Intent intent=new Intent(TrainPayInfoActivity.this,NetWorkActivity.class);
					intent.putExtra("orderID", orderId);
					intent.putExtra("orderPrice", orderPrice);
					intent.putExtra("pasw", RsaHelper.getRSAPayPassword(password.getText().toString()));
					intent.putExtra("unique", getUniqueStr());
					// The same 608 is put in the extra and used as request code; onActivityResult
					// acts only when both request and result code are 608.
					intent.putExtra("requestCode", 608);
					startActivityForResult(intent, 608);
				}
			}
		});
	}
	
	Handler myhandler = new Handler() 
	{  
      @Override  
      public void handleMessage(Message msg) 
      {  
    	  // Balance reply: SvBalance goes into cvMoney; a JSON error is only logged and leaves the
    	  // old text.
    	  if(msg.what==MSG)
    	  {
    		  String json=(String)msg.obj;
    		  try
    		  {
    			JSONObject  object=  new JSONObject(json);
    			String cvMoneyStr=object.getString("SvBalance");
    			cvMoney.setText(cvMoneyStr);
    		} catch (JSONException e)
    		{
    			e.printStackTrace();
    		}
    	  }
    	  
    	  // A reply tagged 703 puts the same SvBalance field into blanceTex instead.
    	  if(msg.what==703)
    	  {
    		  String jsonstring=(String) msg.obj;
    		  JSONObject jsonObject;
    		try
    		  {
    			  jsonObject = new JSONObject(jsonstring);
    			  String SvBalance = jsonObject.getString("SvBalance");
    			  blanceTex.setText(SvBalance);
    		  } catch (JSONException e) 
    		  {
    			  e.printStackTrace();
    		  }
    	  }
        
      }  
    }; 

	
	private void initView()
	{
		orderNo=(TextView) findViewById(R.id.pay_train_order_no);
		orderPriceTex=(TextView) findViewById(R.id.pay_train_order_price);
		blanceTex=(TextView) findViewById(R.id.my_money);
		password=(EditText) findViewById(R.id.pay_train_password);
		payInfo=(Button) findViewById(R.id.train_confirm_pay);
		cvMoney=(TextView) findViewById(R.id.pay_train_cv_money);
	}
	
	private void getCvMoney()
	{
		HashMap<String, Object> params=new HashMap<String,Object>();
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("auth", "test");
		// The handler and MSG are handed over so the reply is delivered to myhandler with what==1.
		HttpClientV2ForSoap.funtion(myhandler, ServerApi.dmtUrl(), params, "GetTravelBalance", "GetTravelBalanceResult", "http://tempuri.org/", MSG);
	}
	
	// Reuses the stored six-digit code for 24 hours, otherwise creates and stores a new one
	private String getUniqueStr()
	{
		String uniqueStr=null;
		SharedPreferences sharedPreferences=getSharedPreferences("uniqueString", Context.MODE_PRIVATE);
		uniqueStr=sharedPreferences.getString("uniqueString", null);
		long saveFirstTime=sharedPreferences.getLong("firstTime", 0);
		long nowTime=System.currentTimeMillis();
		// Negative until a full day has passed since firstTime; stored 23 hours ago gives
		// 82,800,000 - 86,400,000 = -3,600,000, so the code is reused. With no stored time,
		// firstTime is 0 and the value is hugely positive.
		long min_24hours=nowTime-saveFirstTime-(1000*60*60*24);
		int strInt;
		if((uniqueStr==null)||(min_24hours>=0))
		{
			// Six independent digits 0–9 joined as text, so leading zeros survive, e.g. "047310".
			Random random=new Random();
			strInt=random.nextInt(10);
			uniqueStr=Integer.toString(strInt);
			
			strInt=random.nextInt(10);
			uniqueStr+=Integer.toString(strInt);
			strInt=random.nextInt(10);
			uniqueStr+=Integer.toString(strInt);
			strInt=random.nextInt(10);
			uniqueStr+=Integer.toString(strInt);
			strInt=random.nextInt(10);
			uniqueStr+=Integer.toString(strInt);
			strInt=random.nextInt(10);
			uniqueStr+=Integer.toString(strInt);
			
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putString("uniqueString", uniqueStr);
			// The timestamp is reset only when a new code is made, so the 24 hours count from
			// creation, not from last use.
			editor.putLong("firstTime", System.currentTimeMillis());
			editor.commit();
		}
		
		return uniqueStr;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if((requestCode==608)&&(resultCode==608))
		{
			// The returned XML is read by xmlPaser; an empty result makes new JSONObject("")
			// throw, which the catch below only logs.
			InputStream inputStream=new ByteArrayInputStream(data.getStringExtra("payOrderResult").getBytes());
			String cvPayResultJsonString=xmlPaser(inputStream);
			try
			{
				JSONObject cvPayResultJSONObject=new JSONObject(cvPayResultJsonString);
				boolean isSuccess=cvPayResultJSONObject.getBoolean("Success");
				if(isSuccess)
				{
					// trainOrderActivitys is finished only when trainActivitys is empty;
					// checkedPas is cleared only on the trainActivitys path.
					if(ActivityUtil.trainActivitys.size()>0)
					{
						for(Activity activity:ActivityUtil.trainActivitys)
						{
							activity.finish();
						}
						ActivityUtil.checkedPas.clear();
					}else if(ActivityUtil.trainOrderActivitys.size()>0)
					{
						for(Activity activity:ActivityUtil.trainOrderActivitys)
						{
							activity.finish();
						}
					}
					finish();
					Intent intent=new Intent(this,TrainOrderPaySuccess.class);
					startActivity(intent);
				}else
				{
					Toast.makeText(TrainPayInfoActivity.this, cvPayResultJSONObject.getString("Message"), 0).show();
				}
			}catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Walks the pull-parser events and keeps the text of the last <string> element; returns ""
	 * when none is found or on a parse or IO error.
	 */
	private String xmlPaser(InputStream inputStream)
	{
		String jsonString="";
		XmlPullParser xmlPullParser=Xml.newPullParser();
		try
		{
			xmlPullParser.setInput(inputStream, "utf-8");
			int evenType=xmlPullParser.getEventType();
			while(evenType!=XmlPullParser.END_DOCUMENT)
			{
				switch(evenType)
				{
				case XmlPullParser.START_DOCUMENT:
					
					break;
				case XmlPullParser.START_TAG:
					if("string".equals(xmlPullParser.getName()))
					{
						jsonString=xmlPullParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				evenType=xmlPullParser.next();
			}
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return jsonString;
	}

}
