/*
 * Shows an order's number, product, payer and price, then takes payment either by password or
 * through an external payment client, depending on the "PayType" extra. A confirm click encrypts
 * the password with RsaHelper and hands it to NetWorkActivity under request code 64, and
 * onActivityResult parses the JSON reply. Results 11115 and 717 carry order JSON, which
 * initPayData copies into the shared payInfo, orderInfo and notifyurl fields before a payment path
 * is chosen. Outcomes also arrive as a local "Action_pay_result" broadcast and through PayUtil's
 * listener, and each reported success ends in toSuccessActivity.
 */
package cn.p.dtn.dmtstores;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.ui.BuySuccessActivity;
import cn.com.dalmetra.ui.MyOrderDetailActivity;
import cn.com.dalmetra.utils.LoadjinYaoShi;
import cn.com.dalmetra.utils.PayUtil;

import java.text.MessageFormat;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.RSA.RsaHelper;
import p.cn.constant.Constant;
import p.cn.entity.OrderInfo;
import p.cn.entity.PayInfo;

//支付页面
public class PayInfoActivity extends Activity {
	private TextView payOrderNo;
	private TextView payOrderContent;
	private TextView payPerson;
	private Button confirmOrder;
	private Button back;

	private TextView payMoney;
	private PayUtil payUtil;
	private EditText payPassword;
	private InputMethodManager manager;
	private OrderInfo orderInfo;
	private View passwordView;
	private int orderId;
	private double amount;
	/**
	 * Filled by initPayData; sent whole to NetWorkActivity on the CV path, and its amount sets the
	 * fee in payByjinyaoshi.
	 */
	private PayInfo payInfo = new PayInfo();
	/**
	 * Compared against the three constants below; read from the intent with CV_PAY as the default.
	 */
	private int PayType = 0;
	private PayBroadcast broadcast;

