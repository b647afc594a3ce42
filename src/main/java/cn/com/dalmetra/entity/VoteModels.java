/*
 * One product review: the user, text, date and score.
 */
package cn.com.dalmetra.entity;

/**
 * 商品评价 (Gson)
 */
public class VoteModels {

	public String User;
	public String Content;
	public String VoteDate;
	public float Point;
}
