// Stand-in for the ZXing demo's QR scanner, which no registry here serves. The camera is a
// device, so the scanned text is typed instead of filmed. On confirm it returns
// setResult(RESULT_OK, intent with the text under the String extra "result") and finishes.
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.caltalia.R;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		final EditText text = (EditText) findViewById(R.id.txtResult);
		findViewById(R.id.return_scan_result).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String result = text.getText().toString().trim();
				if (result.length() == 0) {
					return;
				}
				setResult(RESULT_OK, new Intent().putExtra("result", result));
				finish();
			}
		});
	}
}
