/*
 * Supplies the fixed category list shown under my orders.
 */
package p.cn.orders;

import cn.com.caltalia.R;

import java.util.ArrayList;

/**
 * 我的订单里的分类, id 是请求订单时的 orderType
 */
public class OrdersConstant {

	/**
	 * Builds a new list on every call, ids 1, 2 and 3 in that order, so a caller that edits its
	 * copy affects no other caller.
	 */
	public static ArrayList<OrderCategory> getOrderCategorys() {
		ArrayList<OrderCategory> categorys = new ArrayList<OrderCategory>();
		categorys.add(new OrderCategory(1, "待发货订单", R.drawable.house_order));
		categorys.add(new OrderCategory(2, "待收货订单", R.drawable.express_ico));
		categorys.add(new OrderCategory(3, "已成功订单", R.drawable.icon_complete));
		return categorys;
	}
}
