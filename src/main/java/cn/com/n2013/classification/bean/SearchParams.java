package cn.com.n2013.classification.bean;

import java.util.ArrayList;

/**
 * 筛选条件 (Gson)
 */
public class SearchParams {

	public String paramname;
	public ArrayList<SearchParamsValue> paramvalues;
	public int currentCheckVid;	// 当前选中的值
	public String currentCheckTypeName;
}
