/*
 * One account ledger entry: its amount, reason and time.
 */
package cn.com.dalmetra.entity;

/**
 * 账户明细 (Gson)
 */
public class UserDetail {

	public double Amount;
	public String Reson;
	public String CreateTime;
}
