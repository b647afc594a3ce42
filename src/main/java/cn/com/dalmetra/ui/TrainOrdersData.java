/*
 * Shows one train ticket order, passed in as a serialized TrainHis under the "orderId" extra, and
 * lists its passengers. An unpaid order can be paid or cancelled from this screen. onCreate fills
 * the fixed fields and sends the pay button to TrainPayInfoActivity. It wires the cancel button to
 * a CancelTrainOrder SOAP request, whose reply comes back through handler. The order's Status
 * field is the shared state: showState maps it to a label and hides both buttons unless it is 0,
 * and handler sets it to 3 after a successful cancel, then calls showState again.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.Pas;
import cn.com.dalmetra.entity.TrainHis;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;
import cn.p.dtn.dmtstores.ActivityUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;

/**
 * 一个火车票订单：车次、乘车人；待支付的订单可以支付或取消
 */
public class TrainOrdersData extends Activity {

	/**
	 * Indexed by TrainHis.Status in showState, so Status must be 0 to 3; index 3 is the value
	 * handler writes after a successful cancel.
	 */
	private static final String[] STATES = { "待支付", "已支付", "已完成", "已取消" };
	private TrainHis trainHis;
	private TextView state;

	/**
	 * Handles the reply to the cancel request. msg.obj is read as the reply text, and text that
	 * does not parse as JSON is shown in a toast as it is.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject jsonObject = new JSONObject((String) msg.obj);
				if (jsonObject.getBoolean("IsSuccess")) {
					// Status 3 selects the cancelled label in STATES, and the showState call after
					// it hides the pay and cancel buttons.
					trainHis.Status = 3;
					showState();
					Toast.makeText(TrainOrdersData.this, "订单已取消", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TrainOrdersData.this, jsonObject.getString("ErrorMsg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(TrainOrdersData.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_order_one_activity);
		// 从这里去支付时，支付成功后连同这个页面一起关闭
		if (!ActivityUtil.trainOrderActivitys.contains(this)) {
			ActivityUtil.trainOrderActivitys.add(this);
		}
		// Reads the whole order object under the key "orderId"; the pay button later forwards only
		// its OrderId under the same key.
		trainHis = (TrainHis) getIntent().getSerializableExtra("orderId");
		state = (TextView) findViewById(R.id.new_train_order_state);
		((TextView) findViewById(R.id.new_train_order_no)).setText("订单号：" + trainHis.OrderId);
		((TextView) findViewById(R.id.new_train_code)).setText(trainHis.TrainCode);
		((TextView) findViewById(R.id.new_train_start_city)).setText(trainHis.StartCity);
		((TextView) findViewById(R.id.new_train_order_end_city)).setText(trainHis.EndCity);
		((TextView) findViewById(R.id.new_train_start_time)).setText("发车时间：" + trainHis.StartTime);
		((TextView) findViewById(R.id.new_train_person_no)).setText(getIntent().getStringExtra("personTelNo"));
		((TextView) findViewById(R.id.new_train_order_create_time)).setText(trainHis.CreateTime);
		((TextView) findViewById(R.id.new_train_order_price)).setText(trainHis.Amount + "");
		((ListView) findViewById(R.id.new_train_orders_listview)).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// A null passenger list shows an empty list instead of failing.
				return trainHis.Pas == null ? 0 : trainHis.Pas.size();
			}

			@Override
			public Object getItem(int position) {
				return trainHis.Pas.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when one is given; every field is set again below, so no
				// earlier passenger's data remains.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.new_train_order_item, null);
				}
				Pas pas = trainHis.Pas.get(position);
				((TextView) convertView.findViewById(R.id.new_train_personName)).setText(pas.UserName);
				((TextView) convertView.findViewById(R.id.new_train_person_card_type))
						.setText(AddPerson.cardName(pas.PwkType));
				((TextView) convertView.findViewById(R.id.new_train_card_id)).setText(pas.PwkNo);
				((TextView) convertView.findViewById(R.id.new_train_seatCode)).setText(trainHis.SeatName);
				return convertView;
			}
		});
		findViewById(R.id.pay_train_orders).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The payment screen receives only the id and the amount, not the TrainHis object.
				Intent intent = new Intent(TrainOrdersData.this, TrainPayInfoActivity.class);
				intent.putExtra("orderId", trainHis.OrderId);
				intent.putExtra("orderPrice", trainHis.Amount);
				startActivity(intent);
			}
		});
		findViewById(R.id.cancel_train_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("dtn", Constant.dtnInfo.getDtn());
				params.put("orderId", trainHis.OrderId);
				// clientID 2 matches the ClientId that LoginUtil sends at login.
				params.put("clientID", 2);
				params.put("auth", "test");
				HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "CancelTrainOrder",
						"CancelTrainOrderResult", "http://tempuri.org/", 0);
			}
		});
		// Runs last, so the buttons' visibility matches the incoming Status before the user can
		// tap them.
		showState();
	}

	/** 只有待支付的订单能支付和取消 */
	private void showState() {
		state.setText(STATES[trainHis.Status]);
		// Only Status 0 shows the buttons; for example, Status 1 gives GONE for both.
		int visibility = trainHis.Status == 0 ? View.VISIBLE : View.GONE;
		findViewById(R.id.pay_train_orders).setVisibility(visibility);
		findViewById(R.id.cancel_train_order).setVisibility(visibility);
	}
}
