/*
 * One product type entry: id, name, child types and picture URL.
 */
package cn.com.dalmetra.entity;

/**
 * 商品分类 (Gson)
 */
public class Product {

	public int TypeId;
	public String TypeName;
	public String ChildType;
	public String Picurl;
}
