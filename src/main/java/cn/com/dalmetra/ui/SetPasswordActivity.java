/*
 * One listener drives a two-step cycle through the field first. When first is null, the next
 * pattern is the first draw; otherwise the next pattern is compared with it, and either saved or
 * discarded so the cycle starts over.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cn.com.caltalia.R;

import com.way.locus.LocusPassWordView;

/**
 * Sets the gesture lock: the pattern is drawn twice; when both match it is stored where
 * PasswordLoginActivity checks it (SharedPreferences "locusPassWord", String "password").
 */
public class SetPasswordActivity extends Activity {

	private LocusPassWordView view;
	/**
	 * First pattern of the current attempt; it is reset to null on a mismatch.
	 */
	private String first;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword_activity);
		view = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		view.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				if (first == null) {
					first = mPassword;
					Toast.makeText(SetPasswordActivity.this, "请再次绘制手势密码", Toast.LENGTH_SHORT).show();
				} else if (first.equals(mPassword)) {
					// commit() writes synchronously, so the pattern is stored before finish().
					getSharedPreferences("locusPassWord", MODE_PRIVATE).edit().putString("password", mPassword).commit();
					Toast.makeText(SetPasswordActivity.this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					first = null;
					Toast.makeText(SetPasswordActivity.this, "两次绘制不一致，请重新绘制", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
