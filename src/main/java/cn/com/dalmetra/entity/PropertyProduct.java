/*
 * Product detail response: success flag, basic product info, sale flags, the picture list and the
 * selectable properties.
 */
package cn.com.dalmetra.entity;

import java.util.ArrayList;

/**
 * 商品详情 (Gson)
 */
public class PropertyProduct {

	public boolean Success;
	public int ProductId;
	public String ProductName;
	public String Price;
	public String SmallPic;
	public boolean IsOnSale;
	public boolean IsConstantProduct;
	public ArrayList<PropertyProductUrl> Picture;
	public ArrayList<Property> PropertyList;
}
