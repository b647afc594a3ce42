/*
 * A product property with every value that can be selected for it.
 */
package cn.com.dalmetra.entity;

import java.util.ArrayList;

/**
 * 商品属性 (Gson)
 */
public class Property {

	public int PropertyID;
	public String PropertyName;
	public ArrayList<PropertyValueColl> PropertyValueColl;
}
