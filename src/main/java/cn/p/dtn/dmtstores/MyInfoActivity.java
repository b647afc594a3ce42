/*
 * Shows the signed-in user's dtn, name, mobile and email, read from the shared Constant.dtnInfo
 * when the screen is created; nothing is edited or saved back.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import cn.com.caltalia.R;

import p.cn.constant.Constant;

/**
 * 我的资料
 */
public class MyInfoActivity extends Activity {
	
	
	/**
	 * 个人信息
	 */
	private TextView settingDTN, settingName, settingMoble, settingEmail;
	private Button back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info);
		
		settingDTN 		= (TextView) findViewById(R.id.my_setting_dtn);
		settingName 	= (TextView) findViewById(R.id.my_setting_user_name);
		settingMoble 	= (TextView) findViewById(R.id.my_setting_mobile);
		settingEmail 	= (TextView) findViewById(R.id.my_setting_email);
		
		settingDTN.setText(Constant.dtnInfo.getDtn());
		settingName.setText(Constant.dtnInfo.getName());
		settingMoble.setText(Constant.dtnInfo.getMobile());
		// An email that is null, empty or only whitespace is replaced by a note saying no address
		// has been filled in.
		if(Constant.dtnInfo.getEmail()!=null && !Constant.dtnInfo.getEmail().trim().equals("")) {
			settingEmail.setText(Constant.dtnInfo.getEmail());
		}else{
			settingEmail.setText("未填写邮箱地址");
		}
	}
	
}
