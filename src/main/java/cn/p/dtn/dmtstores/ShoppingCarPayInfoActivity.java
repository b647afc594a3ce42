/*
 * Shows an order's number, payer and formatted total, then takes payment by one of three routes: a
 * consumption password sent through NetWorkActivity, an external client started through PayUtil
 * when the intent's PayType is 1, or an app opened by a custom URI once an order number comes back
 * under request code 718. Results come back through the PayUtil listener, through onActivityResult
 * for codes 64 and 718, and through a local broadcast with action "Action_pay_result". That
 * receiver is registered in onCreate and unregistered in onDestroy. Each success branch ends in
 * toSuccessActivity, which closes the purchase screens recorded in ActivityUtil.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.ui.BuySuccessActivity;
import cn.com.dalmetra.utils.LoadjinYaoShi;
import cn.com.dalmetra.utils.PayUtil;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.RSA.RsaHelper;
import p.cn.constant.Constant;

/*
 * 支付页面
 */
public class ShoppingCarPayInfoActivity extends Activity {
	/**
	 * MessageFormat fills {0} partner, {1} order number, {2} payer and {3} amount in cents; for
	 * example, a total shown as "￥12.50" becomes total_fee=1250.
	 */
	private static final String REQUEST_SDK_URL = "jinyaoshisdk://sdk.jfpal.com/pay?partner_id={0}&product_id=0000000000&out_trade_no={1}&phone={2}&total_fee={3}";
	/**
	 * PayType codes read from the intent extra "PayType"; of these, only the value 1 is acted on,
	 * by starting payUtil.payByClient at the end of onCreate.
	 */
	private static final int CV_PAY=0;
	private static final int ZHIFUBAO_PAY = 1;
	private static final int LAKALA_PAY = 2;
	private int  PayType=CV_PAY;
	private int orderId;// 交易号
	private EditText payPassword;// 支付密码
	private Button confirmOrder;// 确认支付
	private TextView payOrderNo;// 订单号
	private TextView payOrderContent;// 内容
	private TextView payPerson;// 支付人
	private TextView payMoney;// 支付金额
	private Button back;// 返回
	
	private View passwordView;// 支付密码
	private String money;
	private double cv;
	private String notifyUrl;
	private PayUtil payUtil;
	private PayBroadcast broadcast;
	/**
	 * Created at field initialisation so it already exists when onCreate passes it to the PayUtil
	 * constructor.
	 */
	private MypayListenner listenner=new MypayListenner();
	private class MypayListenner implements PayUtil.PayListener
	{

		@Override
		public void paySuccess() {
			 ShoppingCarPayInfoActivity.this.toSuccessActivity();
		}

		@Override
		public void payFail(String mess) {
			 Toast.makeText(ShoppingCarPayInfoActivity.this, "交易失败,"+mess+"", Toast.LENGTH_SHORT).show();		
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_car_pay_info);
		// 注册广播接收器
		registerBroadcast();
		Intent intent = getIntent();
		// Falls back to 1 when the caller sends no "orderId" extra.
		orderId = intent.getIntExtra("orderId", 1);
        // Must be built before the PayType check below, because that branch calls payByClient
        // straight away.
        payUtil=new PayUtil(this, listenner);
		payOrderNo = (TextView) findViewById(R.id.pay_order_no);
		payOrderContent = (TextView) findViewById(R.id.order_content);
		payOrderNo.setText(orderId+"");
		
