/*
 * Shows a node's earnings summary and drives two server calls whose results arrive on the main
 * thread. After a 500 ms delay posted on handler, requestData fetches the summary over HTTP GET
 * and setDataToView fills the text views and progress bar. At the same time, onCreate sends a SOAP
 * limit check, and myhandler receives its result as message 107 and shows or hides the tip text.
 * Clicks on the history view open YDHistoryActivity, and clicks on the exchange button open
 * myBrowserActivity with a signed, timestamped URL. onDestroy cancels only the delayed summary
 * request.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientApiV1;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.DialogUtils;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.utils.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sulink.cn.myBrowserActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;

public class DalmeTraVirtue extends Activity implements View.OnClickListener {
	/**
	 * setDataToView fills these from the summary JSON, except txt_Get_GamePurse_Tip, which only
	 * myhandler writes.
	 */
	private TextView yesterDayEarnings, virtueMoney, beansMoney,
			currentMonthMoney, lastMonthMoney, historyMoney, oneMonthMoney,
			virtureProgressText,txt_Get_GamePurse_Tip;
	private ProgressBar feedbackProgress;
	private View toYdHistoryView;
	
	private Button btn_Go_Get_GP;/*去赣邦点兑换页面*/
	private DialogUtils dialogUtils;
	
	private String tag = "Virtue";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.virtue_activity);
		findViewById(); // 初始化view
		
		// Posting on the handler field lets onDestroy cancel the request if the screen closes
		// within the 500 ms.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				requestData();// 请求数据
			}
		}, 500);
		
		// This is not delayed, so its result can reach myhandler before or after the summary
		// response.
		BindCheckYouDianIsOut();
	}
	
	/**
	 * This must run before either request is sent, because both response paths write straight into
	 * these fields.
	 */
	private void findViewById() {
		txt_Get_GamePurse_Tip = (TextView) findViewById(R.id.txt_Get_GamePurse_Tip);
		yesterDayEarnings = (TextView) findViewById(R.id.yesterday_earnings);
		virtueMoney = (TextView) findViewById(R.id.virtue_money);
		beansMoney = (TextView) findViewById(R.id.beans_money);
		currentMonthMoney = (TextView) findViewById(R.id.current_month_money);
		lastMonthMoney = (TextView) findViewById(R.id.last_month_money);
		historyMoney = (TextView) findViewById(R.id.history_money);
		oneMonthMoney = (TextView) findViewById(R.id.one_month_money);
		feedbackProgress = (ProgressBar) findViewById(R.id.feedback_progress);
		toYdHistoryView = findViewById(R.id.to_ydhistory_view);
		virtureProgressText = (TextView) findViewById(R.id.virtue_text);
		// Both clickable views share this activity as listener, and onClick tells them apart by
		// view id.
		toYdHistoryView.setOnClickListener(this);
		
		btn_Go_Get_GP = (Button) findViewById(R.id.btn_Go_Get_GP);
		btn_Go_Get_GP.setOnClickListener(this);
	}
	
	/**
	 * 检查是否超出上限，结果由 myhandler 处理
	 */
	private void BindCheckYouDianIsOut() {
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		//nodeId=节点编号
		//AppStoreid=商店编号
		//sign=MD5(nodeId+AppStoreid+动态密钥1)
		
		params.put("nodeid", Constant.dtnInfo.getNodeId());
		params.put("AppStoreid", "81120");
		// The sign is MD5 of node id, store id and a fixed key concatenated in that order, with no
		// separators; the leading "" makes the whole expression string concatenation.
		String sign = MD5Util.MD5String(Constant.dtnInfo.getNodeId()+"" + "81120" + "test");
		
	    params.put("sign",sign);
	    
	    // myhandler acts only on messages whose what is 107, the same value passed here, so the
	    // two must stay equal.
	    HttpClientV2ForSoap.funtion(
	    		myhandler,	
	    		ServerApi.dmtUrl(),
	    		params, 
	    		"CheckYouDianIsOut",//定义了SOAP的方法名
	    		"CheckYouDianIsOutResult", //当需要取得的节点，这里写方法名+Result
	    		"http://tempuri.org/", //为命名空间, 
	    		107);
	}
	
	/**
	 * 获取服务器数据
	 */
	private void requestData() {
		// The dialog is created once and reused if requestData runs again.
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils(this);
		}
		dialogUtils.show();
		HttpClientApiV1 httpClientApiV1 = HttpClientApiV1
				.getHttoClientApiV1Instance();
		RequestParams requestParams = new RequestParams();
		// This request identifies the node by getDtn and signs it with a fixed suffix, while the
		// limit check and the exchange URL use getNodeId.
		requestParams.put("nodecode",  Constant.dtnInfo.getDtn());

		String stringMD5 = MD5Util.MD5String( Constant.dtnInfo.getDtn()+ "123456");
		
		requestParams.put("sign", stringMD5);
		requestParams.put("sid","81120");

		httpClientApiV1.get(ServerApi.NEW_URL(), requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// Closing before parsing keeps the dialog from staying open when parsing
						// throws.
						dialogUtils.close();
						try {
							// A missing key or malformed body ends in the toast, and any views
							// already set before the failing key keep their new text.
							setDataToView(content);
							
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showToast(DalmeTraVirtue.this, "解析数据失败");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dialogUtils.close();
						ToastUtils.showToast(DalmeTraVirtue.this, "获取数据失败");
					}
				});
	}
	

	/**
	 * 解析数据 并将其赋值给view
	 * 
	 * @param content
	 * @throws JSONException
	 */
	private void setDataToView(String content) throws JSONException {
		JSONObject jsonObject = new JSONObject(content);
		// When Status is false nothing is updated and no message is shown, so the layout's default
		// texts stay.
		if (jsonObject.getBoolean("Status")) {
			yesterDayEarnings.setText(jsonObject.getString("YdNumLastDay"));
			virtueMoney.setText(jsonObject.getString("YdNum"));
			beansMoney.setText(jsonObject.getString("JdNum"));
			// YdRate drives both the bar and the label, e.g. 42 sets progress to 42 and the label
			// to "42%".
			feedbackProgress.setProgress(jsonObject.getInt("YdRate"));
			currentMonthMoney.setText(jsonObject.getString("YdNumCurrentMonth"));
			lastMonthMoney.setText(jsonObject.getString("YdNumLastMonth"));
			historyMoney.setText(jsonObject.getString("YdNumTotal"));
			oneMonthMoney.setText(jsonObject.getString("YdNumDayMax"));
			virtureProgressText.setText(jsonObject.getInt("YdRate") + "%");
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.to_ydhistory_view) {
			Intent intent = new Intent(this, YDHistoryActivity.class);
			startActivity(intent);
		}
		
		if (v.getId() == R.id.btn_Go_Get_GP) {
			// ?nodeId=设备编码&AppStoreid=商店ID&tm=时间戳(格式yyyyMMddHHmmss)
			// &sign=MD5(nodeId+AppStoreid+tm+动态密钥1)
			Intent intent = new Intent(this, myBrowserActivity.class);
			
// 			1> 获取系统当前时间戳
			SimpleDateFormat dateFormater = new SimpleDateFormat("yyyyMMddHHmmss");
			// 得到当前系统时间
			Calendar cal = Calendar.getInstance();
			// tm is 14 digits, year through second, in the device's local time zone, and it is
			// also part of the sign, so each click yields a different signature.
			String tm = dateFormater.format(cal.getTime());
			
//			2> 生成签名信息
//			sign = MD5(nodeId+AppStoreid+tm+动态密钥1)
			String signString = MD5Util.MD5String(Constant.dtnInfo.getNodeId()+"" + "81120" + tm + "test");
			
//			3>拼接Url请求地址
			String urlString = ServerApi.DPExchangeGP_Url() +
					"?nodeId=" + Constant.dtnInfo.getNodeId() + 
					"&AppStoreid=" + "81120" +
					"&tm=" + tm +
					"&sign=" + signString;
			
			// myBrowserActivity receives the finished address under the key "url".
			intent.putExtra("url", urlString);
			Log.i(tag,"url=" + urlString);
			
			// >> 跳转到赣邦点兑换页面
			startActivity(intent);
		}
	}
	
	
	/**
	 * The handler is created with the activity, so its runnables run on the main thread, and it
	 * carries only the delayed summary request.
	 */
	Handler handler = new Handler();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback and message on this handler; myhandler is
		// not affected.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * This handler expects msg.obj to be the JSON text of the limit-check result.
	 */
	Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 107) // 检查上限的结果
			{
				String jsonString = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					Log.i(tag,"jsonString=" + jsonString);					

					// With Success true, IsOut decides whether Remark is shown as the tip; with
					// Success false, the server's Message is logged and toasted and the tip is
					// hidden.
					if (jsonObject.getBoolean("Success")) {
						
						if(jsonObject.getBoolean("IsOut")){/*超过提示信息*/
							txt_Get_GamePurse_Tip.setText(jsonObject.getString("Remark"));
							txt_Get_GamePurse_Tip.setVisibility(View.VISIBLE);
							
						}else{
							
							txt_Get_GamePurse_Tip.setVisibility(View.GONE);
						}
						
					} else {
						
						String eString = "获取用户上限失败 详情："+ jsonObject.getString("Message");
						Log.e("Virtue",eString);
						
						ToastUtils.showToast(DalmeTraVirtue.this, eString);
						txt_Get_GamePurse_Tip.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					// A parse failure is only logged, so the tip keeps whatever visibility it had.
					Log.e("User","获取经验值失败,解释数据异常: "+jsonString+ "  "+e.getMessage());
		    		
					e.printStackTrace();
				}
			}
		}
	};

}
