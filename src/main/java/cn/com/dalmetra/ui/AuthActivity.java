/*
 * Collects a real name, an ID document type and an ID number, checks them, and passes them in a
 * UserAuth to AuthUplodIcoActivity. The document type is picked from a dialog as display text and
 * is mapped to a numeric code only at submit time. A service agreement overlay opens from the
 * "more" link and closes on back. The activity registers itself in ActivityUtil.userAuthActivitys
 * on create and removes itself on destroy.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.UserAuth;
import cn.p.dtn.dmtstores.ActivityUtil;

public class AuthActivity extends Activity{
	
	private View selectUserCardTypeView,servicedealView;
	private TextView userCardType,moreView;
	private EditText userName,userCardNo;
	private CheckBox checkBox;
	private Button submit;
	/**
	 * Each entry's array index plus one equals the code getCardType returns for it: ID card 1,
	 * Hong Kong/Macau pass 2, passport 3.
	 */
	private String[] cardTypes = {"身份证","港澳通行证","护照"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_activity);
		if(!ActivityUtil.userAuthActivitys.contains(this)){
			ActivityUtil.userAuthActivitys.add(this);
		}
		initView();
		selectUserCardTypeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AuthActivity.this);
				AlertDialog dialog = builder.setTitle("证件").setItems(cardTypes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int indx) {
						// Only the displayed text changes here; the numeric type is derived from
						// that text when the form is submitted.
						userCardType.setText(cardTypes[indx]);
					}
				}).create();
				dialog.show();
			}
		});
		
		moreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				servicedealView.setVisibility(View.VISIBLE);
				
			}
		});
		
		// 服务协议显示时拦截触摸事件
		servicedealView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent b) {
				// Returning true consumes every touch, so the form underneath cannot be used while
				// the overlay is visible.
				return true;
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				UserAuth userAuth2 = new UserAuth();
				userAuth2.userCardTypeName = userCardType.getText().toString();
				userAuth2.userName = userName.getText().toString();
				// If no type has been chosen, the text matches no entry and the code is 0, which
				// the checks below reject.
				userAuth2.userCardType = getCardType(userCardType.getText().toString());
				userAuth2.userCardNo = userCardNo.getText().toString();
				// Checks run in order: name, type, number, then agreement. The first failure shows
				// a toast and stops. Only an exact empty string fails, so whitespace-only input
				// passes.
				if("".equals(userAuth2.userName)){
					Toast.makeText(AuthActivity.this, "请输出真实姓名", 0).show();
				}else if(userAuth2.userCardType==0){
					Toast.makeText(AuthActivity.this, "请选择证件类型", 0).show();
				}else if("".equals(userAuth2.userCardNo)){
					Toast.makeText(AuthActivity.this, "请输出证件号码", 0).show();
				}else if(!checkBox.isChecked()){
					Toast.makeText(AuthActivity.this, "请同意服务协议", 0).show();
				}else{
					Intent intent = new Intent(AuthActivity.this,AuthUplodIcoActivity.class);
					intent.putExtra("userAuth", userAuth2);
					startActivity(intent);
				}
			}
		});
	
	}
	
	
	private void initView(){
		userName = (EditText) findViewById(R.id.auth_username);
		userCardNo = (EditText) findViewById(R.id.auth_user_card_no);
		selectUserCardTypeView = findViewById(R.id.auth_select_user_card_id);
		checkBox = (CheckBox) findViewById(R.id.auth_user_check);
		moreView = (TextView) findViewById(R.id.auth_more_view);
		userCardType = (TextView) findViewById(R.id.auth_user_card_type);
		submit = (Button) findViewById(R.id.auth_submit);
		servicedealView = findViewById(R.id.auth_service_deal_view);
	}
	
	private int getCardType(String flag){
		// For example, "护照" maps to 3, and any text outside cardTypes maps to 0.
		return "身份证".equals(flag)?1:"港澳通行证".equals(flag)?2:"护照".equals(flag)?3:0;
	}

	@Override
	public void onBackPressed() {
		// While the agreement overlay is visible, back hides it instead of leaving the activity.
		if(servicedealView.getVisibility() == View.VISIBLE){
			servicedealView.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the instance keeps the shared list from holding destroyed activities.
		ActivityUtil.userAuthActivitys.remove(this);
		super.onDestroy();
	}
}
