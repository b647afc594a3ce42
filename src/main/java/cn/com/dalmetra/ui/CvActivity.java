/*
 * Shows the signed-in account from Constant.dtnInfo, its CV balance, and the total of the CV cards
 * in the card list requested with status 1. Both figures are requested again on every onResume,
 * and the replies arrive on one shared handler: message 59 carries the balance and message CARDS
 * carries the card list. The two buttons open DalmetraPayCardActivity or AgentTopupCv.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.utils.ToastUtils;
import cn.p.dtn.dmtstores.AgentTopupCv;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;
import p.cn.webservice.GetCV;

/**
 * 现金币(CV)：账户的 CV 余额和还没充值的 CV 充值码金额；去充值打开我的充值卡，也可以给别的账户代充。
 */
public class CvActivity extends Activity implements View.OnClickListener {

	/**
	 * The what code given to HttpClientV2ForSoap, so the card-list reply can be told apart from
	 * the GetCV reply on the shared handler.
	 */
	private static final int CARDS = 1;
	private TextView moneyView;
	private TextView needMoneyView;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Every message is parsed as JSON first; a body that is not JSON lands in the
				// catch and is shown as a toast.
				JSONObject jsonObject = new JSONObject((String) msg.obj);
				if (msg.what == 59) {
					moneyView.setText(jsonObject.getString("Balance"));
				} else if (msg.what == CARDS && jsonObject.getBoolean("Success")) {
					// 未充值的卡里 CV 卡的面额合计
					int needMoney = 0;
					JSONArray cards = jsonObject.getJSONArray("CardList");
					// For example, cards of types 1, 2 and 1 with amounts 50, 30 and 20 give 70.
					for (int i = 0; i < cards.length(); i++) {
						if (cards.getJSONObject(i).getInt("CardType") == 1) {
							needMoney += cards.getJSONObject(i).getInt("Amount");
						}
					}
					needMoneyView.setText(needMoney + "");
				}
			} catch (JSONException e) {
				ToastUtils.showToast(CvActivity.this, (String) msg.obj); // 11117: 网络错误
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_activity);
		((TextView) findViewById(R.id.cv_user_name)).setText(Constant.dtnInfo.getName() + "["
				+ Constant.dtnInfo.getDtn() + "]");
		moneyView = (TextView) findViewById(R.id.cv_user_money);
		needMoneyView = (TextView) findViewById(R.id.cv_user_need_money);
		findViewById(R.id.cv_submit_btn).setOnClickListener(this);
		findViewById(R.id.agent_topup_cv).setOnClickListener(this);
	}

	/** 每次回到本页（如充值卡充值后）重新取余额和待充值金额 */
	@Override
	protected void onResume() {
		super.onResume();
		// Both requests go out on every resume with no pending-request guard; each reply simply
		// overwrites its own TextView.
		GetCV.function(handler, Constant.dtnInfo.getDtn(), Constant.dtnInfo.getKey(),
				Constant.dtnInfo.getUniqueStr());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("status", 1);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "GetChargeCardList",
				"GetChargeCardListResult", "http://tempuri.org/", CARDS);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons use this listener, so any id other than cv_submit_btn opens agent
		// top-up.
		startActivity(new Intent(this, v.getId() == R.id.cv_submit_btn ? DalmetraPayCardActivity.class
				: AgentTopupCv.class));
	}
}
