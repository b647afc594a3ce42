/*
 * Collects a 1–5 star rating and a text review for an order and hands them to NetWorkActivity for
 * submission. Five tappable views set the shared point field and light that many star icons. The
 * submit button checks point and the text length, then starts NetWorkActivity for a result with
 * code 504, passing shopID, orderID, point and the trimmed description. When that activity returns
 * 504, its "isSuccess" extra is parsed as JSON; on a true "Success" this screen returns 505 to its
 * own caller and finishes.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.p.dtn.dmtstores.NetWorkActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends Activity {
	private View evaluate1, evaluate2, evaluate3, evaluate4, evaluate5;
	private ImageView evaluateIco1, evaluateIco2, evaluateIco3, evaluateIco4, evaluateIco5;
	private MyOnClickListener listener;
	/**
	 * This stays 0 until a star is tapped, and submit rejects anything below 1; tapping the third
	 * view sets it to 3.
	 */
	private int point;
	/**
	 * These default to 0 when the extras are missing and are forwarded unchanged.
	 */
	private int shopID, orderID;
	private Button confirm;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_product_evalute);
		initView();
		Intent intent = getIntent();
		shopID = intent.getIntExtra("shopID", 0);
		orderID = intent.getIntExtra("orderID", 0);

		// One listener instance serves all six views and dispatches on the view id.
		listener = new MyOnClickListener();
		evaluate1.setOnClickListener(listener);
		evaluate2.setOnClickListener(listener);
		evaluate3.setOnClickListener(listener);
		evaluate4.setOnClickListener(listener);
		evaluate5.setOnClickListener(listener);
		confirm.setOnClickListener(listener);
	}

	private void initView() {
		evaluate1 = findViewById(R.id.evaluate_1);
		evaluate2 = findViewById(R.id.evaluate_2);
		evaluate3 = findViewById(R.id.evaluate_3);
		evaluate4 = findViewById(R.id.evaluate_4);
		evaluate5 = findViewById(R.id.evaluate_5);
		evaluateIco1 = (ImageView) findViewById(R.id.evaluate_ico_1);
		evaluateIco2 = (ImageView) findViewById(R.id.evaluate_ico_2);
		evaluateIco3 = (ImageView) findViewById(R.id.evaluate_ico_3);
		evaluateIco4 = (ImageView) findViewById(R.id.evaluate_ico_4);
		evaluateIco5 = (ImageView) findViewById(R.id.evaluate_ico_5);
		confirm = (Button) findViewById(R.id.evaluate_submit_button);
		editText = (EditText) findViewById(R.id.evaluate_content_edit);
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each case lights the icons up to the chosen one and resets the rest, so lowering a
			// rating dims the extra stars; picking 4 and then 2 leaves icons 3 to 5 plain.
			case R.id.evaluate_1:
				point = 1;
				evaluateIco1.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				evaluateIco2.setBackgroundResource(R.drawable.android_ratingbar_single);
				evaluateIco3.setBackgroundResource(R.drawable.android_ratingbar_single);
				evaluateIco4.setBackgroundResource(R.drawable.android_ratingbar_single);
				evaluateIco5.setBackgroundResource(R.drawable.android_ratingbar_single);
				break;
			case R.id.evaluate_2:
				point = 2;
				evaluateIco1.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				evaluateIco2.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				evaluateIco3.setBackgroundResource(R.drawable.android_ratingbar_single);
				evaluateIco4.setBackgroundResource(R.drawable.android_ratingbar_single);
				evaluateIco5.setBackgroundResource(R.drawable.android_ratingbar_single);
				break;
			case R.id.evaluate_3:
				point = 3;
				evaluateIco1.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				evaluateIco2.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				evaluateIco3.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				evaluateIco4.setBackgroundResource(R.drawable.android_ratingbar_single);
				evaluateIco5.setBackgroundResource(R.drawable.android_ratingbar_single);
				break;
			case R.id.evaluate_4:
				point = 4;
				evaluateIco1.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				evaluateIco2.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				evaluateIco3.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				evaluateIco4.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				evaluateIco5.setBackgroundResource(R.drawable.android_ratingbar_single);
				break;
			case R.id.evaluate_5:
				point = 5;
				evaluateIco1.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				evaluateIco2.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				evaluateIco3.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				evaluateIco4.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				evaluateIco5.setBackgroundResource(R.drawable.android_ratingbar_single_light);
				break;

			case R.id.evaluate_submit_button:
				if (point < 1) {
					Toast.makeText(EvaluateActivity.this, "客官你还没有评论呢", Toast.LENGTH_SHORT).show();
					break;
				}
				// The length is measured after trimming, so "  good  " counts as 4 characters and
				// is rejected.
				if (editText.getText().toString().trim().length() < 6) {
					Toast.makeText(EvaluateActivity.this, "客官多写几个字吧，写6个吧", Toast.LENGTH_SHORT).show();
					break;
				}
				Intent intent = new Intent(EvaluateActivity.this, NetWorkActivity.class);
				intent.putExtra("shopID", shopID);
				intent.putExtra("orderID", orderID);
				intent.putExtra("point", point);
				intent.putExtra("description", editText.getText().toString().trim());
				// The same 504 goes into the extra and the request code; onActivityResult expects
				// 504 back as the result code too.
				intent.putExtra("requestCode", 504);

				startActivityForResult(intent, 504);
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other pair of request and result codes skips the parsing and only reaches super.
		if (requestCode == 504 && resultCode == 504) {
			// With result 504 the returned intent is expected to carry "isSuccess"; a null data
			// here throws.
			String jsonString = data.getStringExtra("isSuccess");
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.getBoolean("Success")) {
					setResult(505);
					finish();
				}

				// The server message is shown both on success and on failure; on success it
				// appears as the screen closes.
				Toast.makeText(this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

			} catch (JSONException e) {
				// Malformed JSON is only printed, and the screen stays open without a result.
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
