/*
 * Runs a client-side payment through the Alipay SDK's PayTask and formats amounts to two decimal
 * places. payByClient builds the quoted key="value" order string and calls PayTask.pay on a new
 * thread, because that call blocks. It reads resultStatus and memo out of the returned text with
 * field and hands the outcome to the listener on the Activity's UI thread.
 */
package cn.com.dalmetra.utils;

import android.app.Activity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝客户端支付，和金额格式化。
 */
public class PayUtil {

	public interface PayListener {
		void paySuccess();

		void payFail(String resultStr);
	}

	private static final String PARTNER = "YOUR_PARTNER_ID";
	private static final String SELLER = "YOUR_SELLER_ID";

	private Activity activity;
	private PayListener listener;

	public PayUtil(Activity activity, PayListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/** 两位小数，如 108 → "108.00"。 */
	public static String formatTwoValue(double value) {
		// Locale.US keeps the decimal separator a dot whatever the device locale, e.g. 9.5 gives
		// "9.50" rather than "9,50".
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * 调起支付宝付款。付款会一直等到用户操作完，所以放在子线程里；
	 * 结果 resultStatus 为 9000 是付款成功，其它都是失败，回调在 UI 线程。
	 */
	public void payByClient(String subject, String body, String outTradeNo, String totalFee, String notifyUrl) {
		final String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\""
				+ outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + totalFee
				+ "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo);
				// A status missing from the result comes back as an empty string, which counts as
				// a failure below.
				final String status = field(result, "resultStatus");
				final String memo = field(result, "memo");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("9000".equals(status)) {
							listener.paySuccess();
						} else {
							listener.payFail(memo);
						}
					}
				});
			}
		}.start();
	}

	/** 取 result 里 name={...} 的值。 */
	private static String field(String result, String name) {
		// Captures the text between the braces after name=, e.g. resultStatus={9000};memo={} gives
		// "9000" for resultStatus and "" for memo. The name is used inside the regex, so it must
		// contain no regex metacharacters.
		Matcher matcher = Pattern.compile(name + "=\\{([^}]*)\\}").matcher(result);
		return matcher.find() ? matcher.group(1) : "";
	}
}
