/*
 * Holds one order category with its id, display name and icon.
 */
package p.cn.orders;

/**
 * 订单分类
 */
public class OrderCategory {

	private int orderCategoryId;
	private String orderCategoryName;
	private int orderCategoryIcon;	// drawable

	/**
	 * There are no setters, so a category is fixed once built.
	 */
	public OrderCategory(int id, String name, int icon) {
		orderCategoryId = id;
		orderCategoryName = name;
		orderCategoryIcon = icon;
	}

	public int getOrderCategoryId() {
		return orderCategoryId;
	}

	public String getOrderCategoryName() {
		return orderCategoryName;
	}

	public int getOrderCategoryIcon() {
		return orderCategoryIcon;
	}
}
