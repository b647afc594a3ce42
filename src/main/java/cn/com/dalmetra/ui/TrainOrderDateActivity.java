/*
 * Shows an order form for one train: seat class, passengers and a contact phone, then submits the
 * order. onCreate calls initView and then initDate, which reads the ticket, date, train code and
 * passenger JSON from the launching intent, before it fills the views and wires the listeners.
 * Passenger lists live in the static ActivityUtil.pass (all known) and ActivityUtil.checkedPas
 * (chosen), and the adapter reads checkedPas directly. Confirming builds a JSON string in
 * getOrderDate and sends it through NetWorkActivity. onActivityResult then opens the payment
 * screen, refreshes the list after AddPerson returns, or fills in a picked contact's phone. The
 * total price is the selected seat's price times the number of checked passengers.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.Pas;
import cn.com.dalmetra.entity.RailwayTicket;
import cn.com.dalmetra.entity.Site;
import cn.com.dalmetra.entity.Train;
import cn.com.dalmetra.entity.TrainContact;
import cn.com.dalmetra.entity.TrainOrderTicket;
import cn.com.dalmetra.entity.TrainPerson;
import cn.com.dalmetra.utils.PayUtil;
import cn.p.dtn.dmtstores.ActivityUtil;
import cn.p.dtn.dmtstores.NetWorkActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MyListView;
import p.cn.constant.Constant;

public class TrainOrderDateActivity extends Activity {

	/**
	 * Serves as the request code for AddPerson and also as the result code onActivityResult must
	 * get back before it refreshes the passenger list.
	 */
	protected static final int REQUEST_CODE_PEOPLE = 605;
	private TextView trainOrderDate;
	private TextView trainTicketCode;
	private TextView trainStartTime;
	private TextView trainStartCity;
	private TextView trainEndTime;
	private TextView trainEndCity;
	private TextView trainTicketPrice;
	private EditText trainOrderNumber;
	private TextView trainOrderTotalPrice;
	private View trainSiteCode;
	private TextView trainCodeName;
	private TextView trainOrderSiteName;
	private Button trainOrderTel;
	private Button confimOrder;
	private View trainInfoView;
	private ImageView trainText;
	private ImageView trainTextBtn;
	/**
	 * True while trainText is visible; each tap on trainInfoView flips it.
	 */
	private boolean isOpen = false;
	private Button addPersons;
	private MyListView trainPersonListView;
	private MyAdapter adapter;
	private RailwayTicket railwayTicket;
	private String time;
	private String trainCode;
	/**
	 * Set in initDate to the same list object as ActivityUtil.checkedPas, so removing from it also
	 * shrinks the shared checked list; stays null when no passengers were parsed.
	 */
	private ArrayList<Pas> selectedPas;
	private ArrayList<TrainPerson> trainPersons;
	private Gson gson;
	/**
	 * Seat name to price, used to price the currently selected seat by name.
	 */
	private HashMap<String, Double> sitesProperty;
	/**
	 * Name of the chosen seat class; it drives the unit price, the total and the seat code in the
	 * order.
	 */
	private String nowSelectSeat;
	private String[] siteNames;
	private ArrayList<Site> sites;
	private TrainOrderTicket orderTicket;
	private PayUtil payUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_order_date);
		// Registers this screen once in the shared activity list; onBackPressed empties that list.
		if(!ActivityUtil.trainActivitys.contains(this)){
			ActivityUtil.trainActivitys.add(this);
		}
		// initView must come first because initDate writes the prefilled phone into
		// trainOrderNumber, and siteNames exists only after initDate.
		initView();
		initDate();
		nowSelectSeat = siteNames[0];
		trainOrderTel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				// 111129 is the request code that onActivityResult matches to read the picked
				// contact's phone numbers.
				startActivityForResult(intent, 111129);
			}
		});
		trainInfoView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(isOpen){
					trainText.setVisibility(View.GONE);
					trainTextBtn.setBackgroundResource(R.drawable._train_icon_up);
				} else {
					trainText.setVisibility(View.VISIBLE);
					trainTextBtn.setBackgroundResource(R.drawable._train_icon_down);
				}
				isOpen = isOpen?false:true;
			}
		});
		adapter = new MyAdapter();
		// With no known passengers the list gets no adapter and the total stays unset; otherwise
		// the total starts as first seat price times selected count, e.g. 120.5 with two
		// passengers shows "241.0".
		if (ActivityUtil.pass.size() == 0) {
			trainPersonListView.setAdapter(null);
		} else {
				trainPersonListView.setAdapter(adapter);
				trainOrderTotalPrice.setText(sites.get(0).SeatPrice * selectedPas.size() + "");
		}
		trainPersonListView.setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TrainOrderDateActivity.this, AddPerson.class);
				intent.putExtra("type", 2);
				intent.putExtra("nowPas", (Serializable) selectedPas.get(position));
				// Passes both the passenger's index in the full list ActivityUtil.pass and its row
				// index among the checked passengers.
				intent.putExtra("totalPosition", ActivityUtil.pass.indexOf(selectedPas.get(position)));
				intent.putExtra("nowPosition", position);
				startActivityForResult(intent, REQUEST_CODE_PEOPLE);
			}
			
		});
		trainOrderDate.setText(time);
		trainTicketCode.setText(trainCode);
		// The label comes from the first character of the train code, e.g. "G123" gives the "G"
		// label.
		trainCodeName.setText(getTrainType(trainCode.substring(0, 1)));
		trainStartTime.setText(railwayTicket.StartTime);
		trainStartCity.setText(railwayTicket.StartCity);
		trainEndTime.setText(railwayTicket.EndTime);
		trainEndCity.setText(railwayTicket.EndCity);
		trainOrderSiteName.setText(sites.get(0).SeatName);
		trainTicketPrice.setText(sites.get(0).SeatPrice + "");
		trainSiteCode.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				new AlertDialog.Builder(TrainOrderDateActivity.this)
					.setTitle("选择席位")
					.setItems(siteNames, new android.content.DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							trainOrderSiteName.setText(siteNames[which]);
							nowSelectSeat = siteNames[which];
							// Only the unit price changes here; the total is recomputed in
							// onResume or when a passenger is deleted.
							trainTicketPrice.setText(sitesProperty.get(siteNames[which])+"");
						}
					})
					.create()
					.show();
			}
		});
		confimOrder.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Passengers are checked before the contact phone, so only the first missing item
				// is reported.
				if(ActivityUtil.checkedPas.size() == 0){
					Toast.makeText(TrainOrderDateActivity.this, "请选择乘客", Toast.LENGTH_SHORT).show();
				} else if("".equals(trainOrderNumber.getText().toString())){
					Toast.makeText(TrainOrderDateActivity.this, "请选择联系方式", Toast.LENGTH_SHORT).show();
				} else {
					//带提交给服务器的数据
					Intent intent = new Intent(TrainOrderDateActivity.this, NetWorkActivity.class);
					intent.putExtra("requestCode", 600);
					// 600 goes both as an extra and as the request code; onActivityResult also
					// expects 600 as the result code.
					intent.putExtra("orderData", getOrderDate());
					startActivityForResult(intent, 600);
				}
			}
		});
		addPersons.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// With no known passengers at all, AddPerson opens for result; otherwise
				// SelectPersonActivity opens without a result, and onResume refreshes the list and
				// total on return.
				if(ActivityUtil.pass.size() == 0){
					Intent intent = new Intent(TrainOrderDateActivity.this, AddPerson.class);
					intent.putExtra("type", 1);
					intent.putExtra("isNoPerson", true);
					startActivityForResult(intent, REQUEST_CODE_PEOPLE);
				} else {
					Intent intent = new Intent(TrainOrderDateActivity.this, SelectPersonActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private void initView() {
		trainOrderDate = (TextView)findViewById(R.id.train_order_date);
		trainTicketCode = (TextView) findViewById(R.id.train_order_code);
		trainStartTime = ((TextView)findViewById(R.id.train_order_to_time));
		trainStartCity = (TextView) findViewById(R.id.train_order_start_city);
		trainEndTime = (TextView) findViewById(R.id.train_order_end_time);
		trainEndCity = (TextView) findViewById(R.id.train_order_end_city);
		trainTicketPrice = (TextView) findViewById(R.id.train_ticket_price);
		trainOrderNumber = (EditText) findViewById(R.id.train_order_person_number);
		trainOrderTotalPrice = (TextView) findViewById(R.id.train_order_total_price);
		trainSiteCode = (View) findViewById(R.id.train_site_code);
		trainCodeName = (TextView) findViewById(R.id.train_order_code_name);
		trainOrderSiteName = (TextView) findViewById(R.id.train_order_site_name);
		trainOrderTel = ((Button)findViewById(R.id.train_ticket_add_tel));
		confimOrder = (Button)findViewById(R.id.train_order_confrim);
		trainPersonListView = (MyListView) findViewById(R.id.train_ticket_list);
		addPersons = (Button)findViewById(R.id.to_add_persons);
		trainInfoView = (View) findViewById(R.id.train_info_view);
		trainText = (ImageView) findViewById(R.id.train_textView);
		trainTextBtn = (ImageView) findViewById(R.id.train_click_btn);
	}
	/**
	 * Builds siteNames in seat-list order and sitesProperty from the ticket's seats; a duplicated
	 * seat name appears twice in siteNames but keeps only the later price in the map. It then
	 * parses the personList JSON, and on IsSuccess replaces ActivityUtil.pass with the Data array.
	 * Malformed JSON is only logged, leaving the passenger state as it was.
	 */
	private void initDate() {
		railwayTicket = (RailwayTicket)getIntent().getSerializableExtra("raliwayTicket");
		time = getIntent().getStringExtra("time");
		trainCode = getIntent().getStringExtra("trainCode");
		sites = railwayTicket.SeatTicketInfoList;
		//将座位转换成hashMap对象
		sitesProperty = new HashMap<String, Double>();
		siteNames = new String[sites.size()];
		int i = 0;
		for (Site site : sites) {
			sitesProperty.put(site.SeatName, site.SeatPrice);
			siteNames[i ++] = site.SeatName;
		}
		
		gson = new Gson();
		String jsonString = getIntent().getStringExtra("personList");
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			if (jsonObject.getBoolean("IsSuccess")) {
				// The anonymous TypeToken keeps the generic List<Pas> type so Gson can build Pas
				// elements.
				ActivityUtil.pass = gson.fromJson(jsonObject.getString("Data"), new TypeToken<List<Pas>>(){}.getType());
				if(ActivityUtil.pass.size() > 0){
					// Appends the first passenger to the shared checked list instead of replacing
					// it; only onBackPressed clears that list. That passenger's Tel prefills the
					// contact field.
					ActivityUtil.checkedPas.add(ActivityUtil.pass.get(0));
					selectedPas = ActivityUtil.checkedPas;
					trainOrderNumber.setText(ActivityUtil.checkedPas.get(0).Tel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Handles three results: AddPerson finished (both codes equal REQUEST_CODE_PEOPLE), order
	 * submitted (600/600), or contact picked (111129 with RESULT_OK).
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_PEOPLE && resultCode == REQUEST_CODE_PEOPLE){
			adapter.notifyDataSetChanged();
			// Setting the adapter again covers the case where onCreate left the list without one
			// because no passengers were known.
			trainPersonListView.setAdapter(adapter);
			return;
		}
		if(requestCode == 600 && resultCode == 600){
			String jsonString = data.getStringExtra("confrimTrainOrder");
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonString);
				// The reply carries IsSuccess, and then either OrderID and Amount for the payment
				// screen or ErrorMsg to show.
				if(jsonObject.getBoolean("IsSuccess")){
					//跳转到付款页面
					Intent intent = new Intent(this, TrainPayInfoActivity.class);
					intent.putExtra("orderId",jsonObject.getString("OrderID"));
					intent.putExtra("orderPrice", jsonObject.getDouble("Amount"));
					startActivity(intent);
				} else {
					Toast.makeText(this, jsonObject.getString("ErrorMsg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//获取到电话
		if (requestCode == 111129 && resultCode == RESULT_OK) {
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			// The first row of the picked contact gives its _ID, which is then used to query that
			// contact's phone rows by CONTACT_ID.
			cursor.moveToFirst();
			String phoneNum = "";
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = reContentResolverol
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?", new String[] { String.valueOf(contactId) }, null);
			// Each number found overwrites the field, so the contact's last phone row is what
			// remains.
			while (phone.moveToNext()) {
				String usernumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				phoneNum = usernumber;
				trainOrderNumber.setText(phoneNum);
			}
			phone.close();
			return;
		}
	}
	/**
	 * Maps "G", "K", "D" and "T" to their labels; any other first letter, including lowercase,
	 * falls to 普快.
	 */
	private String getTrainType(String str){
		return str.equals("G")?"高铁":(
				str.equals("K")?"快速":(
						str.equals("D")?"动车":(
								str.equals("T")?"特快":"普快")));
	}
	/**
	 * Shows ActivityUtil.checkedPas directly, so any change to that list appears after
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter{
		public int getCount() {
			return ActivityUtil.checkedPas.size();
		}

		public Object getItem(int position) {
			return ActivityUtil.checkedPas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are inflated once and reused; the holder saved as the tag avoids repeated
			// findViewById calls.
			if(null == convertView){
				convertView = getLayoutInflater().inflate(R.layout.select_true_person_item, null);
				holder = new ViewHolder();
				holder.personName = (TextView) convertView.findViewById(R.id.order_selected_person);
				holder.personCardType = 
						(TextView) convertView.findViewById(R.id.order_selected_person_type);
				holder.personCardNo = (TextView) convertView.findViewById(R.id.order_selected_card_no);
				holder.delet = (Button)convertView.findViewById(R.id.del_person);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Pas pas = ActivityUtil.checkedPas.get(position);
			holder.personName.setText(pas.UserName);
			holder.personCardType.setText(getCardName(pas.PwkType));
			holder.personCardNo.setText(pas.PwkNo);
			
			// The listener is set again on each bind so it captures the passenger now shown in
			// this row, not the one from an earlier use of the view.
			holder.delet.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// selectedPas is the same list as checkedPas, so this also lowers getCount;
					// e.g. three passengers at 100.0 become two and the total shows "200.0".
					selectedPas.remove(pas);
					
					notifyDataSetChanged();
					trainOrderTotalPrice
						.setText(sitesProperty.get(nowSelectSeat)*ActivityUtil.checkedPas.size() + "");
				}
			});
			return convertView;
		}
		
		private class ViewHolder{
			public Button delet;
			public TextView personName;
			public TextView personCardType;
			public TextView personCardNo;
		}
	}
	/**
	 * Refreshes the list and total after returning from passenger selection; the total is skipped
	 * when no passengers are known.
	 */
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
		if(ActivityUtil.pass.size() == 0){
			return;
		}
		trainOrderTotalPrice
				.setText(sitesProperty.get(nowSelectSeat)*ActivityUtil.checkedPas.size() + "");
		
	}
	/**
	 * 0 and 1 both give the ID card label and 4 and 5 both the student card label; any other value
	 * returns null.
	 */
	private String getCardName(int cardType){
		String name = null;
		switch (cardType) {
		case 0:
			//0 身份证
			name = "身份证";
			break;
		case 1:
			//1 身份证
			name = "身份证";
			break;
		case 2:
			//2 港澳通行证
			name = "港澳通行证";
			break;
		case 3:
			//3 台湾通行证
			name = "台湾通行证";
			break;
		case 4:
			//4 学生证
			name = "学生证";
			break;
		case 5:
			//5 学生证
			name = "学生证";
			break;
		default:
			break;
		}
		return name;
	}
	/**
	 * Copies each selected passenger with TicketType 1 and the code of the current seat, fills in
	 * the contact and train details, and then writes the JSON by string concatenation rather than
	 * with Gson.
	 */
	private String getOrderDate(){
		
		orderTicket = new TrainOrderTicket();
		orderTicket.Pas = new ArrayList<Pas>();
		// Falls back to the shared checked list when initDate never assigned selectedPas.
		if (selectedPas == null) {
			selectedPas = ActivityUtil.checkedPas;
		}
		
		for (Pas pas : selectedPas) {
			Pas temp = new Pas();
			temp.UserName = pas.UserName;
			temp.PwkType = pas.PwkType;
			temp.PwkNo = pas.PwkNo;
			temp.TicketType = 1;
			temp.SeatType = getSeatType(nowSelectSeat);
			orderTicket.Pas.add(temp);
		}
		orderTicket.Contact = new TrainContact();
		// Name and node code take the user's dtn; the mobile is the contact phone entered.
		orderTicket.Contact.Name = Constant.dtnInfo.getDtn();
		orderTicket.Contact.Mobbile = trainOrderNumber.getText().toString();
		orderTicket.Contact.NodeCode = Constant.dtnInfo.getDtn();
		
		orderTicket.Train = new Train();
		orderTicket.Train.Date = time;
		orderTicket.Train.Num = trainCode;
		orderTicket.Train.From = railwayTicket.StartCity;
		orderTicket.Train.To = railwayTicket.EndCity;
		
		
		StringBuffer pasBuffer = new StringBuffer();
		for (Pas pas2 : orderTicket.Pas) {
			// Each passenger entry ends with a comma; the one after the last entry is cut off
			// below by keeping only the text before the last comma.
			String result = "{\"SeatType\":"+pas2.SeatType+",\"TicketType\":"+pas2.TicketType+",\"Name\":\""+pas2.UserName+"\",\"PwkNo\":\""+pas2.PwkNo+"\"},";
			pasBuffer.append(result);
		}
		
		String result = "{\"Pas\":["+pasBuffer.toString().substring(0, pasBuffer.toString().lastIndexOf(","))+"]"+
					",\"Contact\":{\"Name\":\""+orderTicket.Contact.Name+"\",\"Mobile\":\""+orderTicket.Contact.Mobbile+"\",\"NodeCode\":\""+orderTicket.Contact.NodeCode+"\"}"+
					",\"Train\":{\"Num\":\""+orderTicket.Train.Num+"\",\"Date\":\""+orderTicket.Train.Date+"\",\"From\":\""+orderTicket.Train.From+"\",\"To\":\""+orderTicket.Train.To+"\"}"+
					",\"SiteCode\":\""+orderTicket.SiteCode+"\"}";
		return result;
	}
	/**
	 * Maps the seat class names to codes 1 to 10 by exact string match; any other name gives 0.
	 */
	private int getSeatType(String seatName){
		int type = 0;
		if("无座".equals(seatName)){
			type = 1;
		} else if ("硬座".equals(seatName)){
			type = 2;
		} else if ("软座".equals(seatName)){
			type = 3;
		} else if ("硬卧".equals(seatName)){
			type = 4;
		} else if ("软卧".equals(seatName)){
			type = 5;
		} else if ("高级卧铺".equals(seatName)){
			type = 6;
		} else if ("二等软座".equals(seatName)){
			type = 7;
		} else if ("一等软座".equals(seatName)){
			type = 8;
		} else if ("特等座".equals(seatName)){
			type = 9;
		} else if ("商务座".equals(seatName)){
			type = 10;
		}
		return type;
	}
	/**
	 * Clears the shared checked passengers and the activity list so the next order screen starts
	 * with an empty selection.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		if(ActivityUtil.checkedPas != null){
			ActivityUtil.checkedPas.clear();
		}
		if(ActivityUtil.trainActivitys.size() > 0){
			ActivityUtil.trainActivitys.clear();
		}
	}
}
