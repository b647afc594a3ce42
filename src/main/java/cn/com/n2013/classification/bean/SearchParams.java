/*
 * Gson holder for one filter: its name, its values and the current selection.
 */
package cn.com.n2013.classification.bean;

import java.util.ArrayList;

/**
 * 筛选条件 (Gson)
 */
public class SearchParams {

	public String paramname;
	public ArrayList<SearchParamsValue> paramvalues;
	public int currentCheckVid = -1;	// 当前选中的值，-1 为没选
	public String currentCheckTypeName;
}
