/*
 * Holds one product line inside an order: product id and name, two picture strings, quantity,
 * price, express name and number, tax and payType as text, a vote flag and detailOrderNo, plus
 * fromId and PBD. Every field starts at 0, false or null and is filled by its setter.
 */
package p.cn.orders;

/**
 * 订单里的商品
 */
public class Product {

	private int fromId;
	/**
	 * PBD is upper case in both field and setter (setPBD), unlike pbd in ProductInfo, so anything
	 * matching fields by name meets that exact spelling here.
	 */
	private String PBD;
	private String productName;
	private String smallPic;
	private String productPic;
	private int productId;
	private int buyNumber;
	private double price;
	private String express;
	private String expressNO;
	/**
	 * tax and payType are kept as text, not numbers or enums, so their values are whatever the
	 * sender put there.
	 */
	private String tax;
	private String payType;
	private boolean vote;
	private int detailOrderNo;

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public void setPBD(String PBD) {
		this.PBD = PBD;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public String getProductPic() {
		return productPic;
	}

	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getBuyNumber() {
		return buyNumber;
	}

	public void setBuyNumber(int buyNumber) {
		this.buyNumber = buyNumber;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public String getExpressNO() {
		return expressNO;
	}

	public void setExpressNO(String expressNO) {
		this.expressNO = expressNO;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public boolean isVote() {
		return vote;
	}

	public void setVote(boolean vote) {
		this.vote = vote;
	}

	public int getDetailOrderNo() {
		return detailOrderNo;
	}

	public void setDetailOrderNo(int detailOrderNo) {
		this.detailOrderNo = detailOrderNo;
	}
}
