/*
 * One product in a shop listing; the price arrives as text.
 */
package cn.com.dalmetra.entity;

/**
 * 商城的商品 (Gson)
 */
public class ShopProduct {

	public String ProductId;
	public String ProductName;
	public String Price;
	public String Picture;
}
