/*
 * Lets the user rename an existing shop category or add a new one, chosen by the "requestType"
 * intent extra (1 renames, any other value adds). Submitting non-empty text opens a spinner dialog
 * and passes a SOAP call, this activity's handler and a message code to HttpClientV2ForSoap. The
 * handler then stops the spinner and parses msg.obj as JSON. When "Result" is true it returns the
 * entered name to the caller, with result code 3 for a rename or 6 for an add (which also carries
 * the new "cateId"), and finishes. showDialog must run before a reply arrives, because the handler
 * uses the dialog fields it creates.
 */
package cn.com.dalmetra.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//修改店铺分类名字
public class EditShopNameActivity extends Activity {
	/**
	 * MSG1 tags replies to the rename call and MSG2 tags replies to the add call; the handler
	 * branches on these two values.
	 */
	private static final int MSG1 = 0x01;
	private static final int MSG2 = 0x02;
	private EditText editText;
	private Button button;
	private InputMethodManager manager;
	private Dialog dialog;
	private AnimationDrawable animationDrawable;
	/**
	 * This is -1 when the extra is absent, and that puts the screen in add mode.
	 */
	private int requestType;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_shop_activity);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		// This is read after initView because the branch below writes to editText, title and
		// button.
		requestType = getIntent().getIntExtra("requestType", -1);

		if (requestType == 1) {
			editText.setText(getIntent().getStringExtra("className"));
		} else {
			title.setText("添加分类");
			button.setText("确认添加");
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String editTextString = editText.getText().toString();
				// Only an exact empty string is rejected, so text made only of spaces is still
				// sent.
				if ("".equals(editTextString)) {
					Toast.makeText(EditShopNameActivity.this, "名称不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The dialog is created before the request so that the handler's stop and
					// dismiss calls find non-null fields.
					showDialog();
					if (requestType == 1) {
						changeTitle(getIntent().getStringExtra("shopId"), getIntent().getStringExtra("cateId"), editTextString);
					} else {
						addCate(editTextString, getIntent().getStringExtra("shopId"));
					}

				}
			}
		});
	}

	private void initView() {
		editText = (EditText) findViewById(R.id.edit_shop_name_text);
		button = (Button) findViewById(R.id.shop_name_submit);
		title = (TextView) findViewById(R.id.edit_class_title);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any other message code is ignored and leaves the spinner showing.
			if (msg.what == MSG1 || msg.what == MSG2) {
				animationDrawable.stop();
				dialog.dismiss();
				String jsonString = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (msg.what == MSG1) {
						boolean result = jsonObject.getBoolean("Result");
						if (result) {
							Intent intent = new Intent();
							// This sends back the text in the field at reply time.
							intent.putExtra("shopName", editText.getText().toString());
							// The caller tells a rename (3) from an add (6) by the result code.
							setResult(3, intent);
							finish();
						} else {
							Toast.makeText(EditShopNameActivity.this, "此分类不允许更名", Toast.LENGTH_SHORT).show();
						}
					} else {
						boolean result = jsonObject.getBoolean("Result");
						if (result) {
							Intent intent = new Intent();
							intent.putExtra("shopName", editText.getText().toString());
							intent.putExtra("cateId", jsonObject.getString("Data"));
							setResult(6, intent);
							finish();
							Toast.makeText(EditShopNameActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditShopNameActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON is only printed; the dialog is already gone
					// and the screen stays open for another try.
					e.printStackTrace();
				}
			}
		}
	};

	private void addCate(String name, String shopId) {
		Log.e("TAG", shopId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shopId", shopId);
		params.put("categoryName", name);
		// Both calls send the same fixed clientID and auth values next to the category fields.
		params.put("clientID", 1);
		params.put("auth", "test");

		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "AddShopCategory ", "AddShopCategoryResult", "http://tempuri.org/", MSG2);
	}

	private void changeTitle(String shopId, String cateId, String shopNewName) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shopId", shopId);
		params.put("categoryId", cateId);
		params.put("categoryName", shopNewName);
		params.put("clientID", 1);
		params.put("auth", "test");

		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "EditCategoryName", "EditCategoryNameResult", "http://tempuri.org/", MSG1);
	}

	private void showDialog() {
		// A new Dialog is built on each submit and replaces the previous reference.
		dialog = new Dialog(EditShopNameActivity.this, R.style.dialog);
		LayoutInflater inflater = getLayoutInflater();
		@SuppressLint("InflateParams")
		View layout = inflater.inflate(R.layout.network_delay, null);
		ImageView iconImage = (ImageView) layout.findViewById(R.id.net_work_icon);
		// The cast requires the icon's background to be an AnimationDrawable; any other drawable
		// throws ClassCastException here.
		animationDrawable = (AnimationDrawable) iconImage.getBackground();
		animationDrawable.start();
		dialog.setContentView(layout);
		dialog.show();
	}
}
