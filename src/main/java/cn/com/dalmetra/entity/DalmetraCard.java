/*
 * One stored-value card: its number, type, status, amounts and the time of each state change.
 */
package cn.com.dalmetra.entity;

/**
 * 储值卡 (Gson)
 */
public class DalmetraCard {

	public String CardId;
	public String CardNo;
	public int CardType;
	public int Status;
	public int Amount;
	public int GiveEp;
	public String BuyTime;
	public String ChargeTime;
	public String ToCvTime;
	public String TransferTime;
}
