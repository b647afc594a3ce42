/*
 * Runs the flight search form: the user picks departure and arrival cities, a cabin class and a
 * departure date, with an optional return date for round trips, and the form hands city codes,
 * date and class to AirTicketQueryActivity. onCreate copies a bundled city database into the app's
 * database folder if it cannot be opened, then fills in default dates. The departure date defaults
 * to tomorrow and the return date to the day after, both worked out by getDay stepping the shared
 * year, mouth and day fields. The city and calendar pickers report back through onActivityResult,
 * which updates the labels and depTime. The city list from JSON can also be stored into the local
 * city table, either from a picker result or from a handler message.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.db.AirCity;
import cn.com.dalmetra.db.CityMgr;
import cn.com.dalmetra.db.DBHelp;
import cn.com.dalmetra.utils.CreateXmllByPull;
import cn.p.dtn.dmtstores.SelectStationActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;
import p.cn.entity.TrainsCity;

/**
 * 机票查询
 */
public class AirTicketActivity extends Activity
{
	/**
	 * Label that the next city picker result is written into; a tap on the departure or arrival
	 * row points it at that row's label before the picker opens.
	 */
	private TextView selectTextView;
	private Button oneWay, comeAndTo;
	private TextView toDate, toWeek;
	private TextView fromDate, fromWeek;
	private TextView txtAirDeparture;
	private TextView txtAirArrive;
	private TextView txtAirMonthDate;
	private TextView txtAirYear;
	private TextView txtAirSpace;
	private Button airSubmit;
	private View airDeparture, air_arrive, oneAirToDate, airSpaceSelect, airToBackView,airBackDateIco;
	private View airToDate, airBackDate;
	private Button transformBtn;
	/**
	 * Used both as request codes and as the result codes that onActivityResult expects back. The
	 * pickers opened here always use destination, so picked cities reach the labels through
	 * selectTextView.
	 */
	private final int departure = 1;
	private final int destination = 2;
	private Calendar calendar;
	private MyOnClickListener listener;
	/**
	 * True for one-way and false for round trip; set only by the two trip-type buttons.
	 */
	private boolean oneAndTow = true;
	/**
	 * True while the departure date is being picked and false for the return date, so the calendar
	 * result knows which labels to fill.
	 */
	private boolean toOrBack = true;
	/**
	 * Request, result and handler message code for a JSON city list that gets stored with
	 * saveData.
	 */
	private final static int TO_STATION_1 = 714;
	/**
	 * Departure date sent with the search as year-month-day with no zero padding, for example
	 * month 3 day 5 gives "...-3-5".
	 */
	private String depTime;
	private Gson gson;
	private CityMgr cityMgr;
	private File file;
	private Button airBack;
	private int day;
	private int mouth;
	private int year; 
	/**
	 * 0 until a cabin is chosen in the dialog, then 1 for economy or 2 for business/first.
	 */
	private int ticketType = 0;
	String[] spaces = new String[] { "经济舱", "公务舱/头等舱" };
	/**
	 * Months with 31 days, filled by initDate and read by getDay to know when the month rolls
	 * over.
	 */
	private ArrayList<Integer> Bigmounth = new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			setContentView(R.layout.air_ticket);
		
			// Folder on external storage where createParams writes app.xml.
			file = new File(Environment.getExternalStorageDirectory(),"wsx/air");
		gson = new Gson();
		initView();
		initDate();
		// isDatabaseExist must run first because it also sets DATABASE_PATH, which createDataBase
		// builds its target file from.
		if(!isDatabaseExist())
		createDataBase();
		listener = new MyOnClickListener();
		oneWay.setOnClickListener(listener);
		comeAndTo.setOnClickListener(listener);
		airDeparture.setOnClickListener(listener);
		air_arrive.setOnClickListener(listener);
		oneAirToDate.setOnClickListener(listener);
		airSpaceSelect.setOnClickListener(listener);
		transformBtn.setOnClickListener(listener);
		airSubmit.setOnClickListener(listener);
		airToDate.setOnClickListener(listener);
		airBackDate.setOnClickListener(listener);


		String getTrains = getIntent().getStringExtra("getTrains");
		
