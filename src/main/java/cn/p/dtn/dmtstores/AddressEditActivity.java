/*
 * Lets the user edit one stored delivery address and save it through NetWorkActivity. The entry to
 * edit is picked from ActivityUtil.addressInfos by ActivityUtil.editAddressPosition, and its
 * fields fill the form. Province, city and region lists load one after another: the province list
 * is requested at start, and each spinner selection requests the next level's list. Every reply
 * comes back through onActivityResult, keyed by the same request code. On confirm the form is
 * checked, turned into a JSON body and sent with request code 75. A successful reply replaces the
 * shared entry and closes the screen.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.com.caltalia.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.entity.AddressInfo;
import p.cn.entity.City;
import p.cn.entity.Province;
import p.cn.entity.Regon;

public class AddressEditActivity extends Activity {

	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private Spinner regonSpinner;
	private EditText personNameEditText;
	private EditText mobileEditText;
	private EditText zarcodeEditText;
	private EditText detailAddressEditText;
	private Button confirm;
	private Button back;
	/**
	 * Each ArrayList and String array pair holds the same items in the same order: ids and names
	 * in the list, names alone for the adapter. So one spinner position indexes both.
	 */
	private ArrayList<Province> provinceArrayList;
	private ArrayList<City> cityArrayList;
	private ArrayList<Regon> regonArrayList;
	private String[] provinces;
	private String[] cities;
	private String[] regons;
	private ArrayAdapter<String> provinceArrayAdapter;
	private ArrayAdapter<String> cityArrayAdapter;
	private ArrayAdapter<String> regonArrayAdapter;
	// 省份
	private String provinceId;
	// 城市
	private String cityId;
	// 区域
	private String regonId;

	AddressInfo addressInfo;
	private String province;
	private String city;
	private String regon;
	/**
	 * Index of the stored address's name in the list that was loaded. It stays 0 when no name
	 * matches, so the spinner then starts on its first entry.
	 */
	private int provincePosition = 0;
	/**
	 * True until the first city list is shown. Only that first list is pre-selected to the stored
	 * city; lists loaded after a later province change keep the spinner's default position.
	 * firstRegon works the same way for regions.
	 */
	private boolean firstCity = true;
	private int cityPosition = 0;
	private boolean firstRegon = true;
	private int regonPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The edited entry is read before anything else. Its city and region names seed the fields
		// that the first city and region lists are matched against.
		addressInfo = ActivityUtil.addressInfos
				.get(ActivityUtil.editAddressPosition);
		city = addressInfo.getCity();
		regon = addressInfo.getRegion();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_edit);
		personNameEditText = (EditText) findViewById(R.id.new_address_person_name);
		mobileEditText = (EditText) findViewById(R.id.new_address_mobile);
		zarcodeEditText = (EditText) findViewById(R.id.new_address_zarcode);
		detailAddressEditText = (EditText) findViewById(R.id.new_address_address);
		confirm = (Button) findViewById(R.id.new_address_confirm);
		provinceSpinner = (Spinner) findViewById(R.id.province_spinner);
		citySpinner = (Spinner) findViewById(R.id.city_spinner);
		regonSpinner = (Spinner) findViewById(R.id.regon_spinner);

		personNameEditText.setText(addressInfo.getPersonName());
		mobileEditText.setText(addressInfo.getMobile());
		zarcodeEditText.setText(addressInfo.getPostCode());
		detailAddressEditText.setText(addressInfo.getAddress());

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order, and the first one that fails shows a toast and
				// stops the save. The order is name, mobile, postcode, the three ids, then detail
				// address.
				String personName = personNameEditText.getText().toString();
				if (personName == null || personName.trim().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入收货人姓名",
							Toast.LENGTH_SHORT).show();
					return;
				}
				String mobile = mobileEditText.getText().toString();
				if (mobile == null || mobile.trim().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入手机号码",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Length is measured on the untrimmed text, so only exactly 11 characters pass.
				// For example, a 10-digit number is rejected.
				if (mobile.length() != 11) {
					Toast.makeText(getApplicationContext(), "手机号码格式不正确",
							Toast.LENGTH_SHORT).show();
					return;
				}
				String zarcode = zarcodeEditText.getText().toString();
				if (zarcode == null || zarcode.trim().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入邮政编码",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (zarcode.length() != 6) {
					Toast.makeText(getApplicationContext(), "邮政编码格式不正确",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Each id is null until its spinner reports a selection. A higher-level selection
				// resets the lower ids to null, so these checks stop a save while a lower list is
				// still loading or unpicked.
				if (provinceId == null) {
					Toast.makeText(getApplicationContext(), "请选择省份",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (cityId == null) {
					Toast.makeText(getApplicationContext(), "请选择市区",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (regonId == null) {
					Toast.makeText(getApplicationContext(), "请选择区域",
							Toast.LENGTH_SHORT).show();
					return;
				}
				String detailAddress = detailAddressEditText.getText()
						.toString();
				if (detailAddress == null || detailAddress.trim().equals("")) {
					Toast.makeText(getApplicationContext(), "详细地址",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// user-entered values are quoted so they cannot break the JSON
				StringBuffer addressStringBuffer = new StringBuffer();
				// The three ids are written as JSON string values. This body is carried to
				// NetWorkActivity inside addressInfo.
				addressStringBuffer.append("{\"Provinceid\":");
				addressStringBuffer.append("\"" + provinceId + "\"");
				addressStringBuffer.append(",\"Cityid\":");
				addressStringBuffer.append("\"" + cityId + "\"");
				addressStringBuffer.append(",\"Regionid\":");
				addressStringBuffer.append("\"" + regonId + "\"");
				addressStringBuffer.append(",\"Address\":");
				addressStringBuffer.append(JSONObject.quote(detailAddress));
				addressStringBuffer.append(",\"Postcode\":");
				addressStringBuffer.append(JSONObject.quote(zarcode));
				addressStringBuffer.append(",\"Consigneename\":");
				addressStringBuffer.append(JSONObject.quote(personName));
				addressStringBuffer.append(",\"Mobile\":");
				addressStringBuffer.append(JSONObject.quote(mobile));
				addressStringBuffer.append("}");

				// Province, city and region names were kept in fields by the spinner listeners
				// and are written into addressInfo here together with the typed fields.
				addressInfo.setProvince(province);
				addressInfo.setCity(city);
				addressInfo.setRegion(regon);
				addressInfo.setNewAddressJson(addressStringBuffer.toString());
				addressInfo.setPersonName(personName);
				addressInfo.setAddress(detailAddress);
				addressInfo.setPostCode(zarcode);
				addressInfo.setMobile(mobileEditText.getText().toString());

				// The edited entry goes out under code 75, and the reply comes back to
				// getNewAddress.
				Intent intent = new Intent(AddressEditActivity.this,
						NetWorkActivity.class);
				intent.putExtra("address", addressInfo);
				intent.putExtra("requestCode", 75);
				startActivityForResult(intent, 75);
			}
		});

		// Loading starts with the province list (code 10). City (11) and region (12) lists are
		// requested later by the spinner listeners.
		Intent intent = new Intent(this, NetWorkActivity.class);
		intent.putExtra("requestCode", 10);
		startActivityForResult(intent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply is handled only when NetWorkActivity sets a result code equal to the request
		// code. Any other pair, such as a cancelled request, is ignored.
		if (requestCode == 10 && resultCode == 10) {
			getProvinces(data);
		} else if (requestCode == 11 && resultCode == 11) {
			getCities(data);
		} else if (requestCode == 12 && resultCode == 12) {
			getRegons(data);
		} else if (requestCode == 75 && resultCode == 75) {
			getNewAddress(data);
		}
	}

	/**
	 * Parses the province reply from the "province" extra. If Success is false, nothing changes. A
	 * JSONException is printed and the spinner is left as it was.
	 */
	private void getProvinces(Intent data) {
		String provincesString = data.getStringExtra("province");
		try {
			JSONObject provincesObject = new JSONObject(provincesString);
			if (provincesObject.getBoolean("Success")) {
				String provinceList = provincesObject.getString("CityList");
				JSONArray provinceJSONArray = new JSONArray(provinceList);
				int length = provinceJSONArray.length();
				provinceArrayList = new ArrayList<Province>();
				provinces = new String[length];
				for (int i = 0; i < length; i++) {
					JSONObject provincesObject1 = provinceJSONArray
							.getJSONObject(i);
					Province province = new Province();
					province.setId(provincesObject1.getString("CityId"));
					String provinceName = provincesObject1
							.getString("CityName");
					// When several names match, the last match wins. addressInfo.getProvince() is
					// dereferenced here, so it must not be null.
					if (addressInfo.getProvince().equals(provinceName)) {
						provincePosition = i;
					}
					province.setName(provinceName);
					provinces[i] = provinceName;
					provinceArrayList.add(province);
				}
				provinceArrayAdapter = new ArrayAdapter<String>(this,
						R.layout.spinner_item, provinces);
				provinceArrayAdapter
						.setDropDownViewResource(R.layout.spinner_dropdown);
				provinceSpinner.setAdapter(provinceArrayAdapter);
				// Selecting the stored province lets the listener below run for it, which requests
				// that province's cities.
				provinceSpinner.setSelection(provincePosition);
				provinceSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								if (provinceArrayList == null
										|| provinceArrayList.size() == 0) {
									return;
								}
								// addressInfo is the entry held in ActivityUtil.addressInfos, so
								// this and the other spinner listeners keep the chosen names in
								// fields, and confirm writes them into that entry.
								province = provinces[position];

								provinceId = provinceArrayList.get(position)
										.getId();
								// Clearing the lower ids forces a new city and region pick before
								// confirm accepts the form.
								cityId = null;
								regonId = null;
								Intent intent = new Intent(
										AddressEditActivity.this,
										NetWorkActivity.class);
								intent.putExtra("requestCode", 11);
								intent.putExtra("provinceId",
										provinceArrayList.get(position).getId());
								startActivityForResult(intent, 11);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the city reply from the "city" extra. It uses the same shape as the province reply:
	 * a CityList of CityId and CityName entries.
	 */
	private void getCities(Intent data) {
		String cityString = data.getStringExtra("city");
		try {
			JSONObject cityObject = new JSONObject(cityString);
			if (cityObject.getBoolean("Success")) {
				String cityList = cityObject.getString("CityList");
				JSONArray cityJSONArray = new JSONArray(cityList);
				int length = cityJSONArray.length();
				cityArrayList = new ArrayList<City>();
				cities = new String[length];
				for (int i = 0; i < length; i++) {
					JSONObject cityObject1 = cityJSONArray.getJSONObject(i);
					City city = new City();
					city.setId(cityObject1.getString("CityId"));
					String cityName = cityObject1.getString("CityName");
					city.setName(cityName);
					cities[i] = cityName;
					if (firstCity) {
						// this.city is the field seeded from the stored address, not the local
						// City being built.
						if (this.city.equals(cityName)) {
							cityPosition = i;
						}
					}
					cityArrayList.add(city);
				}
				cityArrayAdapter = new ArrayAdapter<String>(this,
						R.layout.spinner_item, cities);
				cityArrayAdapter
						.setDropDownViewResource(R.layout.spinner_dropdown);
				citySpinner.setAdapter(cityArrayAdapter);
				// After the first load, a new city list is not re-selected here, so the spinner
				// shows its default entry for the newly chosen province.
				if (firstCity) {
					citySpinner.setSelection(cityPosition);
					firstCity = false;
				}
				citySpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								if (cityArrayList == null
										|| cityArrayList.size() == 0) {
									return;
								}
								// Picking a city fills cityId and the city name, clears regonId,
								// and requests that city's regions (code 12).
								cityId = cityArrayList.get(position).getId();
								city = cities[position];
								regonId = null;
								Intent intent = new Intent(
										AddressEditActivity.this,
										NetWorkActivity.class);
								intent.putExtra("requestCode", 12);
								intent.putExtra("cityId", cityArrayList.get(
										position).getId());
								startActivityForResult(intent, 12);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the region reply from the "regon" extra in the same CityList format. Regions are the
	 * last level, so their listener only records the choice.
	 */
	private void getRegons(Intent data) {
		String regonString = data.getStringExtra("regon");
		try {
			JSONObject regonObject = new JSONObject(regonString);
			if (regonObject.getBoolean("Success")) {
				String cityList = regonObject.getString("CityList");
				JSONArray regonJSONArray = new JSONArray(cityList);
				int length = regonJSONArray.length();
				regonArrayList = new ArrayList<Regon>();
				regons = new String[length];
				for (int i = 0; i < length; i++) {
					JSONObject regonObject1 = regonJSONArray.getJSONObject(i);
					Regon regon = new Regon();
					regon.setId(regonObject1.getString("CityId"));
					String regonName = regonObject1.getString("CityName");
					regon.setName(regonName);
					regons[i] = regonName;
					if (firstRegon) {
						// this.regon is the name seeded from the stored address, compared only
						// while firstRegon is true.
						if (this.regon.equals(regonName)) {
							regonPosition = i;
						}
					}
					regonArrayList.add(regon);
				}
				regonArrayAdapter = new ArrayAdapter<String>(this,
						R.layout.spinner_item, regons);
				regonArrayAdapter
						.setDropDownViewResource(R.layout.spinner_dropdown);
				regonSpinner.setAdapter(regonArrayAdapter);
				if (firstRegon) {
					regonSpinner.setSelection(regonPosition);
					firstRegon = false;
				}
				regonSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								if (regonArrayList == null
										|| regonArrayList.size() == 0) {
									return;
								}
								regonId = regonArrayList.get(position).getId();
								regon = regons[position];
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the saved address returned under "newAddress" and reads the server's JSON reply from
	 * it. On success it stores the ConsigneeId as personId and writes the entry back into the
	 * shared list, then closes the screen. On failure the server's Message is shown and the form
	 * stays open.
	 */
	private void getNewAddress(Intent data) {
		addressInfo = (AddressInfo) data.getSerializableExtra("newAddress");
		try {
			JSONObject newAddressJSONObject = new JSONObject(addressInfo
					.getJson());
			if (newAddressJSONObject.getBoolean("Success")) {
				addressInfo.setPersonId(newAddressJSONObject
						.getInt("ConsigneeId"));
				ActivityUtil.addressInfos.set(
						ActivityUtil.editAddressPosition, addressInfo);
				// Entries are matched by ConsigneeId. If the current global address is the one
				// just saved, it is replaced too, so both references hold the same object.
				if (ActivityUtil.addressInfo.getPersonId() == newAddressJSONObject
						.getInt("ConsigneeId")) {
					ActivityUtil.addressInfo = addressInfo;
				}
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						newAddressJSONObject.getString("Message"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
