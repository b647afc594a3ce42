/*
 * One fuel-card order, including its list of scheduled instalment top-ups.
 */
package cn.com.dalmetra.entity;

import java.util.ArrayList;

/**
 * 油卡订单 (Gson)
 */
public class OilCard {

	public int OrderId;
	public String ProductName;
	public String SmallPic;
	public String PayTime;
	public double Amount;
	public String StatusString;
	public ArrayList<OrderCardItem> YKExpressList;
}
