/*
 * Mobile top-up in steps: an amount button sets money, then Next checks the number and asks
 * PhoneArea for its area. The confirm dialog and then the password dialog follow, and PhoneCharge
 * pays with an RSA-encrypted password and an MD5 AuthString. Both requests reply into a Reply
 * subclass, which calls success only when IsSuccess is true. A single dialog field holds whichever
 * dialog is showing.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientApiV1;
import cn.com.dalmetra.utils.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.RSA.RsaHelper;
import p.cn.constant.Constant;

/**
 * 话费充值：输入手机号、选面额（50/100/200 元），下一步查号码归属后确认，输入消费密码从余额支付；
 * 充值记录在话费订单（MobileSelect）里按月查看。
 */
public class MobileAddMoneyActivity extends Activity implements View.OnClickListener {

	private static final String CHARGE_URL = "http://charge.example/Service/";
	private static final int[] MONEYS = { R.id.money_50, R.id.money_100, R.id.money_200 };
	private EditText phoneEdit;
	/**
	 * Stays 0 until an amount button is tapped, and Next refuses to continue while it is 0.
	 */
	private int money;
	/**
	 * Replaced by each showDialog call, so the shown dialog must be dismissed before the next one
	 * is created.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_add_money);
		phoneEdit = (EditText) findViewById(R.id.mobile_add_money_input);
		for (int id : MONEYS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.mobile_add_money_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.mobile_add_money_next) {
			// 面额按钮的文字是 "50元"
			String text = ((TextView) v).getText().toString();
			// The number before "元" is parsed, for example "100元" gives 100; the chosen button is
			// then the only one selected.
			money = Integer.parseInt(text.substring(0, text.indexOf("元")));
			for (int id : MONEYS) {
				findViewById(id).setSelected(id == v.getId());
			}
		} else if (!phoneEdit.getText().toString().matches("1\\d{10}")) {
			// The pattern needs exactly 11 digits starting with 1, so spaces or a country prefix
			// fail.
			ToastUtils.showToast(this, "请输入正确的手机号码");
		} else if (money == 0) {
			ToastUtils.showToast(this, "请选择充值金额");
		} else {
			RequestParams params = new RequestParams();
			params.put("PhoneNo", phoneEdit.getText().toString());
			HttpClientApiV1.getHttoClientApiV1Instance().get(CHARGE_URL + "PhoneArea.aspx", params,
					new Reply() {
						@Override
						void success(JSONObject json) throws JSONException {
							showConfirm(json.getString("Area"));
						}
					});
		}
	}

	/** 确认号码、归属地和金额，确认后输入消费密码 */
	private void showConfirm(String area) {
		View view = getLayoutInflater().inflate(R.layout.mobile_add_money_confirm, null);
		((TextView) view.findViewById(R.id.mobile_add_money_confirm_mobile)).setText(phoneEdit.getText());
		((TextView) view.findViewById(R.id.mobile_add_money_confirm_mobile_address)).setText(area);
		((TextView) view.findViewById(R.id.mobile_add_money_confirm_money)).setText(money + "元");
		view.findViewById(R.id.mobile_add_money_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, because showPassword overwrites the dialog field and this
				// dialog would no longer be reachable.
				dialog.dismiss();
				showPassword();
			}
		});
		showDialog(view);
	}

	private void showPassword() {
		View view = getLayoutInflater().inflate(R.layout.number_pop, null);
		final EditText passwordEdit = (EditText) view.findViewById(R.id.number_pop_password);
		view.findViewById(R.id.number_pop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.number_pop_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty check trims the input, but pay receives the untrimmed text.
				if (passwordEdit.getText().toString().trim().equals("")) {
					ToastUtils.showToast(MobileAddMoneyActivity.this, "请输入消费密码");
				} else {
					dialog.dismiss();
					pay(passwordEdit.getText().toString());
				}
			}
		});
		showDialog(view);
	}

	private void pay(String password) {
		String dtn = Constant.dtnInfo.getDtn();
		String phone = phoneEdit.getText().toString();
		RequestParams params = new RequestParams();
		params.put("NodeCode", dtn);
		params.put("PhoneNo", phone);
		params.put("Amount", money + "");
		params.put("PayPassword", RsaHelper.getRSAPayPassword(password));
		// AuthString is the MD5 of NodeCode, PhoneNo, Amount and InterfaceUserCode, in that order,
		// followed directly by the interface secret; PayPassword is not part of it. For a 50 yuan
		// top-up the string contains "&Amount=50&InterfaceUserCode=wsx_app".
		params.put("InterfaceUserCode", "wsx_app");
		// 签名同 PhoneSelect：参数串后接接口密钥
		params.put("AuthString", MD5Util.MD5String("NodeCode=" + dtn + "&PhoneNo=" + phone + "&Amount=" + money
				+ "&InterfaceUserCode=wsx_appINTERFACE_SECRET_PLACEHOLDER"));
		HttpClientApiV1.getHttoClientApiV1Instance().get(CHARGE_URL + "PhoneCharge.aspx", params, new Reply() {
			@Override
			void success(JSONObject json) {
				// Closing the screen ends the flow; the charge record is viewed elsewhere.
				ToastUtils.showToast(MobileAddMoneyActivity.this, "充值成功");
				finish();
			}
		});
	}

	private void showDialog(View view) {
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
	}

	/** 充值服务的回复：IsSuccess 为 false 时提示 Message */
	private abstract class Reply extends AsyncHttpResponseHandler {
		/**
		 * Runs only on IsSuccess true; a JSONException thrown here shows the same network error
		 * toast.
		 */
		abstract void success(JSONObject json) throws JSONException;

		@Override
		public void onSuccess(String content) {
			try {
				JSONObject json = new JSONObject(content);
				// A reply without IsSuccess also throws and shows the network error toast.
				if (json.getBoolean("IsSuccess")) {
					success(json);
				} else {
					ToastUtils.showToast(MobileAddMoneyActivity.this, json.getString("Message"));
				}
			} catch (JSONException e) {
				ToastUtils.showToast(MobileAddMoneyActivity.this, "网络错误,稍后再试");
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			ToastUtils.showToast(MobileAddMoneyActivity.this, "网络错误,稍后再试");
		}
	}
}
