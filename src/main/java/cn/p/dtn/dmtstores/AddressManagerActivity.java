/*
 * Shows the delivery-address list passed in through the launching intent and lets the user add,
 * edit, delete or, when ActivityUtil.isEdit is set, pick one address. The list is also published
 * in ActivityUtil static fields, where other screens read and change it. Adding starts
 * NewAddressActivity with request code 13. Deleting starts NetWorkActivity with request code 74.
 * The replies arrive in onActivityResult, which changes addressInfos and refreshes the adapter.
 * The adapter reads addressInfos by position, so every change to the list must be followed by
 * notifyDataSetChanged.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import cn.com.caltalia.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;
import p.cn.entity.AddressInfo;

public class AddressManagerActivity extends Activity implements AdapterView.OnItemClickListener {

	private ArrayList<AddressInfo> addressInfos = new ArrayList<AddressInfo>();
	private LayoutInflater layoutInflater;
	private AddressListAdapter addressListAdapter;
	private ListView addressListView;
	private TextView addressTitle;
	private boolean hasSpecialAddress = false;// 用来判断列表是否有专用地址
	private boolean hasDefaultAddress = false;// 用来判断列表是否有默认地址
	private Button back;
	private Button addAddress;
	AddressInfo addressInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This replaces the empty list set at declaration. At this point ActivityUtil.addressInfos
		// and this field refer to the same list, so removals made through either one are seen by
		// the adapter.
		addressInfos = (ArrayList<AddressInfo>) getIntent()
				.getSerializableExtra("addressList");
		ActivityUtil.addressInfos = addressInfos;// 把对象存入util方便界面间传递该对象
		layoutInflater = getLayoutInflater();
		setContentView(R.layout.address_manager);

		addressTitle = (TextView) findViewById(R.id.address_title);
		// In selection mode onItemClick returns the tapped address. In management mode a tap does
		// nothing.
		if (ActivityUtil.isEdit) {
			addressTitle.setText("选择收货地址");
		} else {
			addressTitle.setText("管理收货地址");
		}

		addAddress = (Button) findViewById(R.id.address_manager_add_address);
		addAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddressManagerActivity.this,
						NewAddressActivity.class);
				hasSpecialAddress = false;// 每次点击之前要置初始状态，否则列表中改变专用和默认地址，新建收货地址页面状态不改变
				hasDefaultAddress = false;
				// The flags are true if any entry in the current list is special or default, and
				// NewAddressActivity receives both.
				for (AddressInfo ai : addressInfos) {
					if (ai.IsSpecial) {
						hasSpecialAddress = true;
					}
					if (ai.isSelected()) {
						hasDefaultAddress = true;
					}
				}
				// The new address is kept in the addressInfo field, which onActivityResult later
				// overwrites with returned addresses.
				addressInfo = new AddressInfo();
				addressInfo.setDtn(Constant.dtnInfo.getDtn());// 新建地址时对其初始化
				addressInfo.setKey(Constant.dtnInfo.getKey());
				addressInfo.setUniqueStr(getUniqueStr());
				intent.putExtra("address", addressInfo);
				intent.putExtra("hasSpecialAddress", hasSpecialAddress);
				intent.putExtra("hasDefaultAddress", hasDefaultAddress);
				// onActivityResult acts on this only when the result code is also 13.
				startActivityForResult(intent, 13);

			}

		});

		addressListView = (ListView) findViewById(R.id.select_address_listview);
		addressListAdapter = new AddressListAdapter();
		addressListView.setAdapter(addressListAdapter);
		addressListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here shows changes made to the shared list by screens started without a
		// result, such as AddressEditActivity.
		if (addressListAdapter != null) {
			addressListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 添加地址信息
	 * 
	 * @param jsonString
	 *            传递的json字符
	 */
	public void addAddress(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.getBoolean("Success")) {
				String jsonArrayString = jsonObject.getString("AddressList");
				JSONArray jsonArray = new JSONArray(jsonArrayString);
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					AddressInfo address = new AddressInfo();
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					address.setDtn(Constant.dtnInfo.getDtn());
					address.provinceId = jsonObject1.getInt("ProvinceId");
					address.cityId = jsonObject1.getInt("CityId");
					address.regionId = jsonObject1.getInt("RegionId");
					address.setProvince(jsonObject1.getString("Province"));
					address.setCity(jsonObject1.getString("City"));
					address.setRegion(jsonObject1.getString("Region"));
					address.setSucessful(jsonObject1.getBoolean("Success"));
					address.setPersonId(jsonObject1.getInt("ConsigneeId"));
					address.setPersonName(jsonObject1.getString("ConsigneeName"));
					address.setMobile(jsonObject1.getString("Mobile"));
					address.setMessage(jsonObject1.getString("Message"));
					address.setAddress(jsonObject1.getString("Address"));
					address.setSelected(jsonObject1.getBoolean("AddressDefault"));
					addressInfos.add(address);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A delete reply counts only when both codes are 74. On success the row at
		// editAddressPosition, set by the delete dialog, is removed. On failure the list is
		// unchanged. If the reply is not JSON, the raw string is shown.
		if (requestCode == 74 && resultCode == 74) {
			String jsonString = data.getStringExtra("addressDelete");
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.getBoolean("Success")) {
					Toast.makeText(getApplicationContext(),
							jsonObject.getString("Message"), Toast.LENGTH_SHORT)
							.show();
					ActivityUtil.addressInfos.remove(ActivityUtil.editAddressPosition);
					addressListAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getApplicationContext(),
							jsonObject.getString("Message"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), jsonString,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// The new address is appended at the end of the list.
			if (requestCode == 13 && resultCode == 13) {// 主页面添加收货地址
				addressInfo = (AddressInfo) data
						.getSerializableExtra("newAddress");

				addressInfos.add(addressInfo);
				addressListAdapter.notifyDataSetChanged();
			}

			if (requestCode == 73 && resultCode == 75) {// 地址列表的编辑状态下对数据进行处理
				// remove(Object) drops the entry equal to the addressInfo field. The returned
				// address is then inserted at index 0 as the default, and the entry pushed to
				// index 1 loses its default flag. Example: [A(default), B] with addressInfo = B
				// and result C becomes [A], then [C, A], with A no longer the default.
				addressInfos.remove(addressInfo);
				addressInfo = (AddressInfo) data
						.getSerializableExtra("address");
				addressInfo.setSelected(true);
				addressInfos.add(0, addressInfo);
				// 如果当前地址中没有数据，说明无法拿到以前是默认地址的那个地址，针对这种情况做处理
				if (addressInfos.size() > 1 && addressInfos.get(1) != null) {
					addressInfos.get(1).setSelected(false);
				}
				addressListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 生成唯一字符串
	 * 
	 * @return 返回生成的唯一字符串
	 */
	private String getUniqueStr() {
		// Returns six random digits, kept in private preferences and reused for 24 hours
		// (86,400,000 ms) from firstTime. A string made at time t is returned again at t+23h. At
		// exactly t+24h the difference is 0, so a new string is made. When no string is stored,
		// firstTime is 0 and a new one is always made. Digits are joined as text, so leading zeros
		// are kept, for example "043217".
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"uniqueString", 0);
		String uniqueStr = sharedPreferences.getString("uniqueString", null);
		long firstTime = sharedPreferences.getLong("firstTime", 0);
		long nowTime = System.currentTimeMillis();
		long time = nowTime - firstTime;
		long hours24 = 24 * 3600 * 1000;
		if (uniqueStr == null || (time - hours24) >= 0) {
			Random random = new Random();
			int i = random.nextInt(10);
			uniqueStr = Integer.toString(i);
			i = random.nextInt(10);
			uniqueStr = uniqueStr + Integer.toString(i);
			i = random.nextInt(10);
			uniqueStr = uniqueStr + Integer.toString(i);
			i = random.nextInt(10);
			uniqueStr = uniqueStr + Integer.toString(i);
			i = random.nextInt(10);
			uniqueStr = uniqueStr + Integer.toString(i);
			i = random.nextInt(10);
			uniqueStr = uniqueStr + Integer.toString(i);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("uniqueString", uniqueStr);
			editor.putLong("firstTime", System.currentTimeMillis());
			editor.commit();
		}
		return uniqueStr;
	}

	@Override
	public void onBackPressed() {
		// Only the selectAddressActivity flag leads anywhere, by handing the list back and opening
		// SelectAddressActivity. The other two branches do nothing.
		if (ActivityUtil.selectAddressActivity) {
			ActivityUtil.addressInfos = addressInfos;
			Intent intent = new Intent(AddressManagerActivity.this,
					SelectAddressActivity.class);
			ActivityUtil.addressManagerActivity = false;
			startActivity(intent);
		} else if (ActivityUtil.orderActivity) {

		} else if (ActivityUtil.shoppingCarOrderActivity) {

		}
		// This runs whichever branch was taken, and the activity is always finished.
		if (addressInfos.size() == 1) {// 当列表中只有一个地址的时候，将当前地址置为默认地址
			ActivityUtil.addressInfo = addressInfos.get(0);
		}
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The chosen address is both stored in ActivityUtil.addressInfo and returned with result
		// code 1110. Clearing isEdit ends selection mode.
		if (ActivityUtil.isEdit) {
			Intent intent = new Intent();
			ActivityUtil.addressInfo = addressInfos.get(position);
			setResult(1110, intent.putExtra("address", addressInfos.get(position)));
			ActivityUtil.isEdit = false;
			finish();
		}
	}

	/**
	 * getItem and getItemId return placeholders. Callers index addressInfos directly instead.
	 */
	private class AddressListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addressInfos.size();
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
		public View getView(final int position, View convertView, ViewGroup parentView) {
			// Rows are recycled, so all views and listeners are rebound on each call. The click
			// handlers capture this call's position and addressShow.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.select_address_item, null);
			}
			final AddressInfo addressShow = addressInfos.get(position);
			TextView addressMain = (TextView) convertView.findViewById(R.id.select_address_item_main);
			TextView addressTel = (TextView) convertView.findViewById(R.id.select_address_tel);
			addressTel.setText(addressShow.getMobile());
			addressMain.setText(addressShow.getPersonName());
			TextView addressDetail = (TextView) convertView.findViewById(R.id.select_address_item_detail);
			addressDetail.setText(new StringBuilder().append(addressShow.getProvince()).append(addressShow.getCity())
					.append(addressShow.getRegion()).append(addressShow.getAddress()).toString());

			TextView address_type_tv = (TextView) convertView.findViewById(R.id.address_type_tv);
			View eiditView = convertView.findViewById(R.id.my_edit_address);
			eiditView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddressManagerActivity.this, AddressEditActivity.class);
					// Position, list and item are stored before AddressEditActivity starts. It is
					// started without a result, so its changes show up through the onResume
					// refresh.
					ActivityUtil.editAddressPosition = position;
					ActivityUtil.addressInfos = addressInfos;
					ActivityUtil.addressInfo = addressInfos.get(position);
					ActivityUtil.addressManagerActivity = true;
					startActivity(intent);
				}
			});
			View delectView = convertView.findViewById(R.id.my_delect_address);
			delectView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(AddressManagerActivity.this)
						.setTitle("确定删除？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						})
						.setNeutralButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(AddressManagerActivity.this, NetWorkActivity.class);
								ActivityUtil.editAddressPosition = position;
								intent.putExtra("id", addressShow.getPersonId());
								intent.putExtra("requestCode", 74);
								startActivityForResult(intent, 74);
							}
						})
						.create().show();
				}
			});
			// The label is built as HTML: default text, a green special-address tag, or both,
			// which Html.fromHtml renders.
			StringBuffer sb = new StringBuffer();
			if (addressShow.isSelected()) {// 设置选中默认
				sb.append("已选为默认");
			}
			if (addressShow.isIsSpecial()) {// 设置显示专用地址
				sb.append(new StringBuilder().append("<font color=\"#71b529\">").append("　　专用地址").append("</font>")
						.toString());
			}
			
			// Only rows that are neither default nor special can be deleted. INVISIBLE hides the
			// button but keeps its space in the layout.
			if (!addressShow.isSelected() && !addressShow.isIsSpecial()) {// 显示删除按钮
				delectView.setVisibility(View.VISIBLE);
			} else {// 隐藏删除按钮
				delectView.setVisibility(View.INVISIBLE);
			}
			
			// An empty label is GONE, so it takes no space in the row.
			if(sb.length() > 0){
				address_type_tv.setVisibility(View.VISIBLE);
				address_type_tv.setText(Html.fromHtml(sb.toString()));
			}else{
				address_type_tv.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

}
