/*
 * One mall shop: its id, name and picture.
 */
package cn.com.dalmetra.entity;

/**
 * 商城 (Gson)
 */
public class Shop {

	public String ShopId;
	public String ShopName;
	public String ShopPic;
}
