/*
 * Maps each sort order to the string sent to the server; DEPENDENCY sends "default".
 */
package cn.com.n2013.classification;

/**
 * 搜索结果的排列方式, TYPE 是发给服务器的 orderItem
 */
public enum ResultType {
	DEPENDENCY("default"),	// 默认
	SALES("sales"),
	SALESDESC("salesdesc"),
	PRICE("price"),
	PRICEDESC("pricedesc");

	public final String TYPE;

	private ResultType(String type) {
		TYPE = type;
	}
}
