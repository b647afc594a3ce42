/*
 * Settings screen for security: one row opens the password setting screen, and a checkbox mirrors
 * and writes the autoLogin flag in the userLoginInfo preferences.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.com.caltalia.R;
import cn.com.dalmetra.ui.SetPasswordActivity;

public class SafeAndSecretActivity extends Activity {
	private View view;
	private Button back;
	public CheckBox isSetpassword;
	private CheckBox settingAutoLogon;
	SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safe_and_secret);
		// Mode 0 opens the preference file as private to this app.
		sharedPreferences = getSharedPreferences("userLoginInfo", 0);
		view = findViewById(R.id.setPassword);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SafeAndSecretActivity.this, SetPasswordActivity.class));
			}
		});
		settingAutoLogon = (CheckBox) this
				.findViewById(R.id.my_setting_logon);
		// The checkbox starts from the stored flag and is unchecked when nothing has been saved.
		settingAutoLogon.setChecked(sharedPreferences.getBoolean(
				"autoLogin", false));
		settingAutoLogon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each change is written at once with commit, and both branches store the
						// new checked state.
						SharedPreferences.Editor editor = sharedPreferences.edit();
						if (isChecked) {
							editor.putBoolean("autoLogin", isChecked);
						} else {
							editor.putBoolean("autoLogin", isChecked);
						}
						editor.commit();
					}
				});
	}

}
