/*
 * Plain Gson holder. Price stays a String, so callers have to parse it.
 */
package cn.com.n2013.classification.bean;

/**
 * 搜索结果的商品 (Gson)
 */
public class ResultProduct {

	public String ProductId;
	public String ProductName;
	public String SmallPicture;
	public String Price;
}
