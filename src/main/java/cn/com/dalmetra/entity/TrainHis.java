package cn.com.dalmetra.entity;

import java.io.Serializable;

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
}
