/*
 * Lets the user choose an InvoiceState and, for the state whose type is 2, a delivery address,
 * then returns both to the caller. onCreate reads the starting type and, for type 2, an
 * AddressInfo from the launching Intent. After a dialog choice, invoiceText holds an enum constant
 * name, which setresult turns back into a state with InvoiceState.valueOf. Tapping the address row
 * goes through NetWorkActivity; addAddress parses its JSON reply, which then leads to
 * AddressManagerActivity or NewAddressActivity, and either result replaces addressInfo and
 * refreshes the address views.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.InvoiceState;
import cn.p.dtn.dmtstores.ActivityUtil;
import cn.p.dtn.dmtstores.AddressManagerActivity;
import cn.p.dtn.dmtstores.NetWorkActivity;
import cn.p.dtn.dmtstores.NewAddressActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;
import p.cn.entity.AddressInfo;

public class IsNeedInvoiceActivity extends Activity{
	
	private AlertDialog alertDialog;
	private String[] items;
	private View isNeedInvoiceView;
	private TextView invoiceText;
	private Button sureBtn;
	private MyOnClickListener clickListener;
	private View selectAddressView;
	private TextView personNameText;
	private TextView addressName;
	private TextView personPhoneText;
	private AddressInfo addressInfo;
	/**
	 * Result code passed to setResult, so the caller must compare the result code against 3.
	 */
	private static final int MSG = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.is_need_invoice_acticity);
		findviewById();
		initData();
		// A missing extra defaults to type 1, which hides the address row.
		int type = getIntent().getIntExtra("type", 1);
		isGoneView(type);
		invoiceText.setText(InvoiceState.getName(type));
		// Only type 2 reads an AddressInfo extra; for other types addressInfo stays null until an
		// address is picked.
		if(type == 2){
			addressInfo = (AddressInfo) getIntent().getSerializableExtra("addressInfo");
			setDataToView();
		}
		
	}
	
	/**
	 * Also creates the single click listener shared by the button and both rows; it must run
	 * before isGoneView and setDataToView, which use these view fields.
	 */
	private void findviewById() {
		clickListener = new MyOnClickListener();
		isNeedInvoiceView = findViewById(R.id.select_is_need_invoice_view);
		selectAddressView = findViewById(R.id.select_air_invoice_address_view);
		invoiceText = (TextView) findViewById(R.id.is_need_invoice_text);
		personNameText = (TextView) findViewById(R.id.air_address_person_name);
		addressName = (TextView) findViewById(R.id.air_address_person);
		personPhoneText = (TextView) findViewById(R.id.air_address_person_phone);
		sureBtn = (Button) findViewById(R.id.invoice_sure_btn);
		sureBtn.setOnClickListener(clickListener);
		isNeedInvoiceView.setOnClickListener(clickListener);
		selectAddressView.setOnClickListener(clickListener);
	}
	
	/* The address selection is shown only for type 2 */
	private void isGoneView(int type) {
		// Types other than 1 and 2 leave the row's visibility as the layout defines it.
		switch(type){
		case 1:
			selectAddressView.setVisibility(View.GONE);
			break;
		case 2:
			selectAddressView.setVisibility(View.VISIBLE);
			break;
		}
		
	}

	

	/**
	 * Requires addressInfo to be non-null. The address line joins province, city, region and
	 * street with no separators, and trim removes only outer whitespace.
	 */
	private void setDataToView() {
		
		personNameText.setText(addressInfo.getPersonName());
		personPhoneText.setText(addressInfo.getMobile());
		addressName.setText(new StringBuilder(String.valueOf(addressInfo.getProvince())).append(addressInfo.getCity()).append(addressInfo.getRegion()).append(addressInfo.getAddress()).toString().trim());
	}

	/**
	 * Entries are the enum constant names in declaration order, so the dialog index picks the name
	 * that valueOf maps back to a constant.
	 */
	private void initData() {
		InvoiceState[] invoiceStates=InvoiceState.values();
		items=new String[invoiceStates.length];
		for(int i=0;i<invoiceStates.length;i++){
			items[i]=invoiceStates[i].name();
		}
	}
	
	/**
	 * Built on the first tap and reused afterwards. Picking an entry updates the label and the
	 * address row's visibility, but does not clear addressInfo.
	 */
	private void createDialog() {
		alertDialog=new AlertDialog.Builder(this).setTitle("选择配送方式")
				.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						invoiceText.setText(items[which]);
						isGoneView(InvoiceState.valueOf(items[which]).getType());
					}
				}).create();
	}
	
	private void showDialog(){
		alertDialog.show();
	}
	
	private void setresult(){
		Intent intent=new Intent();
		// valueOf throws IllegalArgumentException unless the label text is exactly a constant
		// name.
		InvoiceState invoiceState=InvoiceState.valueOf(invoiceText.getText().toString());
		int type=invoiceState.getType();
		intent.putExtra("type", type);
		// Only type 2 adds the address, which is still null if none was supplied or picked.
		switch(type){
		case 2:
			intent.putExtra("addressInfo", addressInfo);
			break;
		}
		setResult(MSG, intent);
		finish();
	}
	
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.invoice_sure_btn:
					setresult();
					break;
				case R.id.select_is_need_invoice_view:
					// The dialog is created lazily once and kept in alertDialog for later taps.
					if(alertDialog==null){
						createDialog();
					}
					showDialog();
					break;
				case R.id.select_air_invoice_address_view:
					// The request code is also sent as an extra; onActivityResult handles the
					// reply only when the result code equals 11119 too.
					Intent  intent=new Intent(IsNeedInvoiceActivity.this, NetWorkActivity.class);
					intent.putExtra("requestCode", 11119);
					startActivityForResult(intent, 11119);
					break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch needs the result code to equal the request code; any other result, such as
		// a cancel, is ignored.
		if (requestCode == 11119 && resultCode == 11119) {
			String jsonString = data.getStringExtra("addressList");
			ArrayList<AddressInfo> addressInfos = addAddress(jsonString);
			Intent intent = null;

			// A non-null list has at least one address. The JSON is parsed a second time to build
			// the extra.
			if (addressInfos != null) {
				intent = new Intent(IsNeedInvoiceActivity.this,AddressManagerActivity.class);
				intent.putExtra("addressList", addAddress(jsonString));
				ActivityUtil.isEdit = true;
				startActivityForResult(intent, 1110);
			} else {
				// When the list is null, a blank AddressInfo prefilled with identifiers from
				// Constant.dtnInfo is handed to NewAddressActivity.
				intent = new Intent(IsNeedInvoiceActivity.this,
						NewAddressActivity.class);
				addressInfo = new AddressInfo();
				addressInfo.setDtn(Constant.dtnInfo.getDtn());
				addressInfo.setKey(Constant.dtnInfo.getKey());
				addressInfo.setUniqueStr(Constant.dtnInfo.getUniqueStr());
				intent.putExtra("address", addressInfo);
				startActivityForResult(intent, 13);
			}

		}
		if (requestCode == 1110 && resultCode == 1110) {
			addressInfo = (AddressInfo) data.getSerializableExtra("address");
			setDataToView();
		}

		if (requestCode == 13 && resultCode == 13) {
			addressInfo = (AddressInfo) data.getSerializableExtra("newAddress");
			setDataToView();
		}
	}

	/**
	 * Returns null when Success is false, when AddressList is empty (showing the server's
	 * Message), or on any JSONException (showing the raw string). Otherwise it returns one
	 * AddressInfo per array element, in array order. The array is read as a string and parsed
	 * again, and each entry's dtn comes from Constant.dtnInfo rather than from the JSON.
	 */
	public ArrayList<AddressInfo> addAddress(String jsonString) {
		ArrayList<AddressInfo> list = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.getBoolean("Success")) {
				list = new ArrayList<AddressInfo>();
				String jsonArrayString = jsonObject.getString("AddressList");
				JSONArray jsonArray = new JSONArray(jsonArrayString);
				int size = jsonArray.length();
				if (size == 0) {
					Toast.makeText(getApplicationContext(),
							jsonObject.getString("Message"), Toast.LENGTH_SHORT)
							.show();
					// An empty list is reported as null, so onActivityResult offers creating a new
					// address instead of opening the manager.
					list = null;
				} else {
					for (int i = 0; i < size; i++) {
						AddressInfo address = new AddressInfo();
						JSONObject addressObject = jsonArray
								.getJSONObject(i);
						address.setDtn(Constant.dtnInfo.getDtn());
						address.setProvince(addressObject.getString("Province"));
						address.setCity(addressObject.getString("City"));
						address.setRegion(addressObject.getString("Region"));
						address.setSucessful(addressObject
								.getBoolean("Success"));
						address.setPersonId(addressObject
								.getInt("ConsigneeId"));
						address.setPersonName(addressObject
								.getString("ConsigneeName"));
						address.setMobile(addressObject.getString("Mobile"));
						address.setMessage(addressObject.getString("Message"));
						address.setAddress(addressObject.getString("Address"));
						address.setPostCode(addressObject.getString("PostCode"));
						address.setSelected(addressObject
								.getBoolean("AddressDefault"));
						list.add(address);
					}
				}

			}
		} catch (JSONException e) {
			Toast.makeText(getApplicationContext(), jsonString,
					Toast.LENGTH_SHORT).show();
			list = null;
		}
		return list;
	}
}
