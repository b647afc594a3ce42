/*
 * Holds one product as screens and services exchange it: id and display texts, a price string
 * beside a double discount price, several boolean flags, a picture list and a nested property
 * list. It is Serializable, and every field, the ArrayList members included, has a serializable
 * type, so the whole product can travel between screens. Fields stay null, 0 or false until a
 * setter runs.
 */
package p.cn.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品
 */
public class ProductInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String icon;
	/**
	 * price is kept as a String while saveOffPrice is a double, so comparing the two needs a parse
	 * first.
	 */
	private String price;
	private int point;
	private int count;
	private String pbd;
	private String remark;
	private String sub_title;
	private String url;
	private double saveOffPrice;
	private boolean saveOff;
	private boolean onSale;
	private boolean shelves;
	/**
	 * The getter for this flag is spelled isContstantProduct, so callers reading it must use that
	 * name.
	 */
	private boolean constantProduct;	// 是否已关注
	private int propertyItem;
	private ArrayList<String> pictures;
	/**
	 * Both lists are stored as given, not copied, so later changes the caller makes to them show
	 * up in this product.
	 */
	private ArrayList<ArrayList<String>> properties;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getCount() {
		return count;
	}

	public String getPbd() {
		return pbd;
	}

	public void setPbd(String pbd) {
		this.pbd = pbd;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSub_title() {
		return sub_title;
	}

	public void setSub_title(String sub_title) {
		this.sub_title = sub_title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getSaveOffPrice() {
		return saveOffPrice;
	}

	public void setSaveOffPrice(double saveOffPrice) {
		this.saveOffPrice = saveOffPrice;
	}

	public void setSaveOff(boolean saveOff) {
		this.saveOff = saveOff;
	}

	public boolean isOnSale() {
		return onSale;
	}

	public void setOnSale(boolean onSale) {
		this.onSale = onSale;
	}

	public boolean isShelves() {
		return shelves;
	}

	public void setShelves(boolean shelves) {
		this.shelves = shelves;
	}

	public boolean isContstantProduct() {
		return constantProduct;
	}

	public void setConstantProduct(boolean constantProduct) {
		this.constantProduct = constantProduct;
	}

	public void setPropertyItem(int propertyItem) {
		this.propertyItem = propertyItem;
	}

	/**
	 * Returns the stored list itself, so adding to or clearing it changes this product.
	 */
	public ArrayList<String> getPictures() {
		return pictures;
	}

	public void setPictures(ArrayList<String> pictures) {
		this.pictures = pictures;
	}

	public void setProperties(ArrayList<ArrayList<String>> properties) {
		this.properties = properties;
	}
}
