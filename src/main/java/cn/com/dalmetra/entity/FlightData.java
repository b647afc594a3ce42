/*
 * One flight and its cabin list. The booking screen reads extra cabins from the first cabin's
 * moreFlight.
 */
package cn.com.dalmetra.entity;

import java.util.ArrayList;

/**
 * 航班 (Gson)
 */
public class FlightData {

	public String FlightNo;
	public String FileName;
	public String AirwaysName;
	public String FlightModel;
	public String DepartCity;
	public String ArrivalCity;
	public String DepartTime;
	public String ArrivalTime;
	public ArrayList<CabinData> CabinDatas;
	public int haseMore;	// 1 已取到更多舱位
}
