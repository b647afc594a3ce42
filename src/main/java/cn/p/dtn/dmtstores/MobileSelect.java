/*
 * Lists the user's phone-call orders for one month and lets the user step between months. onCreate
 * parses the JSON passed in the "jsonSelect" extra through getJsonString into the shared
 * phoneCallInfos list, which MobileSelectAdapter renders row by row. The two month buttons move
 * the shared calendar, relabel the month and start NetWorkActivity for a result with a yyyyMM date
 * string. onActivityResult then replaces the list from the returned "phone" extra and attaches a
 * fresh adapter. getJsonString must run only after callNoTextView is bound, because it sets that
 * view's visibility.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.entity.PhoneCallInfo;

public class MobileSelect extends Activity {
	private ListView selctList;
	private LayoutInflater layoutInflater;
	private ArrayList<PhoneCallInfo> phoneCallInfos;
	private Button btnAddMonth, btnNextMonth, backButton;
	private TextView monthText, callNoTextView;
	private Calendar calendar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_order_select);
		layoutInflater = getLayoutInflater();
		Intent intent = getIntent();
		String jsonSelect = intent.getStringExtra("jsonSelect");
		phoneCallInfos = new ArrayList<PhoneCallInfo>();
		// Starts at the current month; both buttons and getDateString read and move this one
		// instance, so the label and the requested date stay in step.
		calendar = Calendar.getInstance();
		monthText = (TextView) findViewById(R.id.txt_order_mobile);
		btnAddMonth = (Button) findViewById(R.id.btn_add_month);
		btnNextMonth = (Button) findViewById(R.id.btn_next_month);
		callNoTextView = (TextView) findViewById(R.id.call_oreder_no);
		// Must come after callNoTextView is bound on the line above, since parsing sets its
		// visibility; it also fills phoneCallInfos before the adapter is attached.
		getJsonString(jsonSelect);
		// The label is the year, 年, then the month number; Calendar.MONTH is zero-based, so
		// January (index 0) shows as 1.
		monthText.setText(new StringBuilder()
				.append(calendar.get(calendar.YEAR)).append("年")
				.append(calendar.get(calendar.MONTH) + 1).append("月").toString());
		// Steps the calendar back one month, then asks NetWorkActivity for that month's data.
		btnAddMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding to the month carries the change into the year: January minus one becomes
				// December of the previous year.
				calendar.add(calendar.MONTH, -1);
				monthText.setText(new StringBuilder()
				.append(calendar.get(calendar.YEAR)).append("年")
				.append(calendar.get(calendar.MONTH) + 1).append("月").toString());
				Intent intent = new Intent(MobileSelect.this,NetWorkActivity.class);
				Log.e("TAG", getDateString());
				intent.putExtra("date", getDateString());
				// The same code goes in the extra and as the request code; onActivityResult only
				// accepts a result whose request and result codes both equal it.
				intent.putExtra("requestCode", 0x46d);
				startActivityForResult(intent, 0x46d);
			}
		});
		btnNextMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forward one month; December plus one rolls into January of the next year.
				calendar.add(calendar.MONTH, 1);
				monthText.setText(new StringBuilder()
				.append(calendar.get(calendar.YEAR)).append("年")
				.append(calendar.get(calendar.MONTH) + 1).append("月").toString());
				Intent intent = new Intent(MobileSelect.this,NetWorkActivity.class);
				intent.putExtra("date", getDateString());
				intent.putExtra("requestCode", 0x46d);
				startActivityForResult(intent, 0x46d);
			}
		});
		selctList = (ListView) findViewById(R.id.list_mobile_select);
		selctList.setAdapter(new MobileSelectAdapter());
	}

	/**
	 * Reads the outer phoneCallInfos field on every call instead of holding its own list, so
	 * getCount and getView follow whichever list the field currently points to.
	 */
	private class MobileSelectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return phoneCallInfos.size();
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
		public View getView(int pos, View view, ViewGroup parent) {
			View v = view;
			// Reuses the row view the ListView hands back and inflates a new one only when none is
			// offered; every field is rebound each time, so a reused row shows none of its old
			// values.
			if (v == null) {
				v = layoutInflater.inflate(R.layout.call_select_item, null);
			}
			TextView orderNo, txtRmb, textState, textMonth, textPhoneDeta;
			orderNo = (TextView) v.findViewById(R.id.tel_order_no);
			txtRmb = (TextView) v.findViewById(R.id.txt_call_pric);
			textState = (TextView) v.findViewById(R.id.txt_call_state);
			textMonth = (TextView) v.findViewById(R.id.txt_month);
			textPhoneDeta = (TextView) v.findViewById(R.id.phone_detail);
			orderNo.setText(phoneCallInfos.get(pos).getOrderNo());
			// The price is the RmbYuan string reformatted to two decimals with 元 appended.
			txtRmb.setText(parseDouble(phoneCallInfos.get(pos).getRmbYuan())
					+ "元");
			textState.setText(phoneCallInfos.get(pos).getStatus());
			textMonth.setText(phoneCallInfos.get(pos).getCreateTime());
			textPhoneDeta.setText(phoneCallInfos.get(pos).getPhoneNo());
			return v;
		}
		/**
		 * The "#.00" pattern keeps exactly two decimals and no forced leading zero: "5" becomes
		 * "5.00" and "0.5" becomes ".50". Text that is not a number throws NumberFormatException
		 * out of getView.
		 */
		public String parseDouble(String text) {
			DecimalFormat df = new DecimalFormat("#.00");
			double d = Double.parseDouble(text);
			return df.format(d);
		}
	}

	public void getJsonString(String jsonSelect) {
		try {
			JSONObject jsonObject = new JSONObject(jsonSelect);
			// When IsSuccess is false nothing is added and the no-data view keeps its current
			// visibility.
			if (jsonObject.getBoolean("IsSuccess")) {
				// The list field is read as a string and parsed again, so it is accepted either as
				// a nested array or as a JSON-encoded string.
				String list = jsonObject.getString("list");
				JSONArray listJsonArray = new JSONArray(list);
				int length = listJsonArray.length();
				// An empty list shows the no-data view; any entries hide it.
				if(length==0){
					callNoTextView.setVisibility(View.VISIBLE);
				}else if(length>0){
					callNoTextView.setVisibility(View.GONE);
				}
				// Each entry must carry all eight keys: a missing one throws JSONException, which
				// ends the loop and keeps only the entries added before it. Entries are appended,
				// so a caller wanting a fresh list must replace phoneCallInfos first, as
				// onActivityResult does.
				for (int i = 0; i < length; i++) {
					PhoneCallInfo callInfo = new PhoneCallInfo();
					JSONObject jj = listJsonArray.getJSONObject(i);
					callInfo.setOrderNo(jj.getString("OrderNo"));
					callInfo.setPhoneNo(jj.getString("PhoneNo"));
					callInfo.setRmbYuan(jj.getString("RmbYuan"));
					callInfo.setPayYuan(jj.getString("PayYuan"));
					callInfo.setStatus(jj.getString("Status"));
					callInfo.setPhoneDetails(jj.getString("PhoneDetails"));
					callInfo.setRemarks(jj.getString("Remarks"));
					callInfo.setCreateTime(jj.getString("CreateTime"));
					phoneCallInfos.add(callInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code, such as a cancelled NetWorkActivity, leaves the
		// current list in place.
		if (requestCode == 0x46d && resultCode == 0x46d) {
			// A new list replaces the old one before parsing because getJsonString appends;
			// setting a new adapter makes the ListView read it.
			phoneCallInfos = new ArrayList<PhoneCallInfo>();
			String jsonSelect = data.getStringExtra("phone");
			getJsonString(jsonSelect);
			selctList.setAdapter(new MobileSelectAdapter());
		}
	}

	/**
	 * Builds yyyyMM from the shared calendar: for March the index 2 becomes "3", is padded to "03"
	 * and appended to the year; for November "11" is appended unchanged.
	 */
	private String getDateString() {
		// The integer addition runs before the string concatenation, so this gives the month
		// number, not the index followed by the digit 1.
		String string = calendar.get(calendar.MONTH) + 1 + "";
		if (string.length() == 1) {
			string = calendar.get(calendar.YEAR) + "0" + string;
		} else {
			string = calendar.get(calendar.YEAR) + string;
		}
		return string;
	}

}
