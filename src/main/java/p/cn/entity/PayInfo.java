/*
 * Carries one payment request (order id, amount, dtn and pay password) filled through setters;
 * being Serializable, the whole object can be put into an Intent or Bundle.
 */
package p.cn.entity;

import java.io.Serializable;

/**
 * 支付信息
 */
public class PayInfo implements Serializable {

	/**
	 * Fixed version tag, so serialized copies stay readable while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private int orderId;
	private double amount;
	private String dtn;
	private String payPassword;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setDtn(String dtn) {
		this.dtn = dtn;
	}

	public String getPayPassword() {
		return payPassword;
	}

	public void setPayPassword(String payPassword) {
		this.payPassword = payPassword;
	}
}
