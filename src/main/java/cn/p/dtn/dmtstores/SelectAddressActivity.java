/*
 * Lets the user pick a delivery address and hands the choice back to an order screen through
 * static fields on ActivityUtil. The list is either reused from ActivityUtil.addressInfos, when
 * ActivityUtil.selectAddressActivity is set, or parsed from the "addressList" JSON extra by
 * addAddress. The manager button caches the list, sets that flag and opens AddressManagerActivity,
 * so the next instance reuses the cache. Picking a row or pressing back stores an address in
 * ActivityUtil.addressInfo, clears the flag and starts the order screen that ActivityUtil's flags
 * name.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.ui.MyOrderDetailActivity;
import cn.com.dalmetra.ui.MyShopCartOrderDateActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;
import p.cn.entity.AddressInfo;

public class SelectAddressActivity extends Activity {

	private Button back, manager;

	private LayoutInflater layoutInflater;

	private ListView addressListView;

	AddressInfo addressInfo;

	private AddressListAdapter addressListAdapter;

	/**
	 * Backing list for the adapter; it starts empty, so a response with Success false shows an
	 * empty list.
	 */
	private ArrayList<AddressInfo> addressInfos = new ArrayList<AddressInfo>();

	private String jsonString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jsonString = getIntent().getStringExtra("addressList");
		// A true flag means this screen was left for the address manager, so the list cached at
		// that point is reused instead of the JSON extra.
		if (ActivityUtil.selectAddressActivity) {
			addressInfos = ActivityUtil.addressInfos;
		} else {
			addAddress(jsonString);
		}
		layoutInflater = getLayoutInflater();
		setContentView(R.layout.select_address);
		manager = (Button) findViewById(R.id.select_address_manager);
		manager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SelectAddressActivity.this,
						AddressManagerActivity.class);
				// The same code 72 serves as the request code and as the result code that
				// onActivityResult checks before reading the returned list.
				intent.putExtra("addressList", addressInfos);
				intent.putExtra("requestCode", 72);
				startActivityForResult(intent, 72);
				ActivityUtil.addressInfos = addressInfos;
				ActivityUtil.selectAddressActivity = true;
				finish();
			}
		});

		addressListView = (ListView) findViewById(R.id.select_address_listview);
		addressListAdapter = new AddressListAdapter();
		addressListView.setAdapter(addressListAdapter);
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long id) {
				Intent intent = null;
				// The shopping cart check comes second, so when both flags are set the cart screen
				// is the one started.
				if (ActivityUtil.orderActivity) {
					intent = new Intent(SelectAddressActivity.this,
							MyOrderDetailActivity.class);
				}
				if (ActivityUtil.shoppingCarOrderActivity) {
					intent = new Intent(SelectAddressActivity.this,
							MyShopCartOrderDateActivity.class);
				}
				// The position indexes addressInfos directly because getView draws row i from the
				// same list.
				ActivityUtil.addressInfo = addressInfos.get(position);
				ActivityUtil.selectAddressActivity = false;

				startActivity(intent);
				finish();
			}

		});

	}

	/**
	 * Expects an object with a "Success" flag and an "AddressList" field that is read as a string
	 * and parsed again as a JSONArray, then appends one AddressInfo per entry. A missing key or
	 * wrong type throws JSONException, which is only printed, so entries parsed before the bad one
	 * stay in the list.
	 */
	public void addAddress(String jsonString) {

		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			boolean Success = jsonObject.getBoolean("Success");
			if (Success) {
				String jsonArrayString = jsonObject.getString("AddressList");
				JSONArray jsonArray = new JSONArray(jsonArrayString);
				int size = jsonArray.length();

				for (int i = 0; i < size; i++) {
					AddressInfo address = new AddressInfo();
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					// Every address takes its dtn from Constant.dtnInfo, not from the JSON entry.
					address.setDtn(Constant.dtnInfo.getDtn());
					address.setProvince(jsonObject1.getString("Province"));
					address.setCity(jsonObject1.getString("City"));
					address.setRegion(jsonObject1.getString("Region"));
					address.setSucessful(jsonObject1.getBoolean("Success"));
					address.setPersonId(jsonObject1.getInt("ConsigneeId"));
					address.setPersonName(jsonObject1.getString("ConsigneeName"));
					address.setMobile(jsonObject1.getString("Mobile"));
					address.setMessage(jsonObject1.getString("Message"));
					address.setAddress(jsonObject1.getString("Address"));
					address.setPostCode(jsonObject1.getString("PostCode"));
					// The server's AddressDefault flag becomes the selected flag, which getView
					// shows as the default label.
					address.setSelected(jsonObject1.getBoolean("AddressDefault"));
					addressInfos.add(address);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class AddressListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addressInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.select_address_item, null);
			}
			AddressInfo addressShow = addressInfos.get(position);
			TextView addressMain = (TextView) convertView
					.findViewById(R.id.select_address_item_main);
			// Province, city and region are joined with no separator; only the person name is
			// followed by a space.
			addressMain.setText(addressShow.getPersonName() + " "
					+ addressShow.getProvince() + addressShow.getCity()
					+ addressShow.getRegion());
			TextView addressDetail = (TextView) convertView
					.findViewById(R.id.select_address_item_detail);
			TextView address_type_tv=(TextView) convertView.findViewById(R.id.address_type_tv);
			addressDetail.setText(addressShow.getAddress());
			StringBuffer sb=new StringBuffer();
			if (addressShow.isSelected()) {
				sb.append("已选为默认");
			}
			if(addressShow.isIsSpecial()){
				sb.append("　　专用地址");
			}
			// The length tells the cases apart: the default label has 5 characters and the other
			// label 6, two full-width spaces plus four characters, so only both together, 11,
			// exceed 8.
			if(sb.length()>0){
				address_type_tv.setVisibility(View.VISIBLE);
				// both labels present: highlight the second one
				if(sb.length()>8){
                    address_type_tv.setText(Html.fromHtml("已选为默认" + "<font color=\"#71b529\">" + "　　专用地址"+ "</font>"));
                }else{
                	address_type_tv.setText(sb.toString());
                }
			}else{
				address_type_tv.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list from the manager replaces the current one only when both request and result
		// code are 72.
		if (requestCode == 72) {
			if (resultCode == 72) {
				addressInfos = (ArrayList<AddressInfo>) data
						.getSerializableExtra("addressList");
				addressListAdapter.notifyDataSetChanged();

			}

		}
	}
	
	
	/*
	 * 重写onBackPressed方法，返回到指定页面
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = null;
		if (ActivityUtil.orderActivity) {
			intent = new Intent(SelectAddressActivity.this,
					MyOrderDetailActivity.class);
		}
		if (ActivityUtil.shoppingCarOrderActivity) {
			intent = new Intent(SelectAddressActivity.this,
					MyShopCartOrderDateActivity.class);
		}
		// With exactly one address it becomes the chosen one; with none or several,
		// ActivityUtil.addressInfo keeps its earlier value.
		if (addressInfos.size() == 1) {
			ActivityUtil.addressInfo = addressInfos.get(0);
		}
		ActivityUtil.selectAddressActivity = false;
		startActivity(intent);
		finish();
	}

}
