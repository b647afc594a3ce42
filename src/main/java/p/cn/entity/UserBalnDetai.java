/*
 * Holds one balance-change row: change time, income, expenditure, resulting balance and remark.
 */
package p.cn.entity;

/**
 * 余额明细
 */
public class UserBalnDetai {

	private String changeTime;
	/**
	 * Every amount is a string kept exactly as received; nothing here checks or parses it, so an
	 * empty income or expenditure stays empty.
	 */
	private String income;
	private String expenditure;
	private String balance;
	private String remark;

	public String getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(String changeTime) {
		this.changeTime = changeTime;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getExpenditure() {
		return expenditure;
	}

	public void setExpenditure(String expenditure) {
		this.expenditure = expenditure;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
