/*
 * One income-bearing order: order number, creation time, income and a status code.
 */
package cn.com.dalmetra.entity;

/**
 * 收益订单 (Gson)
 */
public class IncomeInfoItem {

	public String OrderNo;
	public String Createtime;
	public double Proincome;
	public int Status;
}
