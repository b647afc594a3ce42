/*
 * Holds one train-station city: numeric id, name, a key used for grouping by letter, and a
 * hot-city flag that starts false until setHotCity runs.
 */
package p.cn.entity;

/**
 * 火车站城市
 */
public class TrainsCity {

	private int cityId;
	private String cityName;
	private String cityKey;	// 拼音首字母
	private boolean hotCity;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityKey() {
		return cityKey;
	}

	public void setCityKey(String cityKey) {
		this.cityKey = cityKey;
	}

	public void setHotCity(boolean hotCity) {
		this.hotCity = hotCity;
	}
}
