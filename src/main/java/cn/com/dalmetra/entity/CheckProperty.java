/*
 * A product property paired with the single value the user picked for it.
 */
package cn.com.dalmetra.entity;

/**
 * 已选的商品属性
 */
public class CheckProperty {

	public int PropertyID;
	public String PropertyName;
	public PropertyValueColl propertyValueColl;
}
