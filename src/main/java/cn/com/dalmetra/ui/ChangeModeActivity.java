/*
 * Lets the user switch the app between test mode and production mode, where test mode needs a
 * login against the test login URL. initView reads the stored mode from ServerApi.getModel, sets
 * the two mode labels and shows the username and password rows only in production mode. The
 * confirm button's listener acts on the mode stored at click time. Leaving test mode clears the
 * shared login state and the saved credentials, then flips the mode and redraws. Entering test
 * mode checks the inputs, logs in, and only in the success callback saves the credentials and sets
 * test mode. Both paths write the "userLoginInfo" preferences file.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.utils.AppModelUtil;
import cn.com.dalmetra.utils.DialogUtils;
import cn.com.dalmetra.utils.LoginUtil;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.utils.ToastUtils;
import cn.p.dtn.dmtstores.ActivityUtil;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;
import p.cn.entity.DTNInfo;

/**
* 测试系统的 更改测试模式
* @Description:更改测试模式
*/
public class ChangeModeActivity extends Activity {
	/**
	 * Appended after the name and the Base64 password before hashing, to build forKey, which is
	 * saved only when a test login succeeds.
	 */
	private String auth = "YOUR_PLATFORM_AUTH_KEY";// 平台认证码
	private TextView txt_Test_Current_Model, txt_Test_Change_Model,
			txt_Test_Pwd, txt_Test_User;
	private View view_Model_User, view_Model_Pwd;
	private Button btn_Test_Confirm;
	SharedPreferences sharedPreferences;
	private String name, password, forKey;
	private DialogUtils dialogUtils;
	private TelephonyManager telephonyManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.change_model_activity);
		initView();
	}

	/**初始化控件
	 * 
	 */
	private void initView() {
		// Runs from onCreate and again after leaving test mode, so the views are looked up and a
		// new listener attached on each call.
		txt_Test_Current_Model = (TextView) findViewById(R.id.txt_Test_Current_Model);
		txt_Test_Change_Model = (TextView) findViewById(R.id.txt_Test_Change_Model);
		txt_Test_Pwd = (TextView) findViewById(R.id.txt_Test_Pwd);
		txt_Test_User = (TextView) findViewById(R.id.txt_Test_User);
		view_Model_User = findViewById(R.id.view_Model_User);
		view_Model_Pwd = findViewById(R.id.view_Model_Pwd);
		btn_Test_Confirm = (Button) findViewById(R.id.btn_Test_Confirm);

		btn_Test_Confirm.setOnClickListener(new LgoinTest());
		/*
		 * 判断现在是处于什么环境、如果处于测试环境、就显示切换到正式环境、以及隐藏用户名和密码、
		 * 如果处于正式环境、就显示切换到测试环境。
		 */
		if (ServerApi.getModel(this)) {
			// In test mode the credential rows are hidden, because switching out of test mode
			// needs no login.
			view_Model_User.setVisibility(View.GONE);
			view_Model_Pwd.setVisibility(View.GONE);
			txt_Test_Current_Model.setText("测试模式");
			txt_Test_Change_Model.setText("正式模式");
		} else {
			view_Model_User.setVisibility(View.VISIBLE);
			view_Model_Pwd.setVisibility(View.VISIBLE);
			txt_Test_Current_Model.setText("正式模式");
			txt_Test_Change_Model.setText("测试模式");
		}
	}

	private class LgoinTest implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			sharedPreferences = getSharedPreferences("userLoginInfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (ServerApi.getModel(ChangeModeActivity.this)) { // 如果是测试模式、则切换为正式模式并退出账号
				// The auth flag is cleared and dtnInfo replaced with a fresh DTNInfo, so code
				// reading Constant.dtnInfo finds a logged-out object, not null.
				ActivityUtil.auth_is_ok = false;
				Constant.dtnInfo.setLogoned(false);// 让他未登录
				Constant.dtnInfo = null;
				Constant.dtnInfo = new DTNInfo();
				// Saved credentials are blanked and autoLogin turned off, so the test-mode login
				// is not left in preferences.
				editor.putString("name", "");
				editor.putString("password", "");
				editor.putBoolean("autoLogin", false);
				editor.commit();
				ToastUtils.showToast(ChangeModeActivity.this, "切换成功");
				// The mode is set to production before initView, so the redraw shows the
				// production labels and the credential rows.
				ServerApi.setModel(ChangeModeActivity.this, false);
				initView();
			} else {
				dialogUtils = new DialogUtils(ChangeModeActivity.this);
				telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				name = txt_Test_User.getText().toString().trim();
				password = txt_Test_Pwd.getText().toString().trim();
				// 判断用户名是否为空

				if (name.trim().equals("") || name == null) {
					Toast.makeText(ChangeModeActivity.this, "请输入用户名",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The name is committed here, before the password is checked, so it stays
					// saved even if the password is empty or the login fails.
					editor.putString("name", name);
					editor.commit();
					// 判断密码是否为空
					if (password.trim().equals("") || password == null) {
						Toast.makeText(ChangeModeActivity.this, "请输入密码",
								Toast.LENGTH_SHORT).show();
						return;
					} else {

						// 判断网络是否可用
						if (Constant
								.isNetworkAvailable(ChangeModeActivity.this)) {
							// forKey is MD5(name + Base64(password) + auth). It is computed before
							// the request so the success callback can store it.
							forKey = MD5Util
									.MD5String(name
											+ Base64.encodeToString(
													password.getBytes(),
													Base64.DEFAULT) + auth);
							// Ensures a DTNInfo object exists before LoginUtil.login runs.
							if (Constant.dtnInfo == null) {
								Constant.dtnInfo = new DTNInfo();
							}
							// The dialog stays up until success or failure closes it.
							dialogUtils.show();
							// The password is sent Base64-encoded with Base64.DEFAULT, which
							// appends a newline. The device id comes from TelephonyManager.
							LoginUtil.login(ServerApi.Login_AppLoginService_Url_Test(),
									name, Base64.encodeToString(password.getBytes(),Base64.DEFAULT),
									telephonyManager.getDeviceId(),
									new LoginUtil.LoginListener() {

										@Override
										public void success() {
											dialogUtils.close();
											Toast.makeText(ChangeModeActivity.this,
													"登录成功", Toast.LENGTH_SHORT).show();
											// A new editor on the same preferences. Except for the
											// name saved earlier, nothing is written unless the
											// login succeeds.
											SharedPreferences.Editor editor = sharedPreferences
													.edit();
											editor.putString(
													"password",
													new String(Base64.encode(password
															.getBytes(),
															Base64.DEFAULT)));
											// User_Password_Key holds the MD5 of the fixed prefix
											// joined with the trimmed plain password.
											String temp = "2014platformMark"
													+ password;
											String temp2 = MD5Util
													.MD5String(temp);
											editor.putString("User_Password_Key",
													temp2);
											editor.putBoolean("autoLogin", true);
											editor.putString("name", name);
											editor.putString("forKey", forKey);
											editor.putString("deviceId",
														telephonyManager
																.getDeviceId());
											// finish() only schedules the close, so the commit and
											// the mode change below still run.
											finish();
											editor.commit();
											
											// Test mode is recorded in two places: the
											// AppModelUtil flag and ServerApi's stored model,
											// which initView and this listener read.
											AppModelUtil util=new AppModelUtil(ChangeModeActivity.this);
											util.setIsTest(true);
											new ServerApi();
											ServerApi.setModel(ChangeModeActivity.this,
													true);
										}

										@Override
										public void failure(String message) {
											// On failure the mode stays production and only the
											// name saved earlier remains changed.
											dialogUtils.close();
												Toast.makeText(ChangeModeActivity.this, message, Toast.LENGTH_SHORT).show();
										}
									});
						} else {
							Toast.makeText(ChangeModeActivity.this,
									"网络错误，稍后重试", Toast.LENGTH_SHORT).show();
							return;
						}

					}
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		System.out.println("ChangeModeActivity onDestroy");
		System.gc();
		super.onDestroy();
	}
}
