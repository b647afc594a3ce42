/*
 * One day's total income together with its breakdown by income type.
 */
package cn.com.dalmetra.entity;

import java.util.ArrayList;

/**
 * 某天的收益
 */
public class AssetsReport {

	public String SelectDate;
	public double CountAmountOfDay;
	public ArrayList<CountIncome> countIncomes;
}
