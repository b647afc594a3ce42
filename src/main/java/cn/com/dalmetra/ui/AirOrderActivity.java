/*
 * Shows the logged-in user's air ticket orders. onCreate binds an adapter over the orders field,
 * then requests the Orders array from the air endpoint using the user's dtn. On success the field
 * is replaced and the adapter notified, so the list stays empty until the response arrives. Each
 * row turns city codes into names through CityMgr and the numeric Status into a label.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.db.CityMgr;
import cn.com.dalmetra.http.HttpClientApiV1;
import cn.com.dalmetra.utils.ServerApi;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;

/**
 * 我的机票订单，新的在前
 */
public class AirOrderActivity extends Activity {

	/**
	 * Indexed by the order's Status, so Status must be between 0 and 3; for example, 1 shows the
	 * paid label.
	 */
	private static final String[] STATES = { "待支付", "已支付", "已完成", "已取消" };
	/**
	 * Starts empty so the adapter reports zero rows before the response arrives.
	 */
	private JSONArray orders = new JSONArray();
	private CityMgr cityMgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_order_activity);
		cityMgr = new CityMgr(this);
		final BaseAdapter adapter = new OrderAdapter();
		((ListView) findViewById(R.id.air_order_listview)).setAdapter(adapter);
		RequestParams params = new RequestParams();
		params.put("dtn", Constant.dtnInfo.getDtn());
		HttpClientApiV1.getHttoClientApiV1Instance().get(ServerApi.AIR_URL() + "Orders", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							// getJSONArray throws when Orders is missing; the catch only logs it
							// and the previous list stays.
							orders = new JSONObject(content).getJSONArray("Orders");
							if (orders.length() == 0) {
								Toast.makeText(AirOrderActivity.this, "暂无机票订单", Toast.LENGTH_SHORT).show();
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String content) {
						// Any failed request, whatever its cause, shows the same generic network
						// message.
						Toast.makeText(AirOrderActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private class OrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orders.length();
		}

		@Override
		public Object getItem(int position) {
			return orders.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so every text view below is set again to avoid showing a
				// previous row's values.
				convertView = getLayoutInflater().inflate(R.layout.air_oder_item, null);
			}
			JSONObject order = orders.optJSONObject(position);
			// queryCityCode maps a three-letter code to a city name. An unknown code returns null,
			// which concatenation shows as the text "null".
			setText(convertView, R.id.air_order_to_from_city, cityMgr.queryCityCode(order.optString("DepartCity"))
					+ " → " + cityMgr.queryCityCode(order.optString("ArrivalCity")));
			// optInt returns 0 for a missing Status, which shows the first label.
			setText(convertView, R.id.air_order_state, STATES[order.optInt("Status")]);
			// optString returns an empty string for missing keys, so absent fields simply show
			// nothing.
			setText(convertView, R.id.air_order_ticket_code, order.optString("AirwaysName") + order.optString("FlightNo")
					+ " " + order.optString("CabinName"));
			setText(convertView, R.id.air_order_to_time, order.optString("DepartTime"));
			setText(convertView, R.id.air_order_selected_person, order.optString("Names"));
			setText(convertView, R.id.air_order_price, order.optString("Amount"));
			setText(convertView, R.id.air_order_no, order.optString("OrderNo"));
			setText(convertView, R.id.air_order_time, order.optString("CreateTime"));
			return convertView;
		}

		private void setText(View view, int id, String text) {
			((TextView) view.findViewById(id)).setText(text);
		}
	}
}
