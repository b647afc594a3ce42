package p.cn.entity;

/**
 * 购物车商品
 */
public class ShoppingCartProductInfo {

	private int cartId;
	private int id;
	private String name;
	private String icon;
	private double price;
	private int number;
	private String properties;
	private String ydProperty;

	public int getCartId() {
		return cartId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public double getPrice() {
		return price;
	}

	public int getNumber() {
		return number;
	}

	public String getProperties() {
		return properties;
	}

	public String getYdProperty() {
		return ydProperty;
	}
}
