package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
		// receivers. It goes through LocalBroadcastManager, so only receivers in this process get
		// it and no other app can send one, and the activity finishes at once.
		Intent intent = new Intent();
		intent.setAction(PAY_RESULT);
		intent.setPackage(getPackageName());
		intent.putExtra("resultString", getIntent().getDataString());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
}
