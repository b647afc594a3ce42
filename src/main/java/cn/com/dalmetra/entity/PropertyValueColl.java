/*
 * One selectable value of a product property: its id and name.
 */
package cn.com.dalmetra.entity;

/**
 * 商品属性值 (Gson)
 */
public class PropertyValueColl {

	public int PropertyValueID;
	public String PropertyValueName;
}
