/*
 * Gson holder for one province, with the same CityId/CityName shape as the city type.
 */
package cn.com.dalmetra.entity;

/**
 * 省 (Gson, CityList)
 */
public class AddressProvince {

	public String CityId;
	public String CityName;

	public String getCityId() {
		return CityId;
	}

	public String getCityName() {
		return CityName;
	}
}
