package cn.com.n2013.classification;

/**
 * 升序, 降序
 */
public enum SortType {
	ASC, DESC
}
