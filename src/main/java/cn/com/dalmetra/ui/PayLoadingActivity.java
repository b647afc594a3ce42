package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import cn.com.caltalia.R;

public class PayLoadingActivity extends Activity {

	private AnimationDrawable animationDrawable;
	private static final String PAY_RESULT = "Action_pay_result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_loading_activity);
		ImageView imageView = (ImageView) findViewById(R.id.pay_loading_view);
		animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
		// Passes the launching intent's data string on as resultString to Action_pay_result
		// receivers. setPackage limits delivery to this app, and the activity finishes at once.
		Intent intent = new Intent();
		intent.setAction(PAY_RESULT);
		intent.setPackage(getPackageName());
		intent.putExtra("resultString", getIntent().getDataString());
		sendBroadcast(intent);
		finish();
	}
}
