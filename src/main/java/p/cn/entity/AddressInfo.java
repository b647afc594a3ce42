/*
 * Serializable shipping address that also carries request data (dtn, key, uniqueStr, the outgoing
 * address JSON) and the server's raw reply. list turns a server address-list reply into one
 * AddressInfo per entry and stamps each with the caller's dtn.
 */
package p.cn.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址
 */
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int personId;	// ConsigneeId
	private String personName;
	private String mobile;
	private String postCode;
	private String province;
	private String city;
	private String region;
	private String address;
	/**
	 * These region ids are public fields, and list fills them directly from ProvinceId, CityId and
	 * RegionId.
	 */
	public int provinceId;
	public int cityId;
	public int regionId;
	/**
	 * IsSpecial keeps its capitalized name, and its getter is isIsSpecial.
	 */
	public boolean IsSpecial;
	private boolean selected;	// 默认地址
	/**
	 * sucessful, message, key and uniqueStr have setters but no getters here.
	 */
	private boolean sucessful;
	private String message;
	private String dtn;
	private String key;
	private String uniqueStr;
	private String newAddressJson;	// 提交给服务器的地址
	private String json;	// 服务器返回的结果

	public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isIsSpecial() {
		return IsSpecial;
	}

	public void setIsSpecial(boolean IsSpecial) {
		this.IsSpecial = IsSpecial;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setSucessful(boolean sucessful) {
		this.sucessful = sucessful;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDtn() {
		return dtn;
	}

	public void setDtn(String dtn) {
		this.dtn = dtn;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setUniqueStr(String uniqueStr) {
		this.uniqueStr = uniqueStr;
	}

	public String getNewAddressJson() {
		return newAddressJson;
	}

	public void setNewAddressJson(String newAddressJson) {
		this.newAddressJson = newAddressJson;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	/** 服务器的地址列表 {Success, AddressList:[...]}（11119）转成 AddressInfo。 */
	public static ArrayList<AddressInfo> list(String json, String dtn) throws JSONException {
		ArrayList<AddressInfo> list = new ArrayList<AddressInfo>();
		// Reads only AddressList: a missing array throws JSONException, and an empty one gives an
		// empty list.
		JSONArray array = new JSONObject(json).getJSONArray("AddressList");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			AddressInfo address = new AddressInfo();
			// dtn comes from the caller, not the reply, so every entry gets the same value.
			address.dtn = dtn;
			// getInt, getString and getBoolean throw on a missing key, so one incomplete entry
			// fails the whole call and no list is returned.
			address.personId = item.getInt("ConsigneeId");
			address.personName = item.getString("ConsigneeName");
			address.mobile = item.getString("Mobile");
			address.postCode = item.getString("PostCode");
			address.province = item.getString("Province");
			address.city = item.getString("City");
			address.region = item.getString("Region");
			address.address = item.getString("Address");
			// getInt also accepts a numeric string; anything else throws.
			address.provinceId = item.getInt("ProvinceId");
			address.cityId = item.getInt("CityId");
			address.regionId = item.getInt("RegionId");
			address.selected = item.getBoolean("AddressDefault");
			// optBoolean makes IsSpecial optional, defaulting to false.
			address.IsSpecial = item.optBoolean("IsSpecial");
			list.add(address);
		}
		return list;
	}
}
