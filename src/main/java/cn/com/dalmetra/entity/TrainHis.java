/*
 * One train ticket order. It is Serializable so it can be passed in an intent, which means the
 * nested Pas list must stay Serializable too.
 */
package cn.com.dalmetra.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 火车票订单 (Gson)
 */
public class TrainHis implements Serializable {

	private static final long serialVersionUID = 1L;

	public String OrderId;
	public String TrainCode;
	public String StartCity;
	public String EndCity;
	public String StartTime;
	public String CreateTime;
	public String ContactTel;
	public double Amount;
	public int Status;
	public String SeatName;
	public ArrayList<Pas> Pas;	// 乘车人（订单详情用）
}