		animation1 = new TranslateAnimation(0, -400, 0, 0);
		animation1.setDuration(2000);
		animation1.setFillAfter(true);
		animation = new TranslateAnimation(0, 400, 0, 0);
		animation.setDuration(2000);
		calendar =  Calendar.getInstance();
		// Calendar months start at 0, so 1 is added to get 1 to 12.
		mouth = calendar.get(Calendar.MONTH)+1;
		day = calendar.getTime().getDate();
		
		// Calendar numbers the days 1 for Sunday through 7 for Saturday.
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		
		year = calendar.get(Calendar.YEAR);
		// Moves day forward to tomorrow, so the departure date shown by default is tomorrow's.
		getDay();
		txtAirMonthDate.setText(mouth + "月 " + day + "日");

		// toWeek maps 1 to Monday, so today's Calendar number gives tomorrow's weekday: on a
		// Sunday, week is 1 and the label shows 一 for Monday, which matches tomorrow.
		txtAirYear.setText(year + "年  周" + toWeek(week));

		fromDate.setText(mouth + "月" + day + "日");
		fromWeek.setText(year + "年  周" + toWeek(week));
		
		depTime = year + "-" + mouth + "-" + day;
		
		// A second step moves to the day after tomorrow for the return date; depTime has already
		// been set from tomorrow.
		getDay();
		toDate.setText(mouth + "月" + day + "日");
		// The return date is two days ahead, so its weekday name is toWeek(week + 1). On a
		// Saturday, week + 1 is 8, which is wrapped to 1 (Monday), the day two days after
		// Saturday.
		if(week + 1 == 8){
			week = 1;
			toWeek.setText(year + "年  周" + toWeek(week));
		}else{
			toWeek.setText(year + "年  周" + toWeek(week+1));
		}
		
	}
	
	private void initDate(){
		Bigmounth.add(1);
		Bigmounth.add(3);
		Bigmounth.add(5);
		Bigmounth.add(7);
		Bigmounth.add(8);
		Bigmounth.add(10);
		Bigmounth.add(12);
	}

	private void initView()
	{
		oneWay = (Button) findViewById(R.id.air_one_way);
		comeAndTo = (Button) findViewById(R.id.come_and_go);
		airDeparture = findViewById(R.id.air_departure);
		air_arrive = findViewById(R.id.air_arrive);
		oneAirToDate = findViewById(R.id.one_air_to_date);
		airSpaceSelect = findViewById(R.id.space_select);
		txtAirDeparture = (TextView) findViewById(R.id.txt_air_departure);
		txtAirArrive = (TextView) findViewById(R.id.txt_air_arrive);
		txtAirMonthDate = (TextView) findViewById(R.id.txt_air_month_date);
		txtAirYear = (TextView) findViewById(R.id.txt_air_year);
		txtAirSpace = (TextView)findViewById(R.id.space_txt);
		transformBtn = (Button) findViewById(R.id.air_transform_btn);
		airSubmit = (Button) findViewById(R.id.air_submit);
		airToBackView = findViewById(R.id.air_to_back_view);
		airBackDateIco = findViewById(R.id.air_back_date_ico);
		airToDate = findViewById(R.id.air_to_date);
		airBackDate = findViewById(R.id.air_back_date_view);
		toDate = (TextView) findViewById(R.id.to_date);
		toWeek = (TextView) findViewById(R.id.to_week);
		fromDate = (TextView) findViewById(R.id.from_date);
		fromWeek = (TextView) findViewById(R.id.from_week);
		cityMgr = new CityMgr(this);
	}

	private TranslateAnimation animation1,animation;

	/**
	 * Parses a railway city list into the shared Constant.trainsCitys, only when "Success" is
	 * true; a JSONException is printed and parsing stops at that point.
	 */
	private void getJson(String jsonString)
	{
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(jsonString);
			if (jsonObject.getBoolean("Success"))
			{
				JSONArray array = new JSONArray(jsonObject.getString("RailwayCityList"));
				int len = array.length();
				int add = 0;
				for (int i = 0; i < len; i++)
				{
					JSONObject jsonObject1 = array.getJSONObject(i);
					TrainsCity trainsCity = new TrainsCity();
					// Hot cities are inserted at index add, which counts up, so they end up at the
					// front of the list in their original order, ahead of all other cities.
					if (jsonObject1.getBoolean("IsHot"))
					{
						trainsCity.setCityKey("热门");
						trainsCity.setCityId(jsonObject1.getInt("CityId"));
						trainsCity.setCityName(jsonObject1.getString("CityName"));
						trainsCity.setHotCity(jsonObject1.getBoolean("IsHot"));
						Constant.trainsCitys.add(add, trainsCity);
						++add;
					} else
					{
						// Non-hot cities are keyed by the first character of CityKeyWord, and an
						// empty keyword would throw here.
						trainsCity.setCityKey(jsonObject1.getString("CityKeyWord").substring(0, 1));
						trainsCity.setCityId(jsonObject1.getInt("CityId"));
						trainsCity.setCityName(jsonObject1.getString("CityName"));
						trainsCity.setHotCity(jsonObject1.getBoolean("IsHot"));
						Constant.trainsCitys.add(trainsCity);
					}
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the null test on data, so this branch reads data without guarding it.
		if(requestCode == TO_STATION_1&&resultCode == TO_STATION_1){
			ArrayList<AirCity> airCities = getCityData(data.getStringExtra("airCity"));
			saveData(airCities);
		}
		if(data!=null){
			if (requestCode == departure && resultCode == departure)
				txtAirDeparture.setText(data.getStringExtra("cityName"));
			if (requestCode == destination && resultCode == destination)
				selectTextView.setText(data.getStringExtra("cityName"));
			if(requestCode == 201314&&resultCode == 201314){
				// The calendar result splits on "-": index 0 is the weekday text, 1 the year, 2
				// the month and 3 the day, as the labels below use them.
				String[] dateString = data.getStringExtra("selectDate").split("-");
				// The return date is only shown; the search is for the departure date.
				if(!toOrBack){
					toDate.setText(replace(dateString[2]) + "月" + replace(dateString[3]) + "日");
					toWeek.setText(dateString[1] + "年  " + dateString[0]);
					return;
				}
				// depTime is rebuilt only for a departure pick, with the month and day stripped of
				// a leading zero.
				depTime = dateString[1] +"-" + replace(dateString[2])+ "-" + replace(dateString[3]);
				txtAirMonthDate.setText(replace(dateString[2]) + "月" + replace(dateString[3]) + "日");
				txtAirYear.setText(dateString[1] + "年  " + dateString[0]);
				fromDate.setText(txtAirMonthDate.getText());
				fromWeek.setText(txtAirYear.getText());
			}
		}
	}
	
	/**
	 * When the text starts with "0", every "0" in it is removed, so "07" becomes "7"; other text
	 * is returned unchanged.
	 */
	private String replace(String date){
		if(date.startsWith("0")){
			return date.replace("0", "");
		}
		return date;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		// Id 3 is the cabin class list opened by the space_select row.
		if (id == 3)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("请选择舱位").setItems(spaces, new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					txtAirSpace.setText(spaces[which]);
					// ticketType follows the chosen label, so the spaces array and these
					// comparisons must use the same strings.
					if(spaces[which].equals("经济舱")){
						ticketType = 1;
					}else if(spaces[which].equals("公务舱/头等舱"))ticketType = 2;
				}
			});
			
			dialog = builder.create();
		}else
			dialog = super.onCreateDialog(id);
		return dialog;
	}

	private class MyOnClickListener implements View.OnClickListener
	{
		Intent intent = null;

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Switching trip type only shows or hides the date rows; the search sent on submit
			// does not include oneAndTow.
			case R.id.air_one_way:
				oneAndTow = true;
				airBackDateIco.setVisibility(View.GONE);
				oneAirToDate.setVisibility(View.VISIBLE);
				airToBackView.setVisibility(View.GONE);
				break;
			case R.id.come_and_go:
				oneAndTow = false;
				airBackDateIco.setVisibility(View.VISIBLE);
				oneAirToDate.setVisibility(View.GONE);
				airToBackView.setVisibility(View.VISIBLE);
				break;
			case R.id.air_departure:
				selectTextView = txtAirDeparture;
				toSelectStationActivity(txtAirDeparture.getText().toString());
				break;
			case R.id.air_arrive:
				selectTextView = txtAirArrive;
				toSelectStationActivity(txtAirArrive.getText().toString());
				break;
			// Swaps the two city labels; depTime and ticketType stay as they are.
			case R.id.air_transform_btn:
				CharSequence departureCity = txtAirDeparture.getText();
				txtAirDeparture.setText(txtAirArrive.getText());
				txtAirArrive.setText(departureCity);
				break;
			// All three date entries open the same calendar with code 201314. toOrBack
			// records whether the return date was tapped.
			case R.id.air_to_date:
				toOrBack = true;
				toCanlenderActivity();
				break;
			case R.id.air_back_date_view:
				toOrBack = false;
				toCanlenderActivity();
				break;
			case R.id.one_air_to_date:
				toOrBack = true;
				toCanlenderActivity();
				break;
			case R.id.space_select:
				showDialog(3);
				break;
			// City names shown on screen are turned into codes through cityMgr.queryCity, so a
			// label not found in the local city table gives whatever queryCity returns for that
			// case.
			case R.id.air_submit:
				intent = new Intent(AirTicketActivity.this,AirTicketQueryActivity.class);
				intent.putExtra("depCityCode", cityMgr.queryCity(txtAirDeparture.getText().toString()));
				intent.putExtra("arriveCityCode",cityMgr.queryCity(txtAirArrive.getText().toString()));
				intent.putExtra("depTime",depTime);
				intent.putExtra("ticketType",ticketType);
				startActivity(intent);
			default:
				break;
			}
		}
	}
	
	/**
	 * 跳入日期选择时间
	 * */
	private void toCanlenderActivity(){
		// Request code 201314 must match the value onActivityResult checks for the calendar
		// result.
		Intent intent2 = new Intent(this,CanlenderActivity.class);
		startActivityForResult(intent2, 201314);
	}
	
	/**
	 * 跳到出发、到达城市选择activity
	 * 
	 * @param cityName
	 */
	private void toSelectStationActivity(String cityName)
	{
		Intent intent = new Intent(this, SelectStationActivity.class);
		// The current name is passed along as "CityName" with the fixed city and select extras;
		// the result comes back under "cityName".
		intent.putExtra("city", 1);
		intent.putExtra("select", 2);
		intent.putExtra("CityName",cityName);
		startActivityForResult(intent, destination);
	}
	
	/**
	 * 转化日期为周几
	 * @param day
	 * @return
	 */
	public String toWeek(int day){
		String week = null;
		switch (day) {
		case 1:
			week = "一";
			break;
		case 2:
			week = "二";
			break;
		case 3:
			week = "三";
			break;
		case 4:
			week = "四";
			break;
		case 5:
			week = "五";
			break;
		case 6:
			week = "六";
			break;
		case 7:
			week = "日";
			break;

		default:
			break;
		}
		return week;
	}
	
	private void initCityData(){
		createParams();
	}
	
	/**
	 * Reads a JSON envelope whose "Res" field is itself a JSON string. When its Status is 0, the
	 * "Citys" array is turned into AirCity objects with Gson.
	 */
	private ArrayList<AirCity> getCityData(String json){
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Res"));
			if(jsonObject2.getInt("Status") == 0){
				
				String citys = jsonObject2.getString("Citys");
				
				return gson.fromJson(citys, new TypeToken<List<AirCity>>()
				{
				}.getType());
				
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Reached on a non-zero Status or a JSONException, so callers get null rather than an
		// empty list.
		return null;
	}
	
	/**
	 * Writes each city with InternationalFlight equal to 1 into the local city table through a new
	 * CityMgr, then sets one city's English name.
	 */
	private void saveData(ArrayList<AirCity> airCities){
		CityMgr cityMgr = new CityMgr(this);
		for(AirCity airCity:airCities){
			if(airCity.InternationalFlight == 1){
				ContentValues contentValues = new ContentValues();
				contentValues.put(DBHelp.BH, airCity.BH);
				contentValues.put(DBHelp.CITYNAME, airCity.CityName);
				contentValues.put(DBHelp.ENNAME, airCity.EnName);
				contentValues.put(DBHelp.HOSTCOUNTRY, airCity.HostCountry);
				contentValues.put(DBHelp.DOMESTICORINTERNATIONAL, airCity.DomesticOrInternational);
				contentValues.put(DBHelp.INTERNATIONALFIGHT, airCity.InternationalFlight);
				contentValues.put(DBHelp.EXISTAIRPORT, airCity.ExistAirport);
				contentValues.put(DBHelp.OPERATIONTIME, airCity.OperationTime);
				contentValues.put(DBHelp.GEOGRAPHICALNAMES, airCity.GeographicalNames);
				contentValues.put(DBHelp.GEOGRAPHICALNAMESJC, airCity.GeographicalNamesJc);
				contentValues.put(DBHelp.CSBH, airCity.CSBH);
				contentValues.put(DBHelp.CITYTHREECODE, airCity.CityThreeCode);
				
				// Exactly these four city names are marked hot with ishot 1; every other saved
				// city gets 0.
				if(airCity.CityName.equals("北京")||airCity.CityName.equals("上海")||airCity.CityName.equals("广州")||airCity.CityName.equals("深圳")){
					contentValues.put("ishot", 1);
				}else{
					contentValues.put("ishot", 0);
				}
				
				int result = cityMgr.save(contentValues);
				Log.e("TAG", result+"");
			}
		}
		// After the loop, the English name of the city 二连浩特 is set to "Erlianhaote" through
		// cityMgr.update.
		ContentValues contentValues = new ContentValues();
		contentValues.put(DBHelp.ENNAME, "Erlianhaote");
		cityMgr.update(contentValues, "二连浩特");
	}

	/**
	 * Writes the city list request parameters to app.xml under the wsx/air folder, creating the
	 * folder first when missing. The parameters ask for up to 1000 entries starting at 0, with an
	 * empty city code.
	 */
	private void createParams(){
		if(!file.exists()){
			file.mkdirs();
		}
		File files = new File(file,"app.xml");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ResponseDataType", "2");
		params.put("Start", "0");
		params.put("Count", "1000");
		params.put("CityThreeCode", "");
		params.put("DomesticOrInternational", "1");
		CreateXmllByPull.CreateXml(files, params);
	}
	private static String DATABASE_PATH = null;
	   /**
	    * Tests whether message.db can be opened, and closes it straight away when it can.
	    */
	   private boolean isDatabaseExist() {
		if(DATABASE_PATH==null)
		DATABASE_PATH = getDatabasePath("TAG").getAbsolutePath().replace("TAG", "");
		SQLiteDatabase sLiteDatabase = null;
		try {
			// Flag 0 opens read-write. If opening throws, sLiteDatabase stays null and the method
			// returns false.
			sLiteDatabase = SQLiteDatabase.openDatabase(DATABASE_PATH+"message.db", null, 0);
			sLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sLiteDatabase!=null;
	}
	
	/**
	 * Copies the bundled message.db into DATABASE_PATH, creating the folder when needed.
	 */
	private void createDataBase(){
		
		File folder = new File(DATABASE_PATH);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		
		// The raw resource is copied in 1024-byte chunks. Exceptions are printed; a copy cut short is deleted.
		InputStream is = this.getResources().openRawResource(R.raw.message);
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(DATABASE_PATH, "message.db"));
		
			byte[] buff = new byte[1024];  
			int len = 0;
			while( ( len = is.read(buff) ) != -1 ) {  
				fos.write(buff, 0, len);
			}  
			 
			fos.flush();  
			fos.close();
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Only an IOException during the copy deletes the partly written file; a
			// FileNotFoundException leaves nothing to delete.
			new File(DATABASE_PATH, "message.db").delete();
		} finally {
			try {
				is.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Pads a one-character month to two by prefixing 0, so "5" becomes "05".
	 */
	private String toMounth(String mounth){
		if(mounth.length()<2){
			return 0+mounth;
		}
		return mounth;
	}
	
	/**
	 * Moves year, mouth and day forward by one day. December 31 goes to January 1 of the next
	 * year, 31-day months roll over after 31, other months except February after 30, and February
	 * after 29 or 28.
	 */
	private void getDay(){
		if(mouth == 12 && day + 1 == 32){
			++year;
			mouth = 1;
			day = 1;
		}else if(Bigmounth.contains(mouth)){
			if(day + 1 == 32){
				day = 1;
				++mouth;
			}else{
				++day;
			}
		}else if(mouth!=2){
			if(day + 1 == 31){
				day = 1;
				++mouth;
			}else{
				++day;
			}
		}else if(mouth == 2&&year%4 == 0){
			if(day +1 == 30){
				day = 1;
				++mouth;
			}else{
				++day;
			}
		}else if(mouth == 2&&year%4 != 0){
			if(day + 1 == 29){
				day = 1;
				++mouth;
			}else{
				++day;
			}
		}
	}
	
	/**
	 * Messages with what equal to TO_STATION_1 carry a city list JSON string in obj, which is
	 * parsed and saved on the handler's thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == TO_STATION_1){
			    saveData(getCityData((String)msg.obj));
			}
		};
	};
}
