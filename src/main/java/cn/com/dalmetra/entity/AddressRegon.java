/*
 * Gson holder for one district, with the same CityId/CityName shape as province and city.
 */
package cn.com.dalmetra.entity;

/**
 * 区县 (Gson, CityList)
 */
public class AddressRegon {

	public String CityId;
	public String CityName;

	public String getCityId() {
		return CityId;
	}

	public String getCityName() {
		return CityName;
	}
}
