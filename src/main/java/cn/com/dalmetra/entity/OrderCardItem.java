/*
 * One scheduled top-up: amount, planned time, delivery status, delivery type and tracking number.
 */
package cn.com.dalmetra.entity;

/**
 * 油卡分期充值 (Gson)
 */
public class OrderCardItem {

	public double Amount;
	public String PlanTime;
	public int ExpressStatus;
	public String ExpressType;
	public String Expressno;
}
