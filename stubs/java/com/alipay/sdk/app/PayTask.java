// Stand-in for the Alipay client payment SDK, which no registry here serves. There is no Alipay
// here to pay with, so every order comes back unpaid, as when the payer cancels.
//
// How PayUtil.payByClient(...) uses it: it builds the order text, then, off the UI thread (the
// real payment blocks until the payer is done),
//     String result = new PayTask(activity).pay(orderInfo);
// The result reads "resultStatus={CODE};memo={TEXT};result={...}": CODE 9000 means paid
// (PayListener.paySuccess()); any other code means unpaid, reported on the UI thread as
// PayListener.payFail(TEXT). This stand-in always answers 6001 (cancelled).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	public String pay(String orderInfo) {
		Log.i("PayTask", activity.getClass().getSimpleName() + " pay " + orderInfo);
		return "resultStatus={6001};memo={支付已取消};result={}";
	}
}
