/*
 * Activates an account using the code received in the intent's "code" extra. Typing in the number
 * field triggers a SOAP lookup of the user name once the text looks like an email address or a
 * mobile number, and the reply (what MSG) fills personName. The button sends the ActivaUser
 * request only when both the number and the looked-up name are present. A successful reply (what
 * MSG1) sets result 1 and finishes. Both requests share the params map and the progress dialog,
 * which the handler closes on every reply.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;

/**
 * 激活账户
 */
public class ActiveAccountActivity extends Activity implements View.OnClickListener , TextWatcher{
	
	private static final int MSG = 1;
	private static final int MSG1 = 2;
	private EditText personNo; 
	private TextView personName;
	private Button activeBtn;
	private String currentCode = null; //激活码
	private DialogUtils dialogUtils;
	private HashMap<String, Object> params; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_account_activity);
		findviewById();
		currentCode = getIntent().getStringExtra("code");
	}
	
	private void findviewById()
	{
		personNo = (EditText) findViewById(R.id.active_person_num);
		personName = (TextView) findViewById(R.id.active_person_name);
		activeBtn = (Button) findViewById(R.id.code_active);
		
		personNo.addTextChangedListener(this);
		activeBtn.setOnClickListener(this);
		
	}

	/**
	 * Every branch closes the dialog, which initDialog creates before any request can post a
	 * reply; what 11117 only closes it.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 11117){
				dialogUtils.close();
				return;
			}
			if(msg.what == MSG){
				dialogUtils.close();
				setNameToView((String)msg.obj);
			}
			if(msg.what == MSG1){
				dialogUtils.close();
				try {
					setDataToView((String)msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ActiveAccountActivity.this, "激活失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
	/**
	 * 设置用户名到view上
	 * @param result
	 */
	private void setNameToView(String result)
	{
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A failed lookup or an unparsable reply empties the name, which makes onClick refuse
			// to activate until a valid number is entered.
			boolean isSuccess = jsonObject.getBoolean("Success");
			if(isSuccess){ 
				personName.setText(jsonObject.getString("UserName"));
			}else{
				personName.setText("");
				Toast.makeText(this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
			}
			
		}catch (JSONException e) {
			e.printStackTrace();
			personName.setText("");
		}
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		//邮箱
		Pattern pattern = Pattern.compile("\\w+@(\\w+.)+[a-z]{2,3}"); 
		Matcher matcher = pattern.matcher(s.toString()); 
		
		if(matcher.matches()){
			getOtherPersonName();
		}else{
			//正则匹配手机号
			Pattern pattern1 = Pattern.compile("(13|15|18|14)\\d{9}");
			if(s.length() == 11 && pattern1.matcher(s.toString()).matches())
			{
			getOtherPersonName();
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){
	}
	
	@Override
	public void onClick(View v)
	{
		// personName is non-empty only after a successful lookup, so this check also requires that
		// the number was recognised.
		if("".equals(personNo.getText().toString())){
			Toast.makeText(this, "激活号码不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(personName.getText().toString())){
			Toast.makeText(this, "请输入正确激活码", Toast.LENGTH_SHORT).show();
		}else{
			requestData();
		}
		
	}
	
	/**
	 * 根据号码查询用户名
	 */
	private void getOtherPersonName()
	{
		initDialog();
		dialogUtils.show();
		// The map is created once and cleared before each request, so keys from the other call do
		// not carry over.
		if(params == null){
			params = new HashMap<String, Object>();
		}
		params.clear();
		params.put("dtnOrPhone", personNo.getText().toString());
		params.put("clientID", 2);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "QueryUserByDtnOrPhone", "QueryUserByDtnOrPhoneResult", "http://tempuri.org/", MSG);
	}
	
	private void requestData()
	{
		initDialog();
		dialogUtils.show();
		if(params == null){
			params = new HashMap<String, Object>();
		}
		params.clear();
		params.put("dtn", personNo.getText().toString());
		params.put("activaCode", currentCode);
		// The sign is the MD5 of the number, the activation code and the literal "test",
		// concatenated in that order.
		params.put("sign",MD5Util.MD5String(personNo.getText().toString() + currentCode +"test"));
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "ActivaUser", "ActivaUserResult", "http://tempuri.org/", MSG1);
	}
	
	/**
	 * 把数据设置到view上
	 * @param result
	 * @throws JSONException
	 */
	private void setDataToView(String result) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(result);
		boolean isSuccess = jsonObject.getBoolean("Success");
		if(isSuccess){
			Toast.makeText(this, "激活成功", Toast.LENGTH_SHORT).show();
			// Result code 1 (MSG) tells the caller that activation succeeded.
			setResult(MSG);
			finish();
		}else{
			Toast.makeText(this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initDialog() {
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils(this);
		}
	}
	
}
