/*
 * Shows the UserAuth passed as the "userAuth" extra. The resubmit button appears only when
 * authState is exactly "打回" (sent back). Pressing it reopens the AuthActivity form and finishes
 * this screen.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.UserAuth;

public class AuthDatailActivity extends Activity{
	private TextView userName,userCardType,userCardNo,userCardStatus;
	private UserAuth userAuth;
	private Button authReplace;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_user_dateil);
		initView();
		// The fields below are read without a null check, so the launching intent must supply this
		// extra.
		userAuth = (UserAuth) getIntent().getSerializableExtra("userAuth");
		userName.setText(userAuth.userName);
		userCardNo.setText(userAuth.userCardNo);
		userCardType.setText(userAuth.userCardTypeName);
		userCardStatus.setText(userAuth.authState);
		if(!"打回".equals(userAuth.authState)){
			authReplace.setVisibility(View.GONE);
		}else{
			authReplace.setVisibility(View.VISIBLE);
		}
		authReplace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AuthDatailActivity.this,AuthActivity.class);
				startActivity(intent);
				// Finishing means back from the new form skips these outdated details.
				finish();
			}
		});
	}
	
	private void initView(){
		userName = (TextView) findViewById(R.id.datail_userName);
		userCardType = (TextView) findViewById(R.id.datail_cardName);
		userCardNo = (TextView) findViewById(R.id.datail_cardno);
		userCardStatus = (TextView) findViewById(R.id.userdatail_status);
		authReplace = (Button) findViewById(R.id.auth_replace_btn);
	}
}
