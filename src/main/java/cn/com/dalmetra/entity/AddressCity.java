/*
 * Gson holder for one city entry, with getters over its public fields.
 */
package cn.com.dalmetra.entity;

/**
 * 市 (Gson, CityList)
 */
public class AddressCity {

	public String CityId;
	public String CityName;

	public String getCityId() {
		return CityId;
	}

	public String getCityName() {
		return CityName;
	}
}
