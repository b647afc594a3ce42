/*
 * Shows a pattern-lock view and closes once a drawn pattern passes the view's own check; on a
 * wrong pattern it stays open and shows a toast saying the password is wrong.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cn.com.caltalia.R;

import com.way.locus.LocusPassWordView;

public class PasswordLoginActivity extends Activity {

	private LocusPassWordView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginpassword_activity);
		view = (LocusPassWordView) findViewById(R.id.myLocusPassWordView);
		view.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			
			@Override
			public void onComplete(String mPassword) {
				// The view does the checking itself, and only a match ends the activity.
				if (view.verifyPassword(mPassword)) {
					finish();
				}else {
					Toast.makeText(PasswordLoginActivity.this, "密码错误,请重新输入", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
}
