/*
 * Public review counts, with a rate string beside each of the three category counts.
 */
package p.cn.entity;

/**
 * 商品评价统计
 */
public class EvaluateNum {

	public int total;
	public int good;
	public String goodRate;
	public int generate;
	public String generateRate;
	public int Bad;
	public String badRate;
}
