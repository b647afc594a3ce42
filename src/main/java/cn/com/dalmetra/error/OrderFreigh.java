/*
 * One product line (id, price, count) sent to compute a shipping cost.
 */
package cn.com.dalmetra.error;

/**
 * 计算运费用的商品
 */
public class OrderFreigh {

	public int productId;
	public double price;
	public int count;
}
