/*
 * Flight search response: a success flag and the list of flights found.
 */
package cn.com.dalmetra.entity;

import java.util.ArrayList;

/**
 * 航班查询结果 (Gson)
 */
public class FlightRes {

	public boolean Result;
	public ArrayList<FlightData> FlightDatas;
}
