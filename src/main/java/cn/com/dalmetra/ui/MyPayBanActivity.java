/*
 * Shows an earnings summary and a growing list of per-day earnings cards. onCreate fills three
 * totals from the JSON extra "orderBan", then starts NetWorkActivity with request code 705 for
 * today's date. That result, or a later SOAP reply posted to handler with what 705, goes through
 * jsonToData, which appends one card per day to listView via addViewItem. lastRefreshTime is the
 * shared cursor between requests and replies: the "more" button parses it, steps it back one day
 * and fetches that date. Tapping an income row starts NetWorkActivity with code 707, and
 * onActivityResult then opens BanOrderDataActivity with the detail list.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.AssetsReport;
import cn.com.dalmetra.entity.CountIncome;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.com.dalmetra.utils.ServerApi;
import cn.p.dtn.dmtstores.NetWorkActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.MyListView;
import p.cn.constant.Constant;

/***
 * 我的收益
 *
 *
 */
public class MyPayBanActivity extends Activity {
	private TextView totalMoney;  //总计
	private TextView routingMoney;//分摊静态资产
	private TextView earningsMonney;//收益资金
	private ImageView ico;  //头像
	/**
	 * Working date fields: initData sets them to today, and each "more" click overwrites them from
	 * lastRefreshTime and then decrements them.
	 */
	private int year;
	private int mouth;
	private int day;
	/**
	 * Kept as year-month-day joined by dashes with no zero padding, because it is built by string
	 * concatenation of ints or taken verbatim from the reply's SelectOrMinDate.
	 */
	private String lastRefreshTime;//上次刷新时间
	private Calendar calendar;
	private ImageView refreshView;  //刷新按钮
	private LinkedList<AssetsReport> assetsReports=new LinkedList<AssetsReport>();
	private MyLinearlayout listView;
	private MyListView itemListView;
	private TextView noDataView;
	private View itemView;
	private View bandView;
	private AnimationDrawable animationDrawable;
	private ScrollView scrollView;
	private ImageLoadApiV1 apiV1;
	private OrderBanItemAdapter orderBanItemAdapter;
	/**
	 * Appended after the node code and the date when building md5String in getBandDataForDay.
	 */
	private String authString="AUTH_STRING_PLACEHOLDER";
	private OrderBanAdapter orderBanAdapter;
	/**
	 * Months with 31 days; getDayByminus uses this list when rolling back into the previous month.
	 */
	private ArrayList<Integer> Bigmounth=new ArrayList<Integer>(Arrays.asList(1,3,5,7,8,10,12));
	private Intent bandIntent;
	private Gson gson=new Gson();
	/**
	 * Receives replies posted by HttpClientV2ForSoap.funtion. Only what 705 is handled, and its
	 * obj must be the response JSON string. The handler is created with the activity on the main
	 * thread, so jsonToData runs where it may add views.
	 */
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 705:
				{
					jsonToData((String) msg.obj);
					break;
				}
			}
		
		}
	};
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_my_ban);
		bandIntent=getIntent();
		initView();
		initData();
		apiV1=ImageLoadApiV1.getIntance(getApplicationContext());
		scrollView.smoothScrollBy(0, listView.getHeight());
		// Loads the avatar only when Constant.ico is non-empty.
		if(!"".equals(Constant.ico))
		apiV1.displayImage(Constant.ico,ico);
		Button more=(Button)findViewById(R.id.lome_more);
		View.OnClickListener onClickListener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// getDay reloads the fields from lastRefreshTime, which jsonToData moves to the
				// reply's SelectOrMinDate. Each click therefore continues from the oldest date
				// received, and the request is built from the decremented fields rather than from
				// getDayByminus's return value.
				getDay();
				getDayByminus();
				getBandDataForDay(year+"-"+mouth+"-"+day);
			}
		};
		more.setOnClickListener(onClickListener);
	}


	/***
	 * 初始化数据
	 */
	private void initData() {

		// getTime().getDate() gives the day of the month in local time, matching
		// Calendar.DAY_OF_MONTH.
		calendar=Calendar.getInstance();
		year=calendar.get(Calendar.YEAR);
		mouth=calendar.get(Calendar.MONTH)+1;
		day=calendar.getTime().getDate();
		lastRefreshTime=year+"-"+mouth+"-"+day;
		try {
			// The extra must be a JSON object with numeric FutureAmout, AssetsAmount and
			// PurseBalance. A missing or non-numeric key raises JSONException, which is only
			// logged, so that field and any later ones keep their layout text.
			JSONObject jsonObject=new JSONObject(bandIntent.getStringExtra("orderBan"));
			totalMoney.setText(jsonObject.getDouble("FutureAmout")+"");
			routingMoney.setText(jsonObject.getDouble("AssetsAmount")+"");
			earningsMonney.setText(jsonObject.getDouble("PurseBalance")+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The initial load goes through NetWorkActivity with requestCode 705 and today's date.
		// onActivityResult handles its result only when both codes are 705.
		Intent intent=new Intent(this,NetWorkActivity.class);
		intent.putExtra("requestCode", 705);
		intent.putExtra("time", year+"-"+mouth+"-"+day);
		startActivityForResult(intent, 705);
	}


	private void initView() {
		totalMoney=(TextView) findViewById(R.id.pay_ban_user_total_money);
		routingMoney=(TextView) findViewById(R.id.pab_ban_routing);
		earningsMonney=(TextView) findViewById(R.id.pay_ban_income_fund);
		refreshView=(ImageView) findViewById(R.id.order_ban_refesh_view_1);
		listView=(MyLinearlayout) findViewById(R.id.order_ban_list);
		scrollView=(ScrollView) findViewById(R.id.bands_scroll);
		ico=(ImageView) findViewById(R.id.ban_pay_ico);
	}


	/***
	 * 获取指定日期的收益数据
	 * @param time 时间
	 */
	private void getBandDataForDay(String time) {
			HashMap<String, Object>  map=new HashMap<String, Object>();
			map.put("nodeCode", Constant.dtnInfo.getDtn());      //节点号
			map.put("dateString", time);  					   //开始时间
			// The digest input is the node code, the date and authString concatenated with no
			// separators.
			map.put("md5String", MD5Util.MD5String(Constant.dtnInfo.getDtn()+""+time+authString));  			   //MD5 节点号+起始时间+authString
			// The reply arrives on handler with what 705, so "more" pages share jsonToData with
			// the initial load.
			HttpClientV2ForSoap.funtion(handler, ServerApi.bandUrl(), map,
					"AssetsReportCountInfoListFor5Day",
					"AssetsReportCountInfoListFor5DayResult", "http://soap-service.example/", 705);  //加载数据

	}


	/**
	 * 从上次刷新时间解析年月日
	 */
	private void getDay() {
		// Expects three dash-separated integers. Any other shape throws NumberFormatException or
		// ArrayIndexOutOfBoundsException.
		String[] splitString= lastRefreshTime.split("-");
		year=Integer.valueOf(splitString[0]);
		mouth=Integer.valueOf(splitString[1]);
		day=Integer.valueOf(splitString[2]);

	}

	/***
	 * 获取前一天时间
	 * @return 时间
	 */
	private String getDayByminus() {

		// Trace: day 15 becomes day 14. Day 1 of month 3 becomes month 2 with day 29 if year%4==0,
		// else 28. Day 1 of month 1 becomes month 12 of the previous year with day 31, since 12 is
		// in Bigmounth.
		if(day-1==0)
		{
			mouth--;
			if(mouth==0)  //跨年
			{
				year--;
				mouth=12;
			}
			if(Bigmounth.contains(mouth))  //大月份
			{
				day=31;
			}else if(mouth!=2)
				day=30;
			else if(mouth==2&&year%4==0)
				day=29;
			else if(mouth==2&&year%4!=0)
				day=28;
		}else {
			day--;
		}

		return year+"-"+mouth+"-"+day;
	}


	/***
	 * 解析数据
	 *
	 *
	 * @param jsonString
	 */
	private void jsonToData(String jsonString) {
		try {
			JSONObject obj=new JSONObject(jsonString);
			// Cards are appended only if IsSuccess is true, CountIncomeInfoList is not the literal
			// string "null", and SelectOrMinDate differs from lastRefreshTime. The last check
			// keeps a repeated reply from adding the same days twice. Failing any check shows the
			// no-income toast. A missing key throws JSONException, which is logged without a
			// toast.
			if(obj.getBoolean("IsSuccess")&&!obj.getString("CountIncomeInfoList").equals("null")&&!lastRefreshTime.equals(obj.getString("SelectOrMinDate")))
			{
				//记录刷新时间
				lastRefreshTime=obj.getString("SelectOrMinDate");
				JSONArray jsonArray=obj.getJSONArray("CountIncomeInfoList");
				for(int index=0;index<jsonArray.length();index++)
				{
					JSONObject jsonObject=jsonArray.getJSONObject(index);
					AssetsReport assetsReport=new AssetsReport();
					assetsReport.CountAmountOfDay=jsonObject.getDouble("CountAmountOfDay");
					assetsReport.SelectDate=jsonObject.getString("BuyTime");
					// IncomeItem holds a JSON array as a string. Gson parses it into the
					// CountIncome list that the card's inner adapter and click handler index by
					// position.
					assetsReport.countIncomes=gson.fromJson(jsonObject.getString("IncomeItem"), new TypeToken<List<CountIncome>>(){}.getType());
					// Cards are appended below the existing ones in array order.
					addViewItem(assetsReport);
				
				}
				
			}else {
				Toast.makeText(MyPayBanActivity.this, "您暂时没有收益信息", Toast.LENGTH_SHORT).show();
			  
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	

	}


	private void addNoDataView() {

	}


	private void toOrderBanItem(int type)
	{
		// Passes the income code as "typeId".
		Intent intent=new Intent(this, BanOrderDataActivity.class);
		intent.putExtra("typeId", type);
		startActivity(intent);
	
	}

	/***
	 * 处理返回结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must match. Any other result only reaches the super call at the end.
		if(requestCode==705&&resultCode==705)
		{
			jsonToData(data.getStringExtra("OrderBan"));
		}
		if(requestCode==707&&resultCode==707)
		{

			String orderBanDateil=data.getStringExtra("orderBanDateil");
			try {
				//解析
				JSONObject jsonObject=new JSONObject(orderBanDateil);
				// Opens the detail screen only if IsSuccess is true and IncomeInfoList is not the
				// literal "null". IncomeInfoList is forwarded as its raw JSON string.
				if(jsonObject.getBoolean("IsSuccess")&&!"null".equals(jsonObject.getString("IncomeInfoList")))
				{
					//返回数据正常
					Intent intent=new Intent(this, BanOrderDataActivity.class);
					intent.putExtra("orderBanDateil", jsonObject.getString("IncomeInfoList"));
					startActivity(intent);
				}else {
					//返回数据异常
					Toast.makeText(MyPayBanActivity.this, "暂时没有收益的详细信息", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/***
	 * 添加日期
	 * @param assetsReport
	 */
	private void addViewItem(final AssetsReport assetsReport)
	{
		// The view is inflated with no parent, so it has no layout params until listView.addView
		// assigns defaults. That is why the margins are set after adding it.
		itemView=getLayoutInflater().inflate(R.layout.order_ban_item_item, null);
		View iew=itemView.findViewById(R.id.my_ban_total_money_view);
		// A day with a single income hides the total view. INVISIBLE still keeps its space in the
		// layout.
		if(assetsReport.countIncomes.size()==1)
			iew.setVisibility(View.INVISIBLE);
		else iew.setVisibility(View.VISIBLE);
		itemListView=(MyListView) itemView.findViewById(R.id.order_ban_item_list);
		TextView orderBanTime=(TextView) itemView.findViewById(R.id.order_ban_time);
		TextView orderBanMoneyForDay=(TextView) itemView.findViewById(R.id.order_ban_money_for_day);
		// The field is overwritten for each card. Each card's list keeps its own adapter bound to
		// that day's incomes.
		orderBanItemAdapter=new OrderBanItemAdapter(assetsReport.countIncomes);
		itemListView.setAdapter(orderBanItemAdapter);
		orderBanTime.setText(assetsReport.SelectDate);
		orderBanMoneyForDay.setText(assetsReport.CountAmountOfDay+"");
		// The card slides up from 100 px below its final position over 500 ms.
		TranslateAnimation aAnimation=new TranslateAnimation(0, 0,100,0);
		aAnimation.setDuration(500);
		itemView.setAnimation(aAnimation);
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
					Intent intent=new Intent(MyPayBanActivity.this, NetWorkActivity.class);
					intent.putExtra("requestCode", 707);
					// The position indexes this card's countIncomes. The income label is turned
					// into a numeric code, and the card's date is sent along so that the 707
					// result can be shown in detail.
					intent.putExtra("inType", getType(assetsReport.countIncomes.get(position).IncomeType));
					intent.putExtra("time", assetsReport.SelectDate);
					startActivityForResult(intent, 707);
			}
		});
		listView.addView(itemView);
		// The cast needs listView's default layout params to be MarginLayoutParams. Otherwise it
		// throws ClassCastException.
		ViewGroup.MarginLayoutParams layoutParams=(ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
		// Converts 10 dp to pixels for the current screen. For example, at density 2.0 this gives
		// 20 px for the top, left and right margins.
		int value=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		layoutParams.topMargin=value;
		layoutParams.leftMargin=value;
		layoutParams.rightMargin=value;
		itemView.setLayoutParams(layoutParams);
	}

	/**
	 * Maps the seven known income labels to codes 1, 2 and 5 through 9. An unknown label, or null,
	 * leaves 0, because each equals call is made on the literal.
	 */
	private int getType(String incomeType) {
		int type=0;
		if("订单收益".equals(incomeType))
			type=1;
		else if("推广收益".equals(incomeType))
			type=2;
		else if("体验收益".equals(incomeType))
			type=5;
		else if("推介收益".equals(incomeType))
			type=6;
		else if("奖励收益".equals(incomeType))
			type=7;
		else if("区域收益".equals(incomeType))
			type=8;
		else if("入住收益".equals(incomeType))
			type=9;
		return type;
	}


	/**
	 * Binds each AssetsReport to a day row. It reuses convertView and looks up its holder from the
	 * view tag.
	 */
	private class OrderBanAdapter extends BaseAdapter
	{
		private LinkedList<AssetsReport> assetsReportss;
		public OrderBanAdapter(LinkedList<AssetsReport> assetsReports)
		{
			this.assetsReportss=assetsReports;
		}
		@Override
		public int getCount() {
			return assetsReportss.size();
		}

		@Override
		public Object getItem(int position) {
			return assetsReportss.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder=null;
			if(null==convertView)
			{
				convertView=getLayoutInflater().inflate(R.layout.order_ban_item_item, null);
				vHolder=new ViewHolder();
				vHolder.myListView=(MyListView) convertView.findViewById(R.id.order_ban_item_list);
				vHolder.orderBanTime=(TextView) convertView.findViewById(R.id.order_ban_time);
				vHolder.orderBanMoneyForDay=(TextView) convertView.findViewById(R.id.order_ban_money_for_day);
				convertView.setTag(vHolder);
			}else {
				vHolder=(ViewHolder) convertView.getTag();
			}
			AssetsReport assetsReport=assetsReportss.get(position);
			// Each bind creates a fresh inner adapter for that day's incomes.
			orderBanItemAdapter=new OrderBanItemAdapter(assetsReport.countIncomes);
			vHolder.myListView.setAdapter(orderBanItemAdapter);
			vHolder.orderBanTime.setText(assetsReport.SelectDate);
			vHolder.orderBanMoneyForDay.setText(assetsReport.CountAmountOfDay+"");
			return convertView;
		}
		private class ViewHolder
		{
			public MyListView myListView;
			public TextView orderBanTime;
			public TextView orderBanMoneyForDay;
		}
	}

	/**
	 * One row per CountIncome, showing its type label and amount. A recycled row takes its holder
	 * from the view tag instead of calling findViewById again.
	 */
	private class OrderBanItemAdapter extends BaseAdapter
	{
		private ArrayList<CountIncome> countIncomes;
		public OrderBanItemAdapter(ArrayList<CountIncome> countIncomes)
		{
			this.countIncomes=countIncomes;
		}
		@Override
		public int getCount() {
			return countIncomes.size();
		}

		@Override
		public Object getItem(int position) {
			return countIncomes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if(convertView==null)
			{
				convertView=getLayoutInflater().inflate(R.layout.order_ban_item, null);
				viewHolder=new ViewHolder();
				viewHolder.view=convertView.findViewById(R.id.ban_view);
				viewHolder.earningsMoney=(TextView) convertView.findViewById(R.id.earnings_money);
				viewHolder.earningsName=(TextView) convertView.findViewById(R.id.earnings_name);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			CountIncome countIncome=countIncomes.get(position);
			viewHolder.earningsName.setText(countIncome.IncomeType);
			viewHolder.earningsMoney.setText(countIncome.CountIncomeAmount+"");
			return convertView;
		}
		private class ViewHolder
		{
			private View view;
			public TextView earningsName;
			public TextView earningsMoney;
		}
	}



}
