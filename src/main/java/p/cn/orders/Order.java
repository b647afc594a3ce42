/*
 * Holds one order's summary: id, status and time as text, item count, freight message and total
 * price as a double.
 */
package p.cn.orders;

/**
 * 订单
 */
public class Order {

	private int orderId;
	/**
	 * Status and time are plain text as received; nothing here maps status to a fixed set of
	 * values.
	 */
	private String orderStatus;
	private String orderTime;
	private int orderTotalCount;
	private String freightMsg;
	private double totalPrice;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setOrderTotalCount(int orderTotalCount) {
		this.orderTotalCount = orderTotalCount;
	}

	public String getFreightMsg() {
		return freightMsg;
	}

	public void setFreightMsg(String freightMsg) {
		this.freightMsg = freightMsg;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
}
