/*
 * One product line (id, price, count, property id) sent for a calculation.
 */
package cn.com.dalmetra.entity;

/**
 * 计算优点用的商品
 */
public class YDInfos {

	public int productid;
	public double price;
	public int count;
	public String propertyid;
}
