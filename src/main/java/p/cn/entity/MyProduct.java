/*
 * Public fields named exactly like the reply's keys, so Gson can fill them by name.
 */
package p.cn.entity;

/**
 * 首页、分类的商品 (Gson)
 */
public class MyProduct {

	public int ProductId;
	public String ProductName;
	public String Picture;
	public double Price;
}
