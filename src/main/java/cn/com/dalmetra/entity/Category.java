/*
 * One mall category as parsed by Gson: its id and name.
 */
package cn.com.dalmetra.entity;

/**
 * 商城分类 (Gson)
 */
public class Category {

	public String CategoryId;
	public String CategoryName;
}