		payPassword = (EditText) findViewById(R.id.pay_password);
		confirmOrder = (Button) findViewById(R.id.new_confirm_pay);
		payPerson = (TextView) findViewById(R.id.pay_person);
		payPerson.setText(Constant.dtnInfo.getDtn());
		passwordView = findViewById(R.id.wirte_password_view);
		payMoney= (TextView) findViewById(R.id.pay_money);
		// The one-character "￥" prefix matters: onActivityResult drops the first character of this
		// text to recover the amount.
		payMoney.setText("￥"+PayUtil.formatTwoValue(intent.getDoubleExtra("totalPrice", 0.00d)));
		PayType=intent.getIntExtra("PayType", 0);
		notifyUrl=intent.getStringExtra("notifyUrl");
		if(PayType==ZHIFUBAO_PAY)
		{
			// For PayType 1, payment starts as soon as the screen opens, and the unformatted
			// double is sent, so 12.5 goes out as "12.5", not "12.50".
			payUtil.payByClient("示例联购订单", "此订单商品由示例提供", orderId+"", intent.getDoubleExtra("totalPrice", 0.00d)+"",notifyUrl);
		}
		confirmOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断交易密码是否为空
				String passWord = payPassword.getText().toString().trim();
				if (passWord == null || "".equals(passWord)) {
					Toast.makeText(getApplicationContext(), "请填写消费密码",
							Toast.LENGTH_SHORT).show();
				} else {
					// 支付之前先判断网络是否可用
					boolean networkAvailable = Constant
							.isNetworkAvailable(ShoppingCarPayInfoActivity.this);
					if (networkAvailable) {
						// NetWorkActivity must answer with resultCode 64 and a
						// "shoppingCarPayInfo" extra, or onActivityResult ignores the reply.
						Intent intent = new Intent(ShoppingCarPayInfoActivity.this,NetWorkActivity.class);
						intent.putExtra("orderId", orderId);						
						// The untrimmed field text is RSA-encrypted here, so spaces around the
						// password are part of what is sent.
						intent.putExtra("password",RsaHelper.getRSAPayPassword(payPassword.getText().toString()));				
						intent.putExtra("requestCode", 64); // 订单交易代码		
						startActivityForResult(intent, 64);
					} else {
						Toast.makeText(ShoppingCarPayInfoActivity.this,"网络错误，稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			}	
		});
		

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate; without it the receiver would outlive the
		// activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast);
	}



	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 获取下单订单号结果返回
		if (requestCode == 718 && resultCode == 718) {
			// 根据获得的数据，初始化自身参数
			if (!this.initOrderDate(data.getStringExtra("shopCarOrderNo")))
				return;
			// 调用金摇钱包支付，未安装时引导下载
			try {
				// Strips "￥", scales to cents and truncates toward zero, e.g. "12.50" gives 1250.
				// Any exception from here on, including no app handling the URI, falls through to
				// LoadjinYaoShi.LoadApp.
				int money = (int) (Double.valueOf(payMoney.getText()
						.toString().substring(1)) * 100);
				// The order number comes from the TextView that initOrderDate has just updated,
				// not from the orderId field.
				String scheme = MessageFormat.format(REQUEST_SDK_URL,
						"YOUR_PARTNER_ID", payOrderNo.getText().toString(),
						Constant.dtnInfo.getDtn(), String.valueOf(money));
				Uri uri = Uri.parse(scheme);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				LoadjinYaoShi.LoadApp(ShoppingCarPayInfoActivity.this);
			}
		}
		// 得到密码支付结果返回
		if (requestCode == 64 && resultCode == 64) {		
			
			// The reply is JSON holding "Success" and "Message"; if it does not parse or lacks a
			// key, the raw string is shown as a toast instead.
			String shoppingCarPayInfo = data.getStringExtra("shoppingCarPayInfo"); 
			try {
				JSONObject jsonObject = new JSONObject(shoppingCarPayInfo);
				if (jsonObject.getBoolean("Success")) {
					toSuccessActivity();
				} else {
				 
					Toast.makeText(getApplicationContext(), jsonObject.getString
							("Message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), shoppingCarPayInfo, Toast.LENGTH_SHORT).show();
			}			
				
		}
	}	

	@Override
	public void onBackPressed() {
		// Only defers to the default back handling; no payment state is touched.
		super.onBackPressed();
	}

	/**
	 * 根据下单时返回的信息，初始化订单参数
	 */
	private boolean initOrderDate(String shoppingCarPayInfo) {
		// Returns false and shows a toast when "Success" is false, or returns false silently after
		// printing the stack trace when parsing fails. On success it replaces orderId, the shown
		// order number and notifyUrl, which the URI built next relies on.
		try {
			JSONObject jsonObject = new JSONObject(shoppingCarPayInfo);
			if (!jsonObject.getBoolean("Success")) {
				Toast.makeText(this, "交易失败", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				orderId = jsonObject.getInt("orderId");
				payOrderNo.setText(orderId+"");
				notifyUrl=jsonObject.getString("NotifyUrl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
	
	private void registerBroadcast() {
		broadcast = new PayBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts sent through LocalBroadcastManager with this exact action reach the
		// receiver.
		intentFilter.addAction("Action_pay_result");
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcast, intentFilter);
	}
	
	private class PayBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if("Action_pay_result".equals(action))
			{
				// Expects the code as the first value, ending at the first '&';
				// "result_code=0000&result_msg=ok" gives start 11 and end 16, so the code is
				// "0000".
				String resultString=intent.getStringExtra("resultString");
				int start=resultString.indexOf("=");
				int end=resultString.indexOf("&");
				String result_code=resultString.substring(start+1, end);
				// "0000" is the only code treated as success; any other code shows the text after
				// the '=' that follows "result_msg", e.g. "declined" from
				// "result_code=1001&result_msg=declined".
				if("0000".equals(result_code))
				{
					toSuccessActivity();
				}else
				{
					start=resultString.indexOf("result_msg");
					resultString=resultString.substring(start);
					start=resultString.indexOf("=");
					String reseaon=resultString.substring(start+1);
					Toast.makeText(ShoppingCarPayInfoActivity.this, reseaon, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	private void toSuccessActivity()
	{
		// Opens the success screen first, then finishes every activity recorded in
		// ActivityUtil.buyProductActivitys and this one, so back navigation cannot return to the
		// order flow.
		Intent intent = new Intent(
				ShoppingCarPayInfoActivity.this,
				BuySuccessActivity.class);
		startActivity(intent);
		
		if (ActivityUtil.buyProductActivitys
				.size() > 0) {
			for (Activity activity : ActivityUtil.buyProductActivitys) {
				activity.finish();
			}
		}
		// Cleared after the loop so the list keeps no references to finished activities for the
		// next purchase.
		ActivityUtil.buyProductActivitys.clear();
		ShoppingCarPayInfoActivity.this.finish();
	}
}
