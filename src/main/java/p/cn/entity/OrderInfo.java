/*
 * Serializable order line for one product. It holds what to show (name, icon, price, display
 * property), what to submit (count, property string, ids) and the request credentials dtn, key and
 * uniqueStr. Because it is Serializable, an instance can travel as an Intent extra with all its
 * fields, credentials included.
 */
package p.cn.entity;

import java.io.Serializable;

/**
 * 单个商品下单信息
 */
public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int productId;
	private String productName;
	private String productIcon;
	private double productPrice;
	private int count;
	private String property;	// 显示用的属性
	private String properties;	// 提交用的属性
	private String ydProPerty;
	private int orderId;
	/**
	 * personId has a setter but no getter here.
	 */
	private int personId;
	private String dtn;
	/**
	 * key and uniqueStr are stored as given; nothing in this class derives them.
	 */
	private String key;
	private String uniqueStr;

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductIcon() {
		return productIcon;
	}

	public void setProductIcon(String productIcon) {
		this.productIcon = productIcon;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public String getYdProPerty() {
		return ydProPerty;
	}

	public void setYdProPerty(String ydProPerty) {
		this.ydProPerty = ydProPerty;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

	public String getDtn() {
		return dtn;
	}

	public void setDtn(String dtn) {
		this.dtn = dtn;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUniqueStr() {
		return uniqueStr;
	}

	public void setUniqueStr(String uniqueStr) {
		this.uniqueStr = uniqueStr;
	}
}
