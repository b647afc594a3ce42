/*
 * Shows one stored address from ActivityUtil.addressInfos as read-only text, picked by
 * ActivityUtil.editAddressPosition. Edit opens AddressEditActivity and closes this screen. Delete
 * sends the entry's personId to NetWorkActivity under code 74. A successful delete removes the
 * entry, may move the current address, and returns to AddressManagerActivity. Back also returns to
 * AddressManagerActivity, and both paths set ActivityUtil.addressInfoActivity to false.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.entity.AddressInfo;

public class AddressInfoActivity extends Activity {

	private TextView title;
	private TextView provinceSpinner;
	private TextView personNameEditText;
	private TextView mobileEditText;
	private TextView zarcodeEditText;
	private TextView detailAddressEditText;
	private Button back;
	private Button editAddress;
	private Button deleteAddress;

	AddressInfo addressInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		addressInfo = ActivityUtil.addressInfos.get(ActivityUtil.editAddressPosition);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_info);
		editAddress = (Button)findViewById(R.id.address_info_edit);
		editAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor reads the same editAddressPosition, so it opens on this entry. The
				// flag is set to true before this screen finishes.
				Intent intent = new Intent(AddressInfoActivity.this, AddressEditActivity.class);
				startActivity(intent);
				ActivityUtil.addressInfoActivity = true;
				AddressInfoActivity.this.finish();			}
		});
		title = (TextView) findViewById(R.id.address_info_title);
		provinceSpinner = (TextView) findViewById(R.id.province_spinner);
		personNameEditText = (TextView) findViewById(R.id.new_address_person_name);
		personNameEditText.setText(addressInfo.getPersonName());
		mobileEditText = (TextView) findViewById(R.id.new_address_mobile);
		mobileEditText.setText(addressInfo.getMobile());
		zarcodeEditText = (TextView) findViewById(R.id.new_address_zarcode);
		zarcodeEditText.setText(addressInfo.getPostCode());
		detailAddressEditText = (TextView) findViewById(R.id.new_address_address);
		detailAddressEditText.setText(addressInfo.getAddress());
		// Province, city and region names are joined with no separator into one line.
		provinceSpinner.setText(addressInfo.getProvince() + addressInfo.getCity() + addressInfo.getRegion());
		deleteAddress = (Button)findViewById(R.id.new_address_confirm);
		deleteAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressInfoActivity.this, NetWorkActivity.class);
				intent.putExtra("id", addressInfo.getPersonId());
				intent.putExtra("requestCode", 74);
				startActivityForResult(intent, 74);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reply to the delete request. Only Success decides the outcome; the server's Message is
		// shown in either case.
		if(requestCode == 74 && resultCode == 74){
			String jsonString = data.getStringExtra("addressDelete");
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if(jsonObject.getBoolean("Success")){
					Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					// The list is shortened before the check below, so isEmpty sees the remaining
					// entries.
					ActivityUtil.addressInfos.remove(ActivityUtil.editAddressPosition);
					Intent intent = new Intent(this, AddressManagerActivity.class);
					System.out.println(ActivityUtil.addressInfo.hashCode() + "是否被实例化");
					// If the deleted address was the current one, the first remaining address
					// becomes current. When none remain, the current address is left as it is.
					if (ActivityUtil.addressInfo.getPersonId() == addressInfo.getPersonId()
							&& !ActivityUtil.addressInfos.isEmpty()) {
						ActivityUtil.addressInfo = ActivityUtil.addressInfos.get(0);
					}
					startActivity(intent);
					ActivityUtil.addressInfoActivity = false;
					finish();
				}else{
					Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// If the reply is not valid JSON, the raw text is shown instead.
				Toast.makeText(getApplicationContext(), jsonString, Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode == 75 && resultCode == 75){
			// Refreshes the text fields from an address returned under code 75; the province line
			// is not redrawn.
			addressInfo = (AddressInfo) data.getSerializableExtra("newAddress");
			personNameEditText.setText(addressInfo.getPersonName());
			mobileEditText.setText(addressInfo.getMobile());
			zarcodeEditText.setText(addressInfo.getPostCode());
			detailAddressEditText.setText(addressInfo.getAddress());	
		}
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs after the normal back handling, so the manager screen opens after this one
		// closes.
		Intent intent = new Intent(this, AddressManagerActivity.class);
		startActivity(intent);
		ActivityUtil.addressInfoActivity = false;
		finish();
	}
}
