/*
 * Lets the user pick a QQ coin amount and enter a QQ number, then asks for a spending password in
 * a dialog. It hands all three to NetWorkActivity under request code 200. The amount is parsed
 * from the spinner text on each selection and kept in moneny. The result comes back to
 * onActivityResult as a JSON string whose flags decide which toasts are shown.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.p.dtn.dmtstores.NetWorkActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会场充值Q币界面
 */
public class QandMoneyActivity extends Activity {
	private Spinner spinner;
	private Button button;
	private EditText QQNumble;
	/**
	 * Amount in whole yuan from the selected spinner entry; it stays 0 until the spinner reports a
	 * selection.
	 */
	private int moneny;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_bi_activity);
		initView();
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.qq_money,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int arg2, long arg3) {
				// Takes the text before the first 元, so "50元" gives substring(0, 2) = "50" and
				// moneny = 50; an entry without 元 makes indexOf return -1 and substring throw.
				moneny = Integer.valueOf(((TextView) view).getText().toString().substring(0,
						((TextView) view).getText().toString().indexOf("元")));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println(QandMoneyActivity.this.QQNumble.getText().toString().length());
				// Only an empty QQ number is rejected; any non-empty text, digits or not, goes on.
				if (QandMoneyActivity.this.QQNumble.getText().toString().length() < 1) {
					Toast.makeText(QandMoneyActivity.this, "请输入正确的QQ号", Toast.LENGTH_SHORT).show();
				} else {
					View view = getLayoutInflater().inflate(R.layout.number_pop, null);
					final Dialog dialog1 = new Dialog(QandMoneyActivity.this, R.style.dialog);
					final EditText passwordEditText = (EditText) view.findViewById(R.id.number_pop_password);
					Button confirm = (Button) view.findViewById(R.id.number_pop_confirm);
					Button cancel = (Button) view.findViewById(R.id.number_pop_cancel);
					confirm.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String password = passwordEditText.getText().toString();
							// A password made only of spaces counts as empty.
							if (password == null || password.trim().equals("")) {
								Toast.makeText(getApplicationContext(), "请输入消费密码", Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(QandMoneyActivity.this, NetWorkActivity.class);
								intent.putExtra("requestCode", 200);
								intent.putExtra("pwd", password);
								intent.putExtra("QQNumber",QQNumble.getText().toString());
								intent.putExtra("QQMoney", moneny);
								// Request code 200 must match the check in onActivityResult; the
								// dialog closes only after the activity is launched.
								startActivityForResult(intent, 200);
								dialog1.dismiss();
							}
						}
					});
					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog1.dismiss();
						}
					});
					dialog1.setContentView(view);
					dialog1.show();

				}
			}
		});
	}

	private void initView() {
		QQNumble = (EditText) findViewById(R.id.qq_numble);
		spinner = (Spinner) findViewById(R.id.qq_money_select);
		button = (Button) findViewById(R.id.qq_money_confrim);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the result code must be 200; any other result, such as a
		// cancel, is ignored.
		if (requestCode == 200 && resultCode == 200) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(data.getStringExtra("getQMonney"));
				if (jsonObject.getBoolean("IsSuccess")) {
					Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
				}
				// This ErrorMsg toast shows for every parsed reply, so a success shows two toasts;
				// a missing key throws JSONException, which is only printed.
				Toast.makeText(this, jsonObject.getString("ErrorMsg"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
