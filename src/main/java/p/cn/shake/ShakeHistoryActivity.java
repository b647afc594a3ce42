/*
 * Lists one month's shake history and its total CV. The first month's data arrives as the
 * GetShakeHistory extra of the launching intent. The previous and next buttons move the shared
 * calendar by one month, update the header and start NetWorkActivity with a year-month "date"
 * extra and request code 104. A result with result code 104 brings a new GetShakeHistory string.
 * showOrders parses each payload and either fills the list through OrdersAdapter from infos or
 * shows a message in place of the list.
 */
package p.cn.shake;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.p.dtn.dmtstores.NetWorkActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeHistoryActivity extends Activity {

	private ListView ordersListView;
	private View listView;
	private TextView noOrdersTextView;
	private Button back;
	private Button previousMonthButton;
	private Button nextMonthButton;
	private TextView monthText;

	private Dialog dialog;
	private View dialogView;
	private TextView dialogTextView;
	private Button dialogConfirmButton;
	private LayoutInflater layoutInflater;

	private Intent intent;
	/**
	 * Rebuilt by each showOrders call that finds entries; OrdersAdapter reads it directly, so it
	 * is set before the adapter is attached.
	 */
	private ArrayList<ShakeHistoryInfo> infos;

	/**
	 * Holds the month on screen; it starts at the current date, and the buttons move it before
	 * each request.
	 */
	private Calendar calendar;
	private TextView cvAmountTextView;
	private double cvAmount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These are set before initView, which reads calendar for the month header.
		layoutInflater = getLayoutInflater();
		intent = getIntent();
		calendar = Calendar.getInstance();
		super.onCreate(savedInstanceState);
		initView();
		actionView();
		showOrders(intent.getStringExtra("GetShakeHistory"));
	}

	private void initView() {
		setContentView(R.layout.shake_history);
		noOrdersTextView = (TextView) findViewById(R.id.shake_history_no);
		monthText = (TextView) findViewById(R.id.shake_history_month);
		// Calendar.MONTH is zero-based, so adding 1 turns January (0) into 1.
		monthText.setText(calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月");
		previousMonthButton = (Button) findViewById(R.id.shake_history_previous_month);
		nextMonthButton = (Button) findViewById(R.id.shake_history_next_month);
		ordersListView = (ListView) findViewById(R.id.shake_history_listview);
		// This container is shown or hidden in turn with noOrdersTextView, while ordersListView
		// receives the adapter.
		listView = findViewById(R.id.shake_history_list);
		cvAmountTextView = (TextView) findViewById(R.id.shake_total_cv);
	}

	private void actionView() {
		// 上一月
		previousMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.add rolls the year, so going back from month 1 gives month 12 of the
				// previous year and the date extra becomes that year followed by "-12"; months are
				// not zero-padded.
				calendar.add(Calendar.MONTH, -1);
				monthText.setText(calendar.get(Calendar.YEAR) + "年"
						+ (calendar.get(Calendar.MONTH) + 1) + "月");
				Intent intent = new Intent(ShakeHistoryActivity.this,
						NetWorkActivity.class);
				intent.putExtra("date",
						calendar.get(Calendar.YEAR) + "-"
								+ (calendar.get(Calendar.MONTH) + 1));
				intent.putExtra("requestCode", 104);
				// Code 104 is both sent as an extra and used as the request code; onActivityResult
				// acts only when the result code is 104 as well.
				startActivityForResult(intent, 104);
			}
		});
		// 下一月
		nextMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.add(Calendar.MONTH, 1);
				monthText.setText(calendar.get(Calendar.YEAR) + "年"
						+ (calendar.get(Calendar.MONTH) + 1) + "月");
				Intent intent = new Intent(ShakeHistoryActivity.this,
						NetWorkActivity.class);
				intent.putExtra("date",
						calendar.get(Calendar.YEAR) + "-"
								+ (calendar.get(Calendar.MONTH) + 1));
				intent.putExtra("requestCode", 104);
				startActivityForResult(intent, 104);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes are ignored, so the list keeps its old data while the header already
		// shows the new month.
		if (requestCode == 104 && resultCode == 104) {
			showOrders(data.getStringExtra("GetShakeHistory"));
		}
	}

	/**
	 * Message and Amount are read before IsSuccess is checked, so the total CV updates even for a
	 * failed query.
	 */
	private void showOrders(String data) {

		String message = null;
		try {
			JSONObject jsonObject = new JSONObject(data);
			message = jsonObject.getString("Message");
			cvAmount = jsonObject.getDouble("Amount");
			// Amount is a double, so 15 displays as "15.0CV".
			cvAmountTextView.setText(cvAmount + "CV");
			if (jsonObject.getBoolean("IsSuccess")) {
				// userHis is read as a string and then parsed a second time as an array of entries
				// with cvAmount and YaoTime.
				String ordersString = jsonObject.getString("userHis");
				JSONArray orderJsonArray = new JSONArray(ordersString);
				int ordersLength = orderJsonArray.length();
				if (!(ordersLength == 0)) {
					noOrdersTextView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

					infos = new ArrayList<ShakeHistoryInfo>();
					for (int i = 0; i < ordersLength; i++) {
						JSONObject infoJsonObject = orderJsonArray
								.getJSONObject(i);
						ShakeHistoryInfo info = new ShakeHistoryInfo();
						info.setCv(infoJsonObject.getDouble("cvAmount"));
						info.setDate(infoJsonObject.getString("YaoTime"));
						infos.add(info);
					}
					ordersListView.setAdapter(new OrdersAdapter());
				} else {
					noOrdersTextView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					noOrdersTextView.setText(message);
				}
			} else {
				noOrdersTextView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				noOrdersTextView.setText(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			noOrdersTextView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			noOrdersTextView.setText(data);
			if(message != null)
				noOrdersTextView.setText(message);
		}
	}

	private void initDialog() {
		dialogView = layoutInflater.inflate(R.layout.pop, null);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialogTextView = (TextView) dialogView.findViewById(R.id.pop_tip);
		dialogConfirmButton = (Button) dialogView.findViewById(R.id.pop_confirm);
		dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Binds infos to rows, reusing convertView when the list hands one back; each row shows the
	 * entry's date and its CV with a "CV" suffix.
	 */
	private class OrdersAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// infos is never null here, because showOrders assigns it just before attaching this
			// adapter.
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.shake_history_item, null);
			}
			ShakeHistoryInfo info = infos.get(position);
			TextView dateTextView = (TextView) convertView
					.findViewById(R.id.shake_history_item_date);
			TextView cvTextView = (TextView) convertView
					.findViewById(R.id.shake_history_item_cv);
			dateTextView.setText(info.getDate());
			cvTextView.setText(info.getCv() + "CV");
			return convertView;
		}
	}
}
