/*
 * Shows train search results for a route and date passed in the intent as JSON with IsSuccess and
 * Trains, parsed by Gson into RailwayTicket objects and listed through myAdapter. The previous and
 * next buttons shift the year, mouth and day fields in place and query again through
 * NetWorkActivity with request code 509. The 509 reply replaces the list, clears it, or shows a
 * dialog that closes the screen. Tapping a train needs a logged-in user; the ticket is kept and
 * request 603 is made, whose reply forwards ticket, date and person list to
 * TrainOrderDateActivity.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.RailwayTicket;
import cn.com.dalmetra.entity.Site;
import cn.p.dtn.dmtstores.ActivityUtil;
import cn.p.dtn.dmtstores.LoginNewActivity;
import cn.p.dtn.dmtstores.NetWorkActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;

public class TrainQueryActivity extends Activity
{

	private TextView tittle;
	private TextView tittleNum;
	private TextView trainTicketSlectTime;
	private Button trainTikectBackTime;
	private Button trainTikectnextTime;
	private ListView trainTicketListView;
	private Gson gson = new Gson();
	private String time;
	private String endCity;
	private String startCity;
	private Intent intent;
	/**
	 * Stays null until getTrainList parses a successful, non-empty reply or clearTrainList assigns
	 * an empty list.
	 */
	private ArrayList<RailwayTicket> railwayTickets;
	private myAdapter adapter;
	private String trainString;
	private myOnClickListener clickListener;
	/**
	 * year, mouth and day hold the date being viewed; onCreate sets them from the "time" extra and
	 * getDay or getDayByminus change them in place.
	 */
	private int year;
	private int mouth;
	private int day;
	/**
	 * Months with 31 days, filled by initDate in onCreate; getDay and getDayByminus look up month
	 * lengths here, so it must be filled before any date button is pressed.
	 */
	private ArrayList<Integer> Bigmounth=new ArrayList<Integer>();
	private RailwayTicket railwayTicket;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.query_train_list);
		
		if(!ActivityUtil.trainActivitys.contains(this))
		{
			ActivityUtil.trainActivitys.add(this);
		}

		clickListener = new myOnClickListener();

		intent = getIntent();
		trainString = intent.getStringExtra("trainList");
		
		initView();
		
		/**
		 * 获得始发终点站
		 */
		startCity = intent.getStringExtra("startcity");
		endCity = intent.getStringExtra("endcity");
		
		trainTikectBackTime.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The date is moved first so the label and the "time" extra both carry the new
				// day; months and days below 10 are written without a leading zero.
				getDayByminus();
				trainTicketSlectTime.setText(year+"-"+mouth+"-"+day);
				
				Intent intent=new Intent(TrainQueryActivity.this,NetWorkActivity.class);
				intent.putExtra("requestCode", 509);
				intent.putExtra("departureTv", startCity);
				intent.putExtra("destinationTv", endCity);
				intent.putExtra("time", year+"-"+mouth+"-"+day);
				// The reply is handled in onActivityResult under 509, which replaces or clears the
				// list.
				startActivityForResult(intent, 509);
			}
		});
		
		trainTikectnextTime.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Same flow as the back button but one day forward.
				getDay();
				trainTicketSlectTime.setText(year+"-"+mouth+"-"+day);
				
				Intent intent=new Intent(TrainQueryActivity.this,NetWorkActivity.class);
				intent.putExtra("requestCode", 509);
				intent.putExtra("departureTv", startCity);
				intent.putExtra("destinationTv", endCity);
				intent.putExtra("time", year+"-"+mouth+"-"+day);
				startActivityForResult(intent, 509);
			}
		});
		
		initDate();
		// Parses the list passed in before the adapter below is built from railwayTickets.
		getTrainList(trainString);
		
		time = intent.getStringExtra("time");
		// "time" must be year-month-day in that order; Integer.valueOf accepts leading zeros, so a
		// month part "03" becomes 3.
		String[] times=time.split("-");
		mouth=Integer.valueOf(times[1]);
		day=Integer.valueOf(times[2]);
		year=Integer.valueOf(times[0]);
		
		tittle.setText(startCity + "-" + endCity);
		tittleNum.setText(railwayTickets.size() + "条");
		trainTicketSlectTime.setText(time);

		adapter = new myAdapter(railwayTickets);
		trainTicketListView.setAdapter(adapter);
		trainTicketListView.setOnItemClickListener(new myOnitemClickListener());

	}

	public void getTrainList(String trainString)
	{
		try
		{
			JSONObject result = null;
			boolean IsSuccess;
			result = new JSONObject(trainString);
			IsSuccess = result.getBoolean("IsSuccess");
			if (IsSuccess)
			{
				// getString returns the Trains array as JSON text for Gson; an empty string leaves
				// railwayTickets as it was.
				if (!"".equals(result.getString("Trains")))
				{
					String trains = result.getString("Trains");
					railwayTickets = gson.fromJson(trains, new TypeToken<List<RailwayTicket>>()
					{
					}.getType());
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	private void initView()
	{
		tittle = (TextView) findViewById(R.id.train_ticket_to_back);
		tittleNum = (TextView) findViewById(R.id.train_ticket_num);
		trainTicketSlectTime = (TextView) findViewById(R.id.train_ticket_select_time);
		trainTikectnextTime = (Button) findViewById(R.id.train_ticket_next_to);
		trainTikectBackTime = (Button) findViewById(R.id.train_ticket_next_back);
		trainTicketListView = (ListView) findViewById(R.id.train_ticket_list);
		
	}
	
	private class myAdapter extends BaseAdapter
	{

		private ArrayList<RailwayTicket> railwayTickets;

		/**
		 * The adapter keeps the list it is given, so showing a different list means building a new
		 * adapter, as clearTrainList and the 509 handler do.
		 */
		public myAdapter(ArrayList<RailwayTicket> railwayTickets)
		{
			this.railwayTickets = railwayTickets;
		}

		@Override
		public int getCount()
		{
			return railwayTickets.size();
		}

		@Override
		public Object getItem(int position)
		{
			return railwayTickets.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered; the holder stored in the
			// tag spares repeated findViewById calls.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.query_train_item, null);

				holder = new ViewHolder();

				holder.trainCode = (TextView) convertView.findViewById(R.id.train_number);
				holder.trainBack_to_Local = (TextView) convertView.findViewById(R.id.train_to_from_loacl);
				holder.trainGoTime = (TextView) convertView.findViewById(R.id.train_go_time);
				holder.trainArriveTime = (TextView) convertView.findViewById(R.id.train_arrive_time);
				holder.hardSeatNum = (TextView) convertView.findViewById(R.id.hard_seat_number);
				holder.sorfSeatNum = (TextView) convertView.findViewById(R.id.hard_sorf_number);
				holder.seatKindOf = (TextView) convertView.findViewById(R.id.kind_of_seat);
				holder.seatKindOf1 = (TextView) convertView.findViewById(R.id.kind_of_seat_1);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			RailwayTicket railwayTicket = railwayTickets.get(position);

			holder.trainCode.setText(railwayTicket.TrainCode);
			holder.trainBack_to_Local.setText(railwayTicket.StartCity + "  →  " + railwayTicket.EndCity);
			holder.trainGoTime.setText(railwayTicket.StartTime + "-" + railwayTicket.EndTime);
			holder.trainArriveTime.setText(railwayTicket.CostTime);
			ArrayList<Site> sites = railwayTicket.SeatTicketInfoList;

			// Only the first two seat entries are shown; with one entry only the first pair is
			// set, and with none no seat text is set.
			if (sites.size() >= 2)
			{
				holder.seatKindOf.setText(sites.get(0).SeatName + ": ");
				holder.hardSeatNum.setText(sites.get(0).RemainTicket);
				holder.sorfSeatNum.setText(sites.get(1).RemainTicket);
				holder.seatKindOf1.setText(sites.get(1).SeatName + ": ");
			} else if (sites.size() == 1)
			{
				holder.seatKindOf.setText(sites.get(0).SeatName + ": ");
				holder.hardSeatNum.setText(sites.get(0).RemainTicket);
			}

			return convertView;
		}

		private class ViewHolder
		{
			public TextView trainCode;
			public TextView trainBack_to_Local;
			public TextView trainGoTime;
			public TextView trainArriveTime;
			public TextView hardSeatNum;
			public TextView sorfSeatNum;
			public TextView seatKindOf;
			public TextView seatKindOf1;

		}

	}

	/**
	 * Replaces the list with an empty one and rebinds a new adapter, emptying the ListView.
	 */
	private void clearTrainList()
	{
		railwayTickets = new ArrayList<RailwayTicket>();
		adapter = new myAdapter(railwayTickets);
		trainTicketListView.setAdapter(adapter);
	}

	private void initDate() {
		Bigmounth.add(1);
		Bigmounth.add(3);
		Bigmounth.add(5);
		Bigmounth.add(7);
		Bigmounth.add(8);
		Bigmounth.add(10);
		Bigmounth.add(12);
		
	}
	
	private class myOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.train_ticket_next_to:
				getDay();
				trainTicketSlectTime.setText(year+"-"+mouth+"-"+day);
				break;

			default:
				break;
			}
		}
	}
	
	private void getDay()
	{
		// Rollover by month length: December 31 goes to January 1 of the next year; 31-day months
		// roll after 31, other months except February after 30. February ends at 29 when
		// year%4==0, else 28, so February 29 in such a year moves to March 1.
		if(mouth==12&&(day+1)==32)
		{
			year+=1;
			mouth=1;
			day=1;
		}else if(Bigmounth.contains(mouth))
		{
			if((day+1)==32)
			{
				day=1;
				mouth+=1;
			}else
			{
				day+=1;
			}
		}else if(mouth!=2)
		{
			if((day+1)==31)
			{
				day=1;
				mouth+=1;
			}else
			{
				day+=1;
			}
		}else if(mouth==2 && (year%4)==0)
		{
			if((day+1)==30)
			{
				day=1;
				mouth+=1;
			}else
			{
				day+=1;
			}
		}else if(mouth==2 && (year%4)!=0)
		{
			if((day+1)==29)
			{
				day=1;
				mouth+=1;
			}else
			{
				day+=1;
			}
		}
	}
	
	private void getDayByminus()
	{
		// January 1 goes back to December 31 of the previous year; any other day 1 moves to the
		// last day of the previous month by the same table, e.g. March 1 in a year with year%4!=0
		// gives February 28.
		if((mouth-1)==0 && (day-1)==0)
		{
			year-=1;
			day=31;
			mouth=12;
		}else if((day-1)==0)
		{
			mouth-=1;
			if(Bigmounth.contains(mouth))
			{
				day=31;
			}else if(mouth!=2)
			{
				day=30;
			}else if(mouth==2 && (year%4)==0)
			{
				day=29;
			}else if(mouth==2 && (year%4)!=0)
			{
				day=28;
			}
		}else
		{
			day-=1;
		}
	}
	
	private class myOnitemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Without a login the user goes to the login screen and no order step starts.
			if(!Constant.dtnInfo.isLogoned())
			{
				intent = new Intent(TrainQueryActivity.this,LoginNewActivity.class);
				startActivity(intent);
			}else
			{
				 // Kept in a field so the 603 reply, which arrives after the round trip, still
				 // knows which train was tapped.
				 railwayTicket = railwayTickets.get(position);
				
				Intent intent=new Intent(TrainQueryActivity.this,NetWorkActivity.class);
				intent.putExtra("requestCode", 603);
				startActivityForResult(intent, 603);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if((requestCode==603)&&(resultCode==603))
		{
			Intent intent=new Intent(TrainQueryActivity.this,TrainOrderDateActivity.class);
			// The ticket goes in as an object extra; the date comes from the current fields, so it
			// reflects any day the user stepped to.
			intent.putExtra("raliwayTicket", railwayTicket);
			intent.putExtra("time", year+"-"+mouth+"-"+day);
			intent.putExtra("trainCode", railwayTicket.TrainCode);
			intent.putExtra("personList", data.getStringExtra("personList"));
			startActivity(intent);
		}
		
		// Any 509 result other than 509 itself empties the list, so stale trains for the previous
		// date are not shown.
		if((requestCode==509)&&(resultCode!=509))
		{
			clearTrainList();
		}
		
		//正在查询车次
		
		if((requestCode==509)&&(resultCode==509))
		{
			String jsonString = data.getStringExtra("trainList");
			
			try
			{
				JSONObject jsonObject=new JSONObject(jsonString);
				// Only when "IsSuccess" is true is the list replaced.
				if(jsonObject.getBoolean("IsSuccess"))
				{
					// An empty array, compared as text, clears the current list and shows a
					// toast.
					if(jsonObject.getString("Trains").equals("[]"))
					{
						clearTrainList();
						Toast.makeText(TrainQueryActivity.this, "查无此次列车", 0).show();
					}else
					{
						// The same reply string is parsed again by getTrainList, then a new
						// adapter shows the fresh list.
						getTrainList(jsonString);
						
						adapter = new myAdapter(railwayTickets);
						trainTicketListView.setAdapter(adapter);
					}
				}else
				{
					 AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setTitle("温馨提示")
						.setMessage("火车票订购平台系统升级\n现暂停订购服务\n"
								+ "详情请咨询公司客服热线\n" + "400-000-0000\n" + "谢谢!")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() 
						 {
								public void onClick(DialogInterface dialog, int which) 
								{
									TrainQueryActivity.this.finish();
								}
						})
						.create();
						// Not cancelable, so the back key cannot dismiss it; its only button
						// finishes this activity.
						alertDialog.setCancelable(false);
						alertDialog.show();
				}
				
				
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
}
