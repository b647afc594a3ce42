/*
 * Lets the user pick a departure station, an arrival station and a date, then runs a train search.
 * The station list comes from an intent extra or from a one-off server request, and setStations
 * parses it into the shared Constant.trainsCitys. Station picking, the calendar and the search
 * each run as a child activity. onActivityResult routes each reply by matching request code and
 * result code, and a successful search opens the train list with the chosen stations and date.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.ui.CanlenderActivity;
import cn.com.dalmetra.ui.TrainQueryActivity;
import cn.com.dalmetra.utils.ServerApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;
import p.cn.entity.TrainsCity;

/**
 * 火车票查询：出发站、到达站、出发日期，查询后进入车次列表
 */
public class TrainsBookingActivity extends Activity implements View.OnClickListener {

	/**
	 * DEPARTURE and DESTINATION serve as both the request codes and the select extra for the
	 * station picker; STATIONS is the message code for the station-list reply.
	 */
	private static final int DEPARTURE = 1;
	private static final int DESTINATION = 2;
	private static final int STATIONS = 3;
	private TextView txtDeparture, txtDestination, txtMonthDate, txtYear;
	// 出发日期 "年-月-日"，不补零
	private String time;

	/**
	 * Handler() binds to the looper of the creating thread, here the main thread, so replies may
	 * touch views; any message other than STATIONS is toasted, so its obj must be a String.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STATIONS) {
				setStations((String) msg.obj);
			} else {
				Toast.makeText(TrainsBookingActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trains_schedule);
		txtDeparture = (TextView) findViewById(R.id.txt_departure);
		txtDestination = (TextView) findViewById(R.id.txt_destination);
		txtMonthDate = (TextView) findViewById(R.id.txt_month_date);
		txtYear = (TextView) findViewById(R.id.txt_year);
		findViewById(R.id.linear_departure).setOnClickListener(this);
		findViewById(R.id.linear_destination).setOnClickListener(this);
		findViewById(R.id.linear_calendar).setOnClickListener(this);
		findViewById(R.id.btn_train_select).setOnClickListener(this);
		// Today is formatted as weekday-year-month-day, the same '-' order setDate expects from
		// the calendar page.
		setDate(new SimpleDateFormat("EEE-yyyy-MM-dd").format(new Date()));
		// 车站列表：首页带来的，或者向服务器取一次
		String getTrains = getIntent().getStringExtra("getTrains");
		// An extra list takes priority; otherwise the server is asked only while the shared list
		// is empty, so later visits reuse it.
		if (getTrains != null) {
			setStations(getTrains);
		} else if (Constant.trainsCitys.isEmpty()) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("clientID", 2);
			params.put("auth", "test");
			HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "GetRailwayCityList",
					"GetRailwayCityListResult", "http://tempuri.org/", STATIONS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_departure:
			toSelectStation(DEPARTURE, txtDeparture);
			break;
		case R.id.linear_destination:
			toSelectStation(DESTINATION, txtDestination);
			break;
		case R.id.linear_calendar:
			startActivityForResult(new Intent(this, CanlenderActivity.class), 201314);
			break;
		case R.id.btn_train_select:
			Intent intent = new Intent(this, NetWorkActivity.class);
			// 509 goes out both as an extra and as the request code, and onActivityResult expects
			// the same number back as the result code.
			intent.putExtra("requestCode", 509);
			intent.putExtra("departureTv", txtDeparture.getText().toString());
			intent.putExtra("destinationTv", txtDestination.getText().toString());
			intent.putExtra("time", time);
			startActivityForResult(intent, 509);
			break;
		}
	}

	/**
	 * The picker must answer with select as its result code, or onActivityResult leaves the text
	 * unchanged.
	 */
	private void toSelectStation(int select, TextView textView) {
		Intent intent = new Intent(this, SelectStationActivity.class);
		intent.putExtra("city", 0);
		intent.putExtra("select", select);
		intent.putExtra("CityName", textView.getText().toString());
		startActivityForResult(intent, select);
	}

	/** selectDate 形如 "周三-2014-03-05" */
	private void setDate(String selectDate) {
		// Needs at least four parts: weekday, year, month, day; Integer.valueOf drops leading
		// zeros, so parts "03" and "05" give time year-3-5 and the label 3月5日.
		String[] dates = selectDate.split("-");
		int month = Integer.valueOf(dates[2]);
		int day = Integer.valueOf(dates[3]);
		time = dates[1] + "-" + month + "-" + day;
		txtMonthDate.setText(month + "月" + day + "日");
		txtYear.setText(dates[1] + "年  " + dates[0]);
	}

	/** 热门车站在前，其余按拼音首字母分组 */
	private void setStations(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A failed reply keeps the existing shared list instead of clearing it.
			if (!jsonObject.getBoolean("Success")) {
				return;
			}
			Constant.trainsCitys.clear();
			JSONArray array = jsonObject.getJSONArray("RailwayCityList");
			// hot counts the hot cities placed so far, so they keep server order at the front:
			// entries A (hot), B, C (hot) become A, C, B.
			int hot = 0;
			for (int i = 0; i < array.length(); i++) {
				JSONObject city = array.getJSONObject(i);
				TrainsCity trainsCity = new TrainsCity();
				trainsCity.setCityId(city.getInt("CityId"));
				trainsCity.setCityName(city.getString("CityName"));
				trainsCity.setHotCity(city.getBoolean("IsHot"));
				if (city.getBoolean("IsHot")) {
					trainsCity.setCityKey("热门");
					Constant.trainsCitys.add(hot++, trainsCity);
				} else {
					// CityKeyWord must be non-empty, because its first character becomes the group
					// key.
					trainsCity.setCityKey(city.getString("CityKeyWord").substring(0, 1));
					Constant.trainsCitys.add(trainsCity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		if (requestCode == DEPARTURE && resultCode == DEPARTURE) {
			txtDeparture.setText(data.getStringExtra("cityName"));
		} else if (requestCode == DESTINATION && resultCode == DESTINATION) {
			txtDestination.setText(data.getStringExtra("cityName"));
		} else if (requestCode == 201314 && resultCode == 201314) {
			setDate(data.getStringExtra("selectDate"));
		} else if (requestCode == 509 && resultCode == 509) {
			String trainList = data.getStringExtra("trainList");
			try {
				JSONObject jsonObject = new JSONObject(trainList);
				// getString returns the JSON text of the Trains array, so an empty array equals
				// "[]" and counts as no trains.
				if (jsonObject.getBoolean("IsSuccess") && !"[]".equals(jsonObject.getString("Trains"))) {
					Intent intent = new Intent(this, TrainQueryActivity.class);
					intent.putExtra("trainList", trainList);
					intent.putExtra("startcity", txtDeparture.getText().toString());
					intent.putExtra("endcity", txtDestination.getText().toString());
					intent.putExtra("time", time);
					startActivity(intent);
				} else {
					Toast.makeText(this, "查无此次列车", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "查无此次列车", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
