/*
 * Holds one alternative price for a product: a name, a double price and a url string.
 */
package p.cn.product.off.webservice;

/**
 * 商品的其它价格
 */
public class ProductOther {

	private String name;
	private double price;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
