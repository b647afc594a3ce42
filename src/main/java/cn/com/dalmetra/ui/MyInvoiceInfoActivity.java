/*
 * Edits an invoice title and invoice type and returns them to the caller with RESULT_OK. The
 * starting values come from the invoiceType and invoiceTitle extras. Radio changes update
 * invoiceType, and confirm reads the title field and finishes with both values.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.caltalia.R;

/**
 * 填写发票信息模块
 */
public class MyInvoiceInfoActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

	private String invoiceTitle = "";// 发票抬头
	private int invoiceType = 0;// 发票类型
	private EditText invoiceHead_et;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invoice_info);

		Intent dataIntent = getIntent();
		invoiceType = dataIntent.getIntExtra("invoiceType", 0);
		invoiceTitle = dataIntent.getStringExtra("invoiceTitle");

		invoiceHead_et = (EditText) findViewById(R.id.invoiceHead_et);// 发票抬头
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);// 发票类型
		radioGroup.setOnCheckedChangeListener(this);

		invoiceHead_et.setText(invoiceTitle);
		((RadioButton) radioGroup.getChildAt(invoiceType > 0 ? invoiceType - 1 : 4)).setChecked(true);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids not listed here leave invoiceType unchanged.
		switch (checkedId) {
		case R.id.rb_type1:
			invoiceType = 1;
			break;
		case R.id.rb_type2:
			invoiceType = 2;
			break;
		case R.id.rb_type3:
			invoiceType = 3;
			break;
		case R.id.rb_type4:
			invoiceType = 4;
			break;
		case R.id.rb_type0:
			invoiceType = 0;
			break;
		}
	}

	/**
	 * The title is read only here, so leaving by back returns no data.
	 */
	public void confirm(View view) {
		invoiceTitle = invoiceHead_et.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("invoiceType", invoiceType);
		intent.putExtra("invoiceTitle", invoiceTitle);
		setResult(RESULT_OK, intent);
		finish();
	}

}
