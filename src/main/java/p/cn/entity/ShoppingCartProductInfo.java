/*
 * Holds one shopping-cart line, set in full through the constructor; cartId and id are stored as
 * separate values, and everything except the quantity stays fixed afterwards.
 */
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

	public ShoppingCartProductInfo(int cartId, int id, String name, String icon, double price, int number,
			String properties, String ydProperty) {
		this.cartId = cartId;
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.price = price;
		this.number = number;
		this.properties = properties;
		this.ydProperty = ydProperty;
	}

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

	/**
	 * number is the only field with a setter, so changing a line's quantity edits this object in
	 * place rather than building a new one.
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	public String getProperties() {
		return properties;
	}

	public String getYdProperty() {
		return ydProperty;
	}
}
