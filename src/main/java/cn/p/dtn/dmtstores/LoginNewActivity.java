/*
 * Login screen plus static helpers that HomeNewActivity also uses: autoLogin at startup and
 * getUserInfo to refresh the balance. login calls Login.function; on 111113 it saves the
 * credentials and starts getUserInfo. Every message is passed on to the caller's handler, so a
 * caller sees 111113 first and then USER_INFO or an error. Constant.dtnInfo is marked logged in
 * only after the user info has been parsed.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;
import p.cn.webservice.Login;

/**
 * 登录。账号密码保存在 "userLoginInfo"（name、password 为 Base64、autoLogin），勾选自动登录后下次启动时自动登录。
 */
public class LoginNewActivity extends Activity {

	/**
	 * Shared by the GetUserInfo request, the message getUserInfo passes on, LoginHandler and
	 * HomeNewActivity's balance refresh.
	 */
	static final int USER_INFO = 111115;
	/**
	 * Appended to the name and the Base64 password before hashing, to form the login key.
	 */
	private static final String AUTH = "YOUR_PLATFORM_AUTH_KEY";// 平台认证码

	private EditText nameEdit;
	private EditText passwordEdit;
	private CheckBox autoLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_new);
		SharedPreferences preferences = getSharedPreferences("userLoginInfo", Context.MODE_PRIVATE);
		nameEdit = (EditText) findViewById(R.id.login_new_name);
		passwordEdit = (EditText) findViewById(R.id.login_new_password);
		autoLogin = (CheckBox) findViewById(R.id.login_new_auto_login);
		// Only the name is filled in again; the password field always starts empty.
		nameEdit.setText(preferences.getString("name", ""));
		autoLogin.setChecked(preferences.getBoolean("autoLogin", false));
		findViewById(R.id.login_new_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString().trim();
				if (name.equals("")) {
					Toast.makeText(LoginNewActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
				} else if (password.equals("")) {
					Toast.makeText(LoginNewActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else if (!Constant.isNetworkAvailable(LoginNewActivity.this)) {
					Toast.makeText(LoginNewActivity.this, "网络错误，稍后重试", Toast.LENGTH_SHORT).show();
				} else {
					// Disabled to stop repeat submissions; LoginHandler enables it again on
					// failure.
					v.setEnabled(false);
					login(LoginNewActivity.this, name, password, autoLogin.isChecked(), new LoginHandler());
				}
			}
		});
	}

	private class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 111113 is only an intermediate step, so the button stays disabled while user info
			// loads; any other code counts as failure and its msg.obj is shown.
			if (msg.what == USER_INFO) {
				Toast.makeText(LoginNewActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what != 111113) {
				findViewById(R.id.login_new_login).setEnabled(true);
				Toast.makeText(LoginNewActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 启动时按保存的账号自动登录。 */
	public static void autoLogin(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("userLoginInfo", Context.MODE_PRIVATE);
		String name = preferences.getString("name", "");
		// Decoded back to the typed text because login encodes it again.
		String password = new String(Base64.decode(preferences.getString("password", ""), Base64.DEFAULT));
		if (preferences.getBoolean("autoLogin", false) && !name.equals("") && !password.equals("")
				&& !Constant.dtnInfo.isLogoned()) {
			// A plain Handler drops the passed-on messages; the only effects are the saved
			// preferences and Constant.dtnInfo.
			login(context, name, password, true, new Handler());
		}
	}

	/**
	 * 登录成功后保存账号，再取用户资料；结果依次发给 handler：111113 / 111114 / 11117，资料取到后 USER_INFO。
	 */
	private static void login(final Context context, final String name, final String password,
			final boolean isAuto, final Handler handler) {
		// The same encoded string is hashed into the key and saved, so a later autoLogin decodes
		// exactly what was typed.
		final String encoded = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
		String key = MD5Util.MD5String(name + encoded + AUTH);
		String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		Login.function(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 111113) {
					// Saved even when autoLogin is unchecked; in that case the flag is stored as
					// false and autoLogin skips it.
					context.getSharedPreferences("userLoginInfo", Context.MODE_PRIVATE).edit()
							.putString("name", name).putString("password", encoded)
							.putBoolean("autoLogin", isAuto).commit();
					getUserInfo(handler);
				}
				// A copy is sent because the received message is recycled after handleMessage
				// returns and cannot be queued again.
				handler.sendMessage(Message.obtain(msg));
			}
		}, name, password, key, deviceId, 2);
	}

	/** 取登录用户的资料（姓名、手机、店铺、余额等），填进 Constant.dtnInfo 后才算登录完成；"我的"标签也用它刷新余额。 */
	static void getUserInfo(final Handler handler) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Reads dtn and key from Constant.dtnInfo; in this file it runs after 111113 or from the
		// "my" tab when logged in.
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("key", Constant.dtnInfo.getKey());
		HttpClientV2ForSoap.funtion(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == USER_INFO) {
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						// Every field is required; any missing field raises JSONException, the
						// logged-in flag stays unset and the caller gets 11117.
						Constant.dtnInfo.setUserInfo(json.getInt("NodeId"), json.getString("Name"),
								json.getString("Mobile"), json.getString("Email"), json.getString("ShopName"),
								json.getString("UserType"), json.getString("UserTypeId"), json.getBoolean("IsVip"),
								json.getBoolean("IsActiva"));
						Constant.dtnInfo.setUserBalance(json.getDouble("Balance"));
						Constant.dtnInfo.setLogoned(true);
					} catch (JSONException e) {
						// The error message is copied again below before it is sent, just like the
						// success path.
						msg = Message.obtain(handler, 11117, "网络错误，请稍后重试");
					}
				}
				handler.sendMessage(Message.obtain(msg));
			}
		}, ServerApi.dmtUrl(), params, "GetUserInfo", "GetUserInfoResult", "http://tempuri.org/", USER_INFO);
	}
}
