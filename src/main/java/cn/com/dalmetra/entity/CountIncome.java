/*
 * Total income amount for a single income type.
 */
package cn.com.dalmetra.entity;

/**
 * 收益分类 (Gson)
 */
public class CountIncome {

	public String IncomeType;
	public double CountIncomeAmount;
}
