/*
 * One train service with its times and per-seat prices. It is Serializable so it can pass between
 * screens, which also requires Site to stay Serializable.
 */
package cn.com.dalmetra.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 车次 (Gson)
 */
public class RailwayTicket implements Serializable {

	private static final long serialVersionUID = 1L;

	public String TrainCode;
	public String StartCity;
	public String EndCity;
	public String StartTime;
	public String EndTime;
	public String CostTime;
	public ArrayList<Site> SeatTicketInfoList;
}