	private MypayListenner listenner = new MypayListenner();
	private static final int CV_PAY = 0;// CV支付
	private static final int ZHIFUBAO_PAY = 1;// 支付宝支付
	private static final int LAKALA_PAY = 2;
	/**
	 * Taken from the starting intent and used for the immediate client payment in onCreate.
	 */
	private String notifyUrl;// 支付结果通知接口

/**
 * Unlike notifyUrl, this is filled from the order JSON in initPayData and used for client payment
 * after an order is created.
 */
private String notifyurl="";

	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_info);
		Intent intent = getIntent();
		// This extra must be supplied, since getProductName is called on it a few lines below.
		orderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");
		// Defaults to 1 when the extra is absent.
		orderId = intent.getIntExtra("orderId", 1);
		// 注册广播
		registerBroadcast();

		payUtil = new PayUtil(this, listenner);

		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		payPerson = (TextView) findViewById(R.id.pay_password);
		confirmOrder = (Button) findViewById(R.id.new_confirm_pay);

		payOrderNo = (TextView) findViewById(R.id.pay_order_no);

		payOrderNo.setText(orderId + "");

		payOrderContent = (TextView) findViewById(R.id.order_content);

		payOrderContent.setText(orderInfo.getProductName());

		payPerson = (TextView) findViewById(R.id.pay_person);

		payPerson.setText(Constant.dtnInfo.getDtn());

		payPassword = (EditText) findViewById(R.id.pay_password);
		passwordView = findViewById(R.id.wirte_password_view);

		payMoney = (TextView) findViewById(R.id.pay_money);

		// Shows the "expressPrice" extra through formatTwoValue, with 0 when it is absent.
		payMoney.setText("￥"
				+ PayUtil.formatTwoValue(intent.getDoubleExtra("expressPrice",
						0)));
		PayType = intent.getIntExtra("PayType", CV_PAY);
		notifyUrl = intent.getStringExtra("notifyUrl");

		// Client payment starts as soon as the screen opens; the amount is passed as the plain
		// double string, so 12.5 becomes "12.5".
		if (PayType == ZHIFUBAO_PAY) {
			payUtil.payByClient("六三联购订单", "此订单商品由六三提供", orderId
					+ "", intent.getDoubleExtra("expressPrice", 0) + "",
					notifyUrl);
		}

		confirmOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes a whitespace-only entry count as empty. The untrimmed text is
				// what gets encrypted below.
				String pwd = payPassword.getText().toString().trim();
				if (pwd == null || "".equals(pwd)) {
					Toast.makeText(getApplicationContext(), "请填写消费密码", 0)
							.show();
				} else {
					if (Constant.isNetworkAvailable(PayInfoActivity.this)) {
						Intent intent = new Intent(PayInfoActivity.this,
								NetWorkActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("password", RsaHelper
								.getRSAPayPassword(payPassword.getText()
										.toString()));
						// The same code, 64, goes in the extra and the request, so the reply lands
						// in onActivityResult's 64 branch.
						intent.putExtra("requestCode", 64);
						startActivityForResult(intent, 64);
					} else {
						Toast
								.makeText(PayInfoActivity.this, "网络错误，稍后重试",
										0).show();
					}
				}

			}
		});
	}

	private void registerBroadcast() {
		broadcast = new PayBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Action_pay_result");
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcast, intentFilter);
	}

	private class PayBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("Action_pay_result".equals(action)) {
				String result = intent
						.getStringExtra("resultString");
				// The code is the text between the first '=' and the first '&'. For
				// "result_code=1001&result_msg=Bad" it is "1001", not "0000", so the toast shows
				// the text after the '=' that follows "result_msg", here "Bad".
				String resultCode = result.substring(result.indexOf("=") + 1,
						result.indexOf("&"));
				if ("0000".equals(resultCode)) {
					toSuccessActivity();
				} else {
					String result_msg = result.substring(result
							.indexOf("result_msg"));
					Toast.makeText(PayInfoActivity.this,
							result_msg.substring(result_msg.indexOf("=") + 1),
							0).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch reaching the activity itself hides the soft keyboard, using the focused view's
		// window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromInputMethod(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 获取一个24小时内保持唯一的字符串
	 * 
	 * @return
	 */
	private String getUniqueStr() {
		// Reuses the stored string while less than 86,400,000 ms (24 hours) have passed since it
		// was saved. On first use the string is null and the time is 0, so a new one is made: six
		// random digits kept as text, so leading zeros survive, as in "047193". It is stored
		// together with the current time and committed synchronously.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"uniqueString", MODE_PRIVATE);
		String uniqueString = sharedPreferences.getString("uniqueString", null);
		long firstTime = sharedPreferences.getLong("firstTime", 0);
		long nowTime = System.currentTimeMillis();
		long time = nowTime - firstTime;
		long hours24 = 24 * 60 * 60 * 1000;
		if (uniqueString != null && (time - hours24) < 0) {
			// 可以复用
			return uniqueString;
		} else {
			Random random = new Random();
			int digit = random.nextInt(10);
			uniqueString = Integer.toString(digit);
			digit = random.nextInt(10);
			uniqueString += Integer.toString(digit);
			digit = random.nextInt(10);
			uniqueString += Integer.toString(digit);
			digit = random.nextInt(10);
			uniqueString += Integer.toString(digit);
			digit = random.nextInt(10);
			uniqueString += Integer.toString(digit);
			digit = random.nextInt(10);
			uniqueString += Integer.toString(digit);
			// 有效期已过，生成新的字符串
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("uniqueString", uniqueString);
			editor.putLong("firstTime", System.currentTimeMillis());
			editor.commit();
		}
		return uniqueString;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 下单返回后按支付方式支付
		if (requestCode == 11115 && resultCode == 11115) {
			initPayData(data.getStringExtra("order"));
			if (PayType == CV_PAY) {
				payInfo.setPayPassword(RsaHelper.getRSAPayPassword(payPassword
						.getText().toString()));

				// 获取24小时内保持唯一的字符串
				Constant.dtnInfo.setUniqueStr(getUniqueStr());
				Intent intent = new Intent(this, NetWorkActivity.class);
				intent.putExtra("requestCode", 11116);
				intent.putExtra("payInfo", payInfo);
				startActivityForResult(intent, 11116);
			} else if (PayType == ZHIFUBAO_PAY) {
				payUtil.payByClient(orderInfo.getProductName(), orderInfo
						.getProductName(), payInfo.getOrderId() + "", payInfo
						.getAmount()
						+ "", notifyurl);
			} else if (PayType == LAKALA_PAY) {
				payByjinyaoshi();
			}

		}
		// 金钥匙支付
		if (resultCode == 717 && resultCode == 717) {
			// Order JSON under "orderbyjin" is loaded first, so payByjinyaoshi sees the new order
			// number and amount. Because of the else, the 64 branch is only reached when the
			// result code is not 717.
			initPayData(data.getStringExtra("orderbyjin"));
			payByjinyaoshi();
		}
		// 支付结果返回
		else if (requestCode == 64 && resultCode == 64) {
			// If Success is true, the success screen opens; if false, Message is toasted; if the
			// reply cannot be parsed, it is toasted as-is.
			String resultJsonString = data.getStringExtra("shoppingCarPayInfo");
			try {
				JSONObject jsonObject = new JSONObject(resultJsonString);
				if (jsonObject.getBoolean("Success")) {
					toSuccessActivity();
				} else {
					Toast.makeText(getApplicationContext(),
							jsonObject.getString("Message"), 0).show();
				}
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), resultJsonString, 0)
						.show();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("TAG", "onResume");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * Maps a payment name to PayType 1, 2 or 3; an unknown name leaves PayType unchanged.
	 */
	private void getPayType(String payName) {
		if ("CV支付".equals(payName)) {
			PayType = 1;
		} else if ("支付宝支付".equals(payName)) {
			PayType = 2;
		} else if ("金钥匙支付".equals(payName)) {
			PayType = 3;
		}
	}

	/**
	 * Given to PayUtil in onCreate; a success goes to the success screen and a failure toasts the
	 * reason.
	 */
	private class MypayListenner implements PayUtil.PayListener {

		@Override
		public void paySuccess() {
			toSuccessActivity();

		}

		@Override
		public void payFail(String resultStr) {
			Toast.makeText(PayInfoActivity.this, "交易失败," + resultStr, 0).show();

		}

	}
	
	/**
	 * MessageFormat fills {0} to {3} with partner, trade number, phone and fee in fen.
	 */
	private static final String REQUEST_SDK_URL = "jinyaoshisdk://sdk.jfpal.com/pay?partner_id={0}&product_id=0000000000&out_trade_no={1}&phone={2}&total_fee={3}";

	/**
	 * The trade number is read from the displayed order number, which initPayData updates. The fee
	 * converts yuan to fen with rounding: 12.345 becomes 1234.5, which rounds to 1235. It is
	 * passed as a String so MessageFormat adds no grouping, which would turn it into "1,235". Any
	 * exception, including no app handling the URI, falls back to LoadjinYaoShi.LoadApp.
	 */
	private void payByjinyaoshi() {
		try {
			/**金钥匙调取方*/
			String partnerId = "YOUR_PARTNER_ID";
			/**订单号*/
			String tradeNo = payOrderNo.getText().toString();
			/**调取方用户唯一标识*/
			String openId = Constant.dtnInfo.getDtn();
			/**总金额（分）*/
			Integer totalFee = (int) Math.round(payInfo.getAmount() * 100);
			String url = MessageFormat.format(REQUEST_SDK_URL,
					partnerId,tradeNo,openId,String.valueOf(totalFee));
			Uri data = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, data);
			startActivity(intent);			
		} catch (Exception e) {
			e.printStackTrace();
			LoadjinYaoShi.LoadApp(this);
		}
	}

	/**
	 * On Success, the new orderId goes into orderInfo, the on-screen number and payInfo, along
	 * with Amount and NotifyUrl. Otherwise Message is toasted, MyOrderDetailActivity opens and
	 * this screen closes. A parse error or null input is ignored, leaving every field as it was.
	 */
	private void initPayData(String orderbyjinString) {
		try {
			JSONObject orderBack = new JSONObject(orderbyjinString);
			if (orderBack.getBoolean("Success")) {
				orderInfo.setOrderId(orderBack.getInt("orderId"));
				payOrderNo.setText(orderBack.getInt("orderId") + "");
				payInfo.setDtn(Constant.dtnInfo.getDtn());
				payInfo.setOrderId(orderInfo.getOrderId());
				payInfo.setAmount(orderBack.getDouble("Amount"));
				notifyurl= orderBack.getString("NotifyUrl");

			} else {
				Toast.makeText(getApplicationContext(),
						orderBack.getString("Message"), 0).show();
				Intent intent = new Intent(this, MyOrderDetailActivity.class);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Closes each activity tracked in buyProductActivitys and clears the list, so the next
	 * purchase starts with it empty, then finishes this screen.
	 */
	private void toSuccessActivity() {
		Intent intent = new Intent(this, BuySuccessActivity.class);
		startActivity(intent);
		if (ActivityUtil.buyProductActivitys.size() > 0) {
			for (Activity activityt : ActivityUtil.buyProductActivitys) {
				activityt.finish();
			}
		}

		ActivityUtil.buyProductActivitys.clear();
		finish();
	}
}
