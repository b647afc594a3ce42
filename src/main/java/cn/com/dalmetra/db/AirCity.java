/*
 * Field holder for one airport city; CityMgr.query fills each field from the matching aircity
 * column.
 */
package cn.com.dalmetra.db;

/**
 * 机场城市 (Gson)
 */
public class AirCity {

	public String BH;
	public String CSBH;
	public String CityName;
	public String CityThreeCode;
	public String EnName;
	public String HostCountry;
	public String DomesticOrInternational;
	public int InternationalFlight;
	public String ExistAirport;
	public String OperationTime;
	public String GeographicalNames;
	public String GeographicalNamesJc;
	public int isHot;
}
