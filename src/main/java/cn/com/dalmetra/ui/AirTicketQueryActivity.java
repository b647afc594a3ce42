/*
 * Shows flights between the departure and arrival city codes for the date passed in the launching
 * Intent. onCreate reads those extras and, after a 500 ms delay, initData sends a Search request.
 * The JSON reply is parsed into flightRes, sorted by departure time and shown through
 * AirTicketAdapter. Expanding a row calls getMoreFlight, which fetches extra cabins and stores
 * them on that flight's first CabinData so MorePlaneAdapter can show them. The sort buttons and
 * the calendar reorder or refill the shared flightRes list in place; tapping a flight or a cabin
 * opens booking, or the login screen when nobody is logged on.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.n2013.widget.LinearLayoutIndicator;
import cn.com.dalmetra.db.CityMgr;
import cn.com.dalmetra.entity.CabinData;
import cn.com.dalmetra.entity.FlightData;
import cn.com.dalmetra.entity.FlightRes;
import cn.com.dalmetra.http.HttpClientApiV1;
import cn.com.dalmetra.utils.AirComParator;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.view.ActionSlideExpandableListView;
import cn.com.dalmetra.view.SlideExpandableListView;
import cn.p.dtn.dmtstores.LoginNewActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MyListView;
import p.cn.constant.Constant;

public class AirTicketQueryActivity extends Activity implements OnClickListener, CalenderView.DateSelectListener {
	/**
	 * Created anew on each search reply whose Result is true, so it stays null until the first
	 * successful search.
	 */
	private AirTicketAdapter airTicketAdapter;
	private String depCode, arriveCode;
	private String depTime;
	/**
	 * Parsed reply of the latest search. The adapters and every sort method read and reorder its
	 * FlightDatas list in place.
	 */
	private FlightRes flightRes;
	private Gson gson;
	private ActionSlideExpandableListView listView;
	private Intent airIntent;
	private View loadingView;
	private ImageView imageView;
	private AnimationDrawable animationDrawable;
	/**
	 * Shared by the time and price buttons; it forwards the clicked view's id to screenClick.
	 */
	private MyClickListene clickListene;
	private Button airQueryTimeBtn;
	private TextView titleText;
	private Button airQueryPiceBtn;
	private AirQuerySortType timeSorftType;
	private AirQuerySortType priceSorftType;
	private AirQueryType currentType;
	private Button afterBtn;
	private Button beforeBtn;
	private CalenderView calenderView;
	private View noDataView;
	private LinearLayoutIndicator linearLayoutIndicator;
	private CityMgr cityMgr;
	private ImageView timeIndicator;
	private ImageView priceIndicator;
	/**
	 * Posts delayed work on the main thread: the first search from onCreate and the adapter
	 * refresh after a row expands.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * year, mouth and day start as the parts of depTime; getDay and getDayByminus step them one
	 * day at a time.
	 */
	private int year;
	private int mouth;

	private int day;

	/**
	 * Months with 31 days, filled by initTimeDate; the day-stepping methods test membership here
	 * to find a month's length.
	 */
	private ArrayList<Integer> Bigmounth = new ArrayList<Integer>();
	private boolean timeFlag = false;
	private boolean priceFlag = false;
	private int ticketType;
	private HttpClientApiV1 httpClientApiV1;
	private RequestParams params;
	private String lowPrice;
	private PopupWindow popupWindow;
	private View titleView;
	/**
	 * Saved by toActivity so onActivityResult can hand the same cabin index on to booking.
	 */
	private int cabinPosition;
	/**
	 * Starts at TIMEASC to match the initial sort by departure time; screenClick toggles it.
	 */
	private AirSceenType currentScreenType = AirSceenType.TIMEASC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_ticket_query_activity);
		clickListene = new MyClickListene();
		titleText = (TextView) findViewById(R.id.air_query_title);
		calenderView = (CalenderView) findViewById(R.id.air_query_calender_view);
		airQueryTimeBtn = (Button) findViewById(R.id.air_query_time_btn);
		airQueryPiceBtn = (Button) findViewById(R.id.air_query_price_btn);
		priceIndicator = (ImageView) findViewById(R.id.air_query_price_indicator_ico);
		timeIndicator = (ImageView) findViewById(R.id.air_query_time_indicator);
		linearLayoutIndicator = (LinearLayoutIndicator) findViewById(R.id.air_indicator_view);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.air_type_tab_view);
		linearLayoutIndicator.setLinearLayout(linearLayout);
		linearLayoutIndicator.setCurrenCheckPosition(0);
		linearLayoutIndicator.setMargin(0);
		airQueryPiceBtn.setOnClickListener(clickListene);
		airQueryTimeBtn.setOnClickListener(clickListene);
		calenderView.setDateSelectListener(this);
		timeSorftType = AirQuerySortType.LOWPRESS;
		priceSorftType = AirQuerySortType.LOWPRESS;

		timeFlag = true;

		loadingView = findViewById(R.id.air_loading_view);
		noDataView = findViewById(R.id.air_nodata_view);
		titleView = findViewById(R.id.air_query_title_view);
		airIntent = getIntent();
		depCode = airIntent.getStringExtra("depCityCode");
		arriveCode = airIntent.getStringExtra("arriveCityCode");
		depTime = airIntent.getStringExtra("depTime");
		calenderView.initCurrentDate(depTime);
		// depTime must hold three dash-separated integers in year, month, day order; a missing
		// extra or any other format throws here.
		String[] times = depTime.split("-");
		year = Integer.valueOf(times[0]).intValue();
		mouth = Integer.valueOf(times[1]).intValue();
		day = Integer.valueOf(times[2]).intValue();
		// -1 when the Intent carries no ticketType extra.
		ticketType = airIntent.getIntExtra("ticketType", -1);
		// Must run before getDay or getDayByminus, since both test Bigmounth.
		initTimeDate();

		gson = new Gson();
		cityMgr = new CityMgr(this);

		imageView = (ImageView) this.findViewById(R.id.air_ticket_loading);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) imageView.getBackground();

		// The search is deferred by 500 ms, so it runs after onCreate has returned and listView
		// and the other fields below are already assigned.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initData(depTime);
			}
		}, 500);

		listView = (ActionSlideExpandableListView) findViewById(R.id.air_listView);
		listView.setSlideExpandListener(new SlideExpandableListView.SlideExpandListener() {
			@Override
			public void open(View paramView, int position) {
				airTicketAdapter.setExpandPostion(position);
				// The position from the list view indexes flightRes.FlightDatas directly. Extra
				// cabins are fetched only while the first cabin's moreFlight is still null, so a
				// flight whose extra cabins have already arrived is not requested again.
				if (flightRes.FlightDatas.get(position).CabinDatas.get(0).moreFlight == null) {
					FlightData flightData = flightRes.FlightDatas.get(position);
					getMoreFlight(flightData.CabinDatas.get(0).PlatOth, flightData.FileName, position);
				}
			}

			@Override
			public void close(View paramView, int paramInt) {

			}
		});

		// swallow touches while the loading overlay is shown
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Booking starts here only when both the request code and the result code are 603. It uses
		// the cabinPosition last saved by toActivity and the person list from the returned Intent.
		if (requestCode == 603 && resultCode == 603) {
			Intent intent = new Intent(this, AirTicketBookingActivity.class);
			intent.putExtra("cabinPosition", cabinPosition);
			intent.putExtra("personList", data.getStringExtra("personList"));
			startActivity(intent);
		}
	}

	private void getMoreFlight(String platOth, String fn, final int position) {
		// The extra-cabin request builds its own params, so PlatOth and Fn set here are not sent
		// again with later searches.
		params = null;
		RequestParams moreParams = new RequestParams();
		moreParams.put("PlatOth", platOth);
		moreParams.put("Fn", fn);
		// The flight object is captured instead of its index, so the callback can find where it
		// sits now even if the list was re-sorted.
		final FlightData flightData = flightRes.FlightDatas.get(position);
		httpClientApiV1.get(ServerApi.AIR_URL() + "SearchMoreCabin", moreParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// If a new search has replaced or cleared the list, indexOf returns -1
							// and the reply is dropped.
							int index = flightRes.FlightDatas.indexOf(flightData);
							if (index >= 0) {
								setMoreFlightDataToView(content, index);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							flightData.haseMore = 0;
							airTicketAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Throwable t, String content) {
						super.onFailure(t, content);
						// A failed request also hides the toggle by setting haseMore to 0.
						flightData.haseMore = 0;
						airTicketAdapter.notifyDataSetChanged();
					}
				});
	}

	private void setMoreFlightDataToView(final String jsonString, int position) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		// getBoolean throws JSONException when "Result" is missing or not a boolean; getMoreFlight
		// catches it.
		boolean result = jsonObject.getBoolean("Result");
		if (result) {
			// position indexes the list as it is when the response arrives. The caller looks the
			// flight up again, so a re-sort meanwhile does not move the result to another flight.
			flightRes.FlightDatas.get(position).haseMore = 1;
			// The whole reply is parsed again by Gson into a FlightRes. AirTicketAdapter later
			// shows the cabins of its first FlightData.
			flightRes.FlightDatas.get(position).CabinDatas.get(0).moreFlight = gson.fromJson(jsonString,
					new TypeToken<FlightRes>() {
					}.getType());
			airTicketAdapter.notifyDataSetChanged();
		} else {
			flightRes.FlightDatas.get(position).haseMore = 0;
			airTicketAdapter.notifyDataSetChanged();
		}
	}

	private void initData(String depTimes) {
		animationDrawable.start();
		// The client is fetched once and then reused by later searches and by getMoreFlight, with
		// a 60000 ms timeout.
		if (httpClientApiV1 == null) {
			httpClientApiV1 = HttpClientApiV1.getHttoClientApiV1Instance();
			httpClientApiV1.setTimeout(60000);
		}

		// params is kept between searches. The three keys are overwritten on each call, so picking
		// another day changes only DepDate.
		if (params == null) {
			params = new RequestParams();
		}

		params.put("DepCity", depCode);
		params.put("ArrCity", arriveCode);
		params.put("DepDate", depTimes);

		httpClientApiV1.get(ServerApi.AIR_URL() + "Search", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable t, String content) {
						super.onFailure(t, content);
						animationDrawable.stop();
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						animationDrawable.stop();
						loadingView.setVisibility(View.GONE);

						// The new reply replaces flightRes entirely, dropping any extra cabins
						// fetched for the previous list.
						flightRes = gson.fromJson(content, new TypeToken<FlightRes>() {
						}.getType());
						animationDrawable.stop();
						loadingView.setVisibility(View.GONE);

						if (flightRes.Result) {
							noDataView.setVisibility(View.GONE);
							airTicketAdapter = new AirTicketAdapter();
							// The first sort, by AirComParator(0, 0), matches the TIMEASC start
							// value of currentScreenType and the up icon set on the time indicator
							// below.
							Collections.sort(flightRes.FlightDatas, new AirComParator(0, 0));
							// The lowest price is the first cabin Price of the minimum under the
							// price comparator. It must parse as a double, and the int cast
							// truncates it, so "830.5" is shown as 830.
							lowPrice = Collections.min(flightRes.FlightDatas, new AirComParator(1, 0)).CabinDatas.get(0).Price;
							double price = Double.valueOf(lowPrice);
							titleText.setText("最低价: ￥ " + (int) price);
							timeIndicator.setBackgroundResource(R.drawable.search_indicator_up);
							listView.setAdapter(airTicketAdapter);
						} else {
							// The loading view was already hidden above, so only the no-data view
							// appears; the list view keeps its old adapter.
							noDataView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * The first AirComParator argument picks the key (0 for time, 1 for price), as the button
	 * handling below pairs them, and the second picks the direction (0 ascending, 1 descending).
	 * currentType chooses which of the two sort-type fields applies.
	 */
	private void initSort() {
		switch (currentType) {
		case TIME:
			switch (timeSorftType) {
			case LOWPRESS:
				Collections.sort(flightRes.FlightDatas, new AirComParator(0, 0));
				break;
			case HEIGHTPRESS:
				Collections.sort(flightRes.FlightDatas, new AirComParator(0, 1));
				break;

			}
			break;

		case PRICE:
			switch (priceSorftType) {
			case LOWPRESS:
				Collections.sort(flightRes.FlightDatas, new AirComParator(1, 0));
				break;

			case HEIGHTPRESS:
				Collections.sort(flightRes.FlightDatas, new AirComParator(1, 1));
				break;
			}
			break;
		}
	}

	private void toActivity(int position, FlightData cabinData, int cabinPosition, boolean dtnTribe) {
		// When nobody is logged on, only the login screen opens; the chosen flight is not kept, so
		// the user must tap again afterwards.
		if (!Constant.dtnInfo.isLogoned()) {
			Intent intent = new Intent(this, LoginNewActivity.class);
			startActivity(intent);
		} else {
			Constant.flightData = null;
			// The chosen flight is handed to the booking screen through the static
			// Constant.flightData instead of the Intent. dtnTribe is sent as isChild: false from a
			// main row, true from a cabin in the expanded list.
			Constant.flightData = cabinData;
			this.cabinPosition = cabinPosition;
			Intent intent = new Intent(this, AirTicketBookingActivity.class);
			intent.putExtra("cabinPosition", cabinPosition);
			intent.putExtra("isChild", dtnTribe);
			startActivity(intent);
		}

	}

	private void initPopView() {
		View pMap = getLayoutInflater().inflate(R.layout.air_query_pop, null);
		// The popup is full width and 400 px tall. The background drawable is set so that touches
		// outside the popup can dismiss it.
		popupWindow = new PopupWindow(pMap, ViewGroup.LayoutParams.MATCH_PARENT, 400);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.showAsDropDown(titleView);
	}

	@Override
	public void onClick(View arg0) {
		// The activity's own click handler empties the list and shows the loading overlay; it does
		// not start a new search.
		if (flightRes != null) {

			flightRes.FlightDatas.clear();
			airTicketAdapter.notifyDataSetChanged();
			loadingView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Moves the date one day forward. Example: mouth 4, day 30 is not in Bigmounth and is not
	 * February, so day+1 == 31 rolls over to day 1, mouth 5. February rolls over after day 29 when
	 * year is divisible by 4 and after day 28 otherwise.
	 */
	private void getDay() {
		if (mouth == 12 && day + 1 == 32) {
			year += 1;
			mouth = 1;
			day = 1;
		} else if (Bigmounth.contains(mouth)) {
			if (day + 1 == 32) {
				day = 1;
				mouth += 1;
			} else {
				day += 1;
			}
		} else if (mouth != 2) {
			if (day + 1 == 31) {
				day = 1;
				mouth += 1;
			} else {
				day += 1;
			}
		} else if (mouth == 2 && year % 4 == 0) {
			if (day + 1 == 30) {
				day = 1;
				mouth += 1;
			} else {
				day += 1;
			}
		} else if (mouth == 2 && year % 4 != 0) {
			if (day + 1 == 29) {
				day = 1;
				mouth += 1;
			} else {
				day += 1;
			}
		}
	}

	private void getDayByminus() {
		if (mouth - 1 == 0) {
			year -= 1;
			day = 30;
			mouth = 12;
		}
		// Moving back from day 1 takes the previous month's last day. Example: mouth 5, day 1
		// becomes mouth 4, and April is not in Bigmounth, so day is 30.
		if (day - 1 == 0) {
			mouth = mouth - 1;
			if (Bigmounth.contains(mouth)) {
				day = 31;
			} else if (mouth != 2) {
				day = 30;
			} else if (mouth == 2 && year % 4 == 0) {
				day = 29;
			} else if (mouth == 2 && year % 4 != 0) {
				day = 28;
			}
		} else {
			day -= 1;
		}
	}

	private void initTimeDate() {
		Bigmounth.add(1);
		Bigmounth.add(3);
		Bigmounth.add(5);
		Bigmounth.add(7);
		Bigmounth.add(8);
		Bigmounth.add(10);
		Bigmounth.add(12);
	}

	@Override
	public void dateSelect(String date) {
		// A chosen date is ignored until a first search reply exists. After that the list is
		// emptied, the overlay shown, and a new Search is sent for the chosen date.
		if (flightRes != null) {
			if (flightRes.FlightDatas != null) {
				flightRes.FlightDatas.clear();
				airTicketAdapter.notifyDataSetChanged();
				loadingView.setVisibility(View.VISIBLE);
				initData(date);
			} else {
				initData(date);
			}
		}
	}

	private void screenClick(int buttonID) {
		// Does nothing until a successful search has built the adapter.
		if (flightRes == null || flightRes.FlightDatas == null || airTicketAdapter == null) {
			return;
		}
		switch (buttonID) {
		case R.id.air_query_time_btn:
			airQueryTimeBtn.setTextColor(this.getResources().getColor(R.color.title_color));
			airQueryPiceBtn.setTextColor(Color.BLACK);
			linearLayoutIndicator.setCurrenCheckPosition(0);
			// Tapping the active key flips its direction, and tapping the other key starts it
			// ascending. Example: from TIMEASC, the time button gives TIMEDESC, and then the price
			// button gives PRICEASC.
			currentScreenType = currentScreenType.equals(AirSceenType.TIMEASC) ? AirSceenType.TIMEDESC
					: AirSceenType.TIMEASC;
			break;
		case R.id.air_query_price_btn:
			airQueryTimeBtn.setTextColor(Color.BLACK);
			airQueryPiceBtn.setTextColor(this.getResources().getColor(R.color.title_color));
			linearLayoutIndicator.setCurrenCheckPosition(1);
			currentScreenType = currentScreenType.equals(AirSceenType.PRICEASC) ? AirSceenType.PRICEDESC
					: AirSceenType.PRICEASC;
			break;
		}
		setIndicatior();
	}

	/**
	 * Each screen type sets its own icon pair and comparator, then sorts flightRes.FlightDatas in
	 * place and refreshes the list.
	 */
	private void setIndicatior() {
		switch (currentScreenType) {
		case TIMEASC:
			timeIndicator.setBackgroundResource(R.drawable.search_indicator_up);
			priceIndicator.setBackgroundResource(R.drawable.search_indicator);
			Collections.sort(flightRes.FlightDatas, new AirComParator(0, 0));
			break;
		case PRICEASC:
			Collections.sort(flightRes.FlightDatas, new AirComParator(1, 0));
			priceIndicator.setBackgroundResource(R.drawable.search_indicator_up);
			timeIndicator.setBackgroundResource(R.drawable.search_indicator);
			break;
		case TIMEDESC:
			timeIndicator.setBackgroundResource(R.drawable.search_indicator_down);
			priceIndicator.setBackgroundResource(R.drawable.search_indicator);
			Collections.sort(flightRes.FlightDatas, new AirComParator(0, 1));
			break;
		case PRICEDESC:
			Collections.sort(flightRes.FlightDatas, new AirComParator(1, 1));
			priceIndicator.setBackgroundResource(R.drawable.search_indicator_down);
			timeIndicator.setBackgroundResource(R.drawable.search_indicator);
			break;
		}
		airTicketAdapter.notifyDataSetChanged();
	}

	private void setNextBtn() {
		switch (currentType) {
		case TIME:
			switch (priceSorftType) {
			case LOW:
				break;

			}
			break;
		case PRICE:
			switch (timeSorftType) {

			}
			break;
		}
	}

	/**
	 * Uses the same comparator mapping as initSort, but takes the key and direction as arguments
	 * and refreshes the adapter itself.
	 */
	private void sortData(AirQueryType airQueryType, AirQuerySortType airQuerySortType) {
		switch (airQueryType) {
		case TIME:
			switch (airQuerySortType) {
			case LOWPRESS:
				Collections.sort(flightRes.FlightDatas, new AirComParator(0, 0));
				break;
			case HEIGHTPRESS:
				Collections.sort(flightRes.FlightDatas, new AirComParator(0, 1));
				break;
			}
			break;

		case PRICE:
			switch (airQuerySortType) {
			case LOWPRESS:
				Collections.sort(flightRes.FlightDatas, new AirComParator(1, 0));
				break;
			case HEIGHTPRESS:
				Collections.sort(flightRes.FlightDatas, new AirComParator(1, 1));
				break;
			}
			break;
		}

		airTicketAdapter.notifyDataSetChanged();
	}

	private class AirTicketAdapter extends BaseAdapter implements OnClickListener {
		/**
		 * position and flag record the expanded row: flag true means that row's toggle shows the
		 * expanded icon.
		 */
		private int position = -1;
		private boolean flag = false;

		@Override
		public int getCount() {
			return flightRes.FlightDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return flightRes.FlightDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.air_ticket_item, null);
				viewHolder = new ViewHolder();

				viewHolder.depTime = (TextView) convertView.findViewById(R.id.air_deptime);
				viewHolder.arriveTime = (TextView) convertView.findViewById(R.id.air_arrivetime);
				viewHolder.depCity = (TextView) convertView.findViewById(R.id.air_depcity);
				viewHolder.arriveCity = (TextView) convertView.findViewById(R.id.air_arrivecity);
				viewHolder.ticketNum = (TextView) convertView.findViewById(R.id.air_ticket_num);
				viewHolder.ticketPrice = (TextView) convertView.findViewById(R.id.air_ticket_price);
				viewHolder.discount = (TextView) convertView.findViewById(R.id.air_discount);
				viewHolder.flightNo = (TextView) convertView.findViewById(R.id.flightno);
				viewHolder.flightMod = (TextView) convertView.findViewById(R.id.flightmod);
				viewHolder.moreView = (TextView) convertView.findViewById(R.id.expandable_toggle_button);
				viewHolder.ticketReturnMoney = (TextView) convertView.findViewById(R.id.air_return_money);
				viewHolder.myListView = (MyListView) convertView.findViewById(R.id.more_air_listView);
				viewHolder.airLoadingView = (TextView) convertView.findViewById(R.id.more_air_loding_view);
				viewHolder.view1 = convertView.findViewById(R.id.air_flight_to_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			FlightData flightData = flightRes.FlightDatas.get(position);

			// Only the recorded row with flag set gets ico_expand; every other row is reset,
			// because row views are reused.
			if (this.position == position && flag) {
				viewHolder.moreView.setBackgroundResource(R.drawable.ico_expand);
			} else {
				viewHolder.moreView.setBackgroundResource(R.drawable.ico_close);
			}

			CabinData cabinData = flightData.CabinDatas.get(0);
			viewHolder.depCity.setText(cityMgr.queryCityCode(flightData.DepartCity));
			viewHolder.arriveCity.setText(cityMgr.queryCityCode(flightData.ArrivalCity));
			viewHolder.depTime.setText(flightData.DepartTime);
			viewHolder.arriveTime.setText(flightData.ArrivalTime);
			viewHolder.ticketNum.setText(cabinData.HlLaSeatNum);
			// The price string is parsed and truncated, so "1280.0" is shown as "￥ 1280".
			double price = Double.valueOf(cabinData.Price);
			viewHolder.ticketPrice.setText("￥ " + (int) price);
			viewHolder.discount.setText(cabinData.CabinName + " " + cabinData.Discount);
			viewHolder.flightNo.setText(flightData.AirwaysName + flightData.FlightNo + " ");
			viewHolder.flightMod.setText(flightData.FlightModel);

			// The tag holds the row position so onClick can look the flight up again.
			viewHolder.view1.setTag(position);
			viewHolder.view1.setOnClickListener(this);

			// A reused row view may still hold another flight's cabins, so the nested adapter is
			// cleared and the loading text is shown until moreFlight arrives.
			if (flightData.CabinDatas.get(0).moreFlight == null) {
				viewHolder.myListView.setAdapter(null);
				viewHolder.airLoadingView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.airLoadingView.setVisibility(View.GONE);
				// The nested list shows the cabins of the first flight in the extra-cabin reply;
				// the row's own flight is passed as the parent used for booking.
				viewHolder.myListView
						.setAdapter(new MorePlaneAdapter(cabinData.moreFlight.FlightDatas.get(0), flightData));
			}

			// haseMore 0, set after an empty or failed extra-cabin reply, hides both the toggle
			// and the loading text.
			if (flightData.haseMore == 0) {
				viewHolder.moreView.setVisibility(View.GONE);
				viewHolder.airLoadingView.setVisibility(View.GONE);
			} else {
				viewHolder.moreView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			toActivity(position, flightRes.FlightDatas.get(position), 0, false);
		}

		public void setExpandPostion(int postion) {
			// Opening the same row again toggles flag; opening a different row always marks it
			// expanded. The refresh is posted 200 ms later through handler.
			if (this.position == postion) {
				flag = !flag;
			} else {
				flag = true;
			}
			this.position = postion;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			}, 200);
		}

		private class ViewHolder {
			TextView depCity;
			TextView arriveCity;
			TextView ticketReturnMoney;
			TextView depTime;
			TextView arriveTime;
			TextView ticketNum;
			TextView ticketPrice;
			TextView discount;
			TextView flightNo;
			TextView flightMod;
			TextView moreView;
			MyListView myListView;
			TextView airLoadingView;
			View view1;
		}

	}

	private class MorePlaneAdapter extends BaseAdapter implements OnClickListener {
		private ArrayList<CabinData> cabinDatas;
		private FlightData parentFlightData;
		private FlightData flightData;

		public MorePlaneAdapter(FlightData flightDatas, FlightData psflightData) {
			// cabinDatas comes from the extra-cabin flight, while parentFlightData is the list row
			// that booking receives.
			flightData = this.flightData = flightDatas;
			cabinDatas = flightDatas.CabinDatas;
			parentFlightData = psflightData;
		}

		// two cabins are shown per row
		@Override
		public int getCount() {
			// Rows are rounded up. Example: 5 cabins give 3 rows, and the last row holds one
			// cabin.
			int count = cabinDatas.size();
			return (count % 2) == 0 ? count / 2 : (count / 2) + 1;
		}

		@Override
		public Object getItem(int position) {
			return cabinDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.air_more_flight_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textView1 = (TextView) convertView.findViewById(R.id.air_flight_ps);
				viewHolder.textView1_1 = (TextView) convertView.findViewById(R.id.air_flight_price);
				viewHolder.textView2 = (TextView) convertView.findViewById(R.id.air_flight_ps1);
				viewHolder.textView2_2 = (TextView) convertView.findViewById(R.id.air_flight_price1);
				viewHolder.view1 = convertView.findViewById(R.id.more_air_item_view1);
				viewHolder.view2 = convertView.findViewById(R.id.more_air_item_view2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Row n shows cabins 2n and 2n+1, and each half's tag holds its cabin index.
			CabinData cabinData = cabinDatas.get(position * 2);
			viewHolder.textView1.setText(cabinData.CabinName + "\n" + cabinData.Discount);
			viewHolder.textView1_1.setText(cabinData.Price);

			viewHolder.view1.setTag(position * 2);
			viewHolder.view1.setOnClickListener(this);

			// With an odd count, the last row's right half is blanked and its listener removed, so
			// a reused view cannot book a cabin left over from an earlier row.
			if ((cabinDatas.size() % 2 == 1) && position == getCount() - 1) {
				viewHolder.textView2.setText("");
				viewHolder.textView2_2.setText("");
				viewHolder.view2.setOnClickListener(null);
			} else {
				CabinData cabinDataOdder = cabinDatas.get(position * 2 + 1);
				viewHolder.textView2.setText(cabinDataOdder.CabinName + "\n" + cabinDataOdder.Discount);
				viewHolder.textView2_2.setText(cabinDataOdder.Price);

				viewHolder.view2.setTag(position * 2 + 1);
				viewHolder.view2.setOnClickListener(this);
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// The tapped cabin's index goes to booking as cabinPosition, together with the parent
			// flight rather than the extra-cabin FlightData.
			toActivity(position, parentFlightData, position, true);
		}

		private class ViewHolder {
			TextView textView1;
			TextView textView1_1;
			TextView textView2;
			TextView textView2_2;
			View view1;
			View view2;
		}
	}

	/**
	 * currentType uses these values to choose the sort key in initSort and setNextBtn.
	 */
	public enum AirQueryType {
		TIME, PRICE
	}

	/**
	 * Only LOWPRESS and HEIGHTPRESS select a comparator in initSort and sortData.
	 */
	public enum AirQuerySortType {
		LOW, HEIGHT, LOWPRESS, HEIGHTPRESS
	}

	/**
	 * Sends both sort buttons to screenClick by view id, apart from the activity's own onClick.
	 */
	private class MyClickListene implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			screenClick(arg0.getId());
		}
	}

	/**
	 * Each value pairs a sort key with a direction; setIndicatior maps each one to a comparator
	 * and a pair of indicator icons.
	 */
	public enum AirSceenType {
		TIMEASC, PRICEASC, TIMEDESC, PRICEDESC
	}
}
