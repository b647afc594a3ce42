/*
 * Shows a screen that either charges the selected cards to the signed-in user or transfers them to
 * another account, chosen by the integer "type" extra of the launching intent (1 or 2). Card
 * count, gift amount and total money come from intent extras and are only displayed. While the
 * recipient field is edited, text that fits an email or an 11-digit mobile pattern starts a SOAP
 * lookup whose reply fills in the recipient's name. Submitting sends a ChargeCard or TransferCard
 * SOAP call. Both kinds of reply come back through the shared handler, which closes the progress
 * dialog and routes each reply by its message code.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.DialogUtils;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;

public class CardRechargeAndTransfer extends Activity implements TextWatcher, View.OnClickListener{

	/**
	 * Message codes handed to the SOAP helper: MSG tags recipient-name lookups and MSG1 tags
	 * charge or transfer submissions, so the handler can route each reply.
	 */
	private final static int MSG = 1;
	private final static int MSG1 = 2;
	private TextView titleView;//标题
	private TextView cardNumView;//卡数量
	private TextView cardTotalMoneyView;//卡总金额
	private TextView personName;//个人姓名
	private TextView otherPersonName;//接收方个人姓名
	private TextView person_card_give_ep;
	private TextView txt_card_GiveEP_Tip1;
	private EditText passwordEdit;//支付密码
	private EditText otherPersonNoEdit;//接收方账号
	private Button submitBtn;
	private Intent intent;
	private View rechargeView;//充值布局
	private View transferView;//转让布局
	/**
	 * 1 means recharge and 2 means transfer; request treats every value other than 1 as a
	 * transfer.
	 */
	private int currentType;//当前操作类型
	private DialogUtils dialogUtils;
	/**
	 * Shared by lookups and submissions and cleared before each call, so keys from a name lookup
	 * never stay in a charge or transfer request.
	 */
	private HashMap<String , Object> params;
	/**
	 * Every branch closes dialogUtils, which was created and shown before the matching request
	 * went out. Code 11117 is treated as a network error. An exception while parsing a submission
	 * reply is only printed, so the screen stays open with no message.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==11117){
				dialogUtils.close();
				showToast("网络错误,稍后再试");
			}else{
				if(msg.what==MSG){
					dialogUtils.close();
					setNameToView((String)msg.obj);
				}
				if(msg.what==MSG1){
					dialogUtils.close();
					try {
						response((String)msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_transfer_activity);
		intent = this.getIntent();
		initView();
		setDataToView();
	}
	
	private void initView(){
		titleView = (TextView)findViewById(R.id.person_card_type_title);
		cardNumView = (TextView)findViewById(R.id.person_card_num);
		cardTotalMoneyView = (TextView)findViewById(R.id.person_card_total_money);
		
		personName = (TextView)findViewById(R.id.card_person_no);
		otherPersonName = (TextView)findViewById(R.id.card_other_person_no);
		passwordEdit = (EditText)findViewById(R.id.person_password);
		otherPersonNoEdit = (EditText)findViewById(R.id.card_other_person_no_edit);
		submitBtn = (Button)findViewById(R.id.card_submit_btn);
		rechargeView = findViewById(R.id.card_recharge_view);
		transferView = findViewById(R.id.card_transfer_view);
		
		person_card_give_ep=(TextView)findViewById(R.id.person_card_give_ep);
		
		otherPersonNoEdit.addTextChangedListener(this);
		txt_card_GiveEP_Tip1=(TextView)findViewById(R.id.txt_card_GiveEP_Tip1);
		txt_card_GiveEP_Tip1.setText(Constant.appInfos.chongzhimachargetip);
		
		submitBtn.setOnClickListener(this);
	}
	
	/**
	 * 绑定对应的数据给指定view
	 */
	private void setDataToView(){
		// A missing extra gives 0, which matches neither case in changeViewByData, so the title
		// and button text stay empty.
		currentType = intent.getIntExtra("type", 0);
		changeViewByData(currentType);
	}
	
	/**
	 * 根据intent类型改变当前view
	 * @param type 传入的intent的key为type
	 */
	private void changeViewByData(int type){
		String title = "";
		switch (type) {
		case 1:
			title = "充值";
			// Recharge always goes to the signed-in user, so only that user's name and account are
			// shown.
			transferView.setVisibility(View.GONE);
			personName.setText(Constant.dtnInfo.getName()+"["+Constant.dtnInfo.getDtn()+"]");			
			break;
		case 2:
			title = "转让";
			rechargeView.setVisibility(View.GONE);
			transferView.setVisibility(View.VISIBLE);
			break;
		}
		titleView.setText(title);
		submitBtn.setText(title);
		// Extras that are missing show as 0.
		cardNumView.setText(intent.getIntExtra("cardNum",0)+"");
		person_card_give_ep.setText(intent.getIntExtra("cardGiveEP", 0)+"");
		cardTotalMoneyView.setText(intent.getIntExtra("cardTotalMoney",0)+"");
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		Pattern p = Pattern.compile("\\w+@(\\w+.)+[a-z]{2,3}");//邮箱验证规则
		Matcher m = p.matcher(s.toString());
		if (m.matches()) {//邮箱
			getOtherPersonName();
		}else {
			Pattern MOBILEPHONE = Pattern.compile("(13|15|18|14)\\d{9}");//手机号机验证规则
			// A prefix of 13, 14, 15 or 18 plus nine digits is exactly 11 characters, e.g.
			// 13812345678 starts a lookup.
			if(s.length()== 11 && MOBILEPHONE.matcher(s.toString()).matches()){
				getOtherPersonName();
			}
		}
	}
	
	/**
	 * 根据输入的接受其账号，获取用户姓名，账号可能是手机号或邮箱
	 */
	private void getOtherPersonName(){
		// Created lazily because either a lookup or a submit may be the first to need the progress
		// dialog.
		if(null == dialogUtils){
			dialogUtils = new DialogUtils(this);
		}
		dialogUtils.show();
		if(null == params){
			params = new HashMap<String, Object>();
		}
		params.clear();
		params.put("dtnOrPhone", otherPersonNoEdit.getText().toString());
		params.put("clientID", 2);
		params.put("auth", "test");
		// The reply comes back to handler tagged MSG and goes to setNameToView.
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params,
				"QueryUserByDtnOrPhone", "QueryUserByDtnOrPhoneResult",
				"http://tempuri.org/", MSG);
	}
	
	private void setNameToView(String data){
		try {
			JSONObject jsonObject = new JSONObject(data);
			// A reply without Success or UserName throws JSONException, which is only printed, so
			// the name shown before stays on screen.
			if(jsonObject.getBoolean("Success")){
				otherPersonName.setText(jsonObject.getString("UserName"));
			}else{
				Toast.makeText(this, jsonObject.getString("Message"),Toast.LENGTH_LONG).show();
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if(!editFilter()){
			showToast("请检查是否输入正确");
			return;
		}
		if(null == dialogUtils){
			dialogUtils = new DialogUtils(this);
		}
		dialogUtils.show();
		request();
	}
	
	/**
	 * 判断输入框是否有输入，保证输入框不能为空
	 */
	private boolean editFilter(){
		if(passwordEdit.getText().toString().length()<=0){
			return false;
		}
		// Only a transfer needs a recipient, because recharging targets the signed-in user's own
		// account.
		if(currentType == 2){
			if(otherPersonNoEdit.getText().toString().length()<=0){
				return false;
			}
		}
		return true;
	}
	
	private void showToast(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 网络请求，充值或者转让
	 */
	private void request(){
		if(null == params){
			params = new HashMap<String, Object>();
		}
		params.clear();
		// Passed on unchanged from the launching intent. If the extra is missing, the value is
		// null.
		params.put("cardids", intent.getStringExtra("cardIds"));
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("paypwd",
				new String(Base64.encode(passwordEdit.getText().toString().getBytes(), Base64.DEFAULT)));
		params.put("clientID", 2);
		// key is the MD5 of the account number followed by the six-digit string, e.g. account 1000
		// and 482913 hash "1000482913". The call below returns the same stored string unless the
		// 24-hour window ends between the two calls.
		params.put("key", MD5Util.MD5String(Constant.dtnInfo.getDtn()+ getUniqueStr()));
		params.put("uniqueStr", getUniqueStr());
		if(currentType == 1){
			HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "ChargeCard", "ChargeCardResult", "http://tempuri.org/", MSG1);
		}else{
			// Sends the typed email or phone number, not the name shown from the lookup.
			params.put("todtn", otherPersonNoEdit.getText().toString());
			HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "TransferCard", "TransferCardResult", "http://tempuri.org/", MSG1);
		}
	}
	
	private void response(String data) throws Exception  {
			JSONObject jsonObject = new JSONObject(data);
			if(jsonObject.getBoolean("Success")){
				if(currentType == 1){
					showToast("充值成功");
				}else{
					showToast("转让成功");
				}
				// Result code 1 goes back to the launching activity only on success. A failure
				// keeps the screen open and shows the server's Message.
				setResult(1);
				finish();
			}else{
				showToast(jsonObject.getString("Message"));
			}
	}
	
	/**
	 * 获取六位随机数字串，24小时内复用已保存的值
	 */
	private String getUniqueStr() {
		// Mode 0 is private mode. The string and its creation time are kept under the keys
		// uniqueString and firstTime.
		SharedPreferences sp = getSharedPreferences("uniqueString", 0);
		String uniqueString = sp.getString("uniqueString", null);
		long firstTime = sp.getLong("firstTime", 0);
		long currentTime = System.currentTimeMillis();
		// This becomes non-negative once 24 hours have passed since firstTime. If no time was
		// saved, firstTime is 0, so the result is large and positive and a new string is made.
		long interversl = currentTime - 1000 * 60 * 60 * 24 - firstTime;
		if (null == uniqueString || interversl >= 0) {
			// Six independent digits from 0 to 9, keeping leading zeros, e.g. 0,7,3,0,9,1 gives
			// "073091".
			Random random = new Random();
			int temp = random.nextInt(10);
			String result = Integer.toString(temp);
			temp = random.nextInt(10);
			result += Integer.toString(temp);
			temp = random.nextInt(10);
			result += Integer.toString(temp);
			temp = random.nextInt(10);
			result += Integer.toString(temp);
			temp = random.nextInt(10);
			result += Integer.toString(temp);
			temp = random.nextInt(10);
			result += Integer.toString(temp);
			uniqueString = result;
			SharedPreferences.Editor spEditor = sp.edit();
			spEditor.putString("uniqueString", uniqueString);
			spEditor.putLong("firstTime", System.currentTimeMillis());
			// commit() writes to storage synchronously on the calling thread before the new string
			// is returned.
			spEditor.commit();
		}
		return uniqueString;
	}
}
