/*
 * Confirms logout: the sure button sends an ExitLoginUtil request with this activity as its
 * listener, and cancel only closes the screen. On success the shared login state is reset and the
 * saved password and auto-login flag are cleared before closing; on failure a toast is shown and
 * the screen closes.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.utils.ExitLoginUtil;
import cn.p.dtn.dmtstores.ActivityUtil;

import p.cn.constant.Constant;
import p.cn.entity.DTNInfo;

public class ExitActivity extends Activity implements ExitLoginUtil.AppExitListener {

	private Button sure, cancel;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quit_activity);

		preferences = getSharedPreferences("userLoginInfo", Context.MODE_PRIVATE);
		sure = (Button) findViewById(R.id.quiet_sure);
		cancel = (Button) findViewById(R.id.quiet_cancel);

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new ExitLoginUtil(ExitActivity.this).request();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void success() {
		// The old DTNInfo is marked logged out before it is replaced, so code still holding it
		// sees the logout.
		Constant.tabNumber = 1;
		ActivityUtil.auth_is_ok = false;
		Constant.dtnInfo.setLogoned(false);
		Constant.dtnInfo = new DTNInfo();

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("password", "");
		editor.putBoolean("autoLogin", false);
		editor.commit();
		finish();
	}

	@Override
	public void failure() {
		Toast.makeText(this, "退出失败", Toast.LENGTH_SHORT).show();
		finish();
	}
}
