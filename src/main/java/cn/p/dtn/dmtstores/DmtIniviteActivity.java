/*
 * Lets the user invite a contact by text message, entering the name and phone by hand or picking
 * them in InviteFriendsSmsActivity. The invite button requires both fields and then opens the
 * system SMS composer addressed to the phone. The message body is prefilled and ends with the
 * user's code from Constant.dtnInfo. onActivityResult fills the fields from a picker result, and
 * for a 111130 result it shows the "Message" text from the returned JSON.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.caltalia.R;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;
import p.cn.invite.friends.InviteFriendsSmsActivity;

public class DmtIniviteActivity extends Activity {
	private Button back;
	private EditText contactEditText; 
	private EditText phoneEditText;
	private Button smsBtn;
	private Button iniviteBtn;
	private String name;
	private String phone;
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.inviteing_sms_new);
		smsBtn = (Button) findViewById(R.id.btn_sms);
		contactEditText = (EditText) findViewById(R.id.sms_name);
		phoneEditText = (EditText) findViewById(R.id.sms_phone);
		iniviteBtn = (Button) findViewById(R.id.btn_inviteing);
		// Logs the field contents right after layout, before any user input.
		Log.d("ss",contactEditText.getText().toString()+" "+phoneEditText.getText().toString());
		smsBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DmtIniviteActivity.this, InviteFriendsSmsActivity.class);
				startActivityForResult(intent, 111129);
				
			}
			
		});
		iniviteBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Both the name and the phone must be non-empty before the composer opens.
				if(contactEditText.getText().toString().equals("") || phoneEditText.getText().toString().equals("")){
					Toast.makeText(DmtIniviteActivity.this, "请输入联系人和手机", Toast.LENGTH_LONG).show();
				}else{
					Intent it = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+ phoneEditText.getText().toString()));//发送短信的地址
					//---发送短信内容---
	                it.putExtra("sms_body", "快来网上行免费开店吧!可获得30%的商品毛利哦!,http://sso.shop.example/mobile/reg.aspx?r=" + Constant.dtnInfo.getDtn());
					// The composer only prefills the text through "sms_body"; the user sends it
					// from the messaging app.
					startActivity(it);
				}
				
			}
			
		});
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		super.onActivityResult(reqCode, resultCode, data);
		// Only the result code is checked, so any activity returning 111129 fills the fields.
		if(resultCode == 111129){
			name = data.getStringExtra("smsName");
			contactEditText.setText(name);
			phone = data.getStringExtra("smsPhone");
			// The first three characters are dropped whenever "+86" appears anywhere in the
			// number; e.g. "+86123" becomes "123".
			if(phone.contains("+86")){
				phone = phone.substring(3, phone.length());
			}	
			phoneEditText.setText(phone);
		}
		if(reqCode == 111130 && resultCode == 111130){
			try {
				JSONObject js = new JSONObject(data.getStringExtra("onesms"));
				// Both outcomes show the server's "Message" text.
				if(js.getBoolean("Success") == true){
					Toast.makeText(getApplicationContext(), js.getString("Message"), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), js.getString("Message"), Toast.LENGTH_SHORT).show();
				}	
			} catch (JSONException e) {
				// When the JSON cannot be parsed, the "InviteSentSMS" extra is shown instead.
				Toast.makeText(getApplicationContext(), data.getStringExtra("InviteSentSMS"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
