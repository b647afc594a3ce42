/*
 * Tests the product-order screens reached from the logged-in "my" tab: orders by month and by
 * category, confirming receipt, parcel tracking and product reviews. The helpers open screens by
 * clicking and then reading Ui.next, and they read row texts by building rows straight from the
 * list adapters. State changes are checked twice: on screen, and in the server Data store.
 * result() and back() hand a finished screen's result to the screen that started it by hand, so
 * that screen refreshes as it would on a device.
 */
package p.cn.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import server.Data;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

	/** The "my" tab's row, logged in as dmt1001. */
	public static Activity myRow(int row) throws Exception {
		// Home is started and logged in before the settings tab is clicked, so the row opens the
		// logged-in user's screen.
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.tab_settings);
		Ui.click(home, row);
		return Ui.next(home);
	}

	/** All orders → product orders: this month's. */
	static Activity productOrders() throws Exception {
		// The product-order list is requested over the network, so forResult has to finish before
		// Ui.next opens it.
		Activity all = myRow(R.id.setting_my_all_orders);
		Ui.click(all, R.id.my_product_order);
		Ui.forResult(all);
		return Ui.next(all);
	}

	/**
	 * Builds the row with adapter.getView and no recycled view, so it works on a list that was
	 * never laid out; the child found must be a TextView, and a Button qualifies.
	 */
	public static String row(Activity a, int list, int position, int id) {
		AbsListView lv = (AbsListView) a.findViewById(list);
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/** Taps a list row whose screen needs a NetWorkActivity round trip first, and opens it. */
	public static Activity tapRow(Activity a, int list, int position) throws Exception {
		AbsListView lv = (AbsListView) a.findViewById(list);
		// Passes the freshly built row as the clicked view and uses the position as the row id
		// too.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		Ui.forResult(a);
		return Ui.next(a);
	}

	/** Hands the result of `started` (finished) to `from`, which started it for a result. */
	public static void result(Activity from, Activity started) throws Exception {
		shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		Ui.idle();
	}

	/** Closes `started` with the back key and hands its result to `from`. */
	static void back(Activity from, Activity started) throws Exception {
		// The back key finishes `started` with whatever result it has set, and result() then
		// delivers that result to `from`.
		started.onBackPressed();
		result(from, started);
	}

	@Test
	public void myOrdersByMonth() throws Exception {
		Activity orders = productOrders();
		ListView list = (ListView) orders.findViewById(R.id.orders_listview);
		assertEquals("商品订单", Ui.text(orders, R.id.order_title));
		// This month holds five orders, with 3005 first; the earlier-months button reloads the
		// same list with two orders.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("3005", row(orders, R.id.orders_listview, 0, R.id.order_item_no));
		Ui.click(orders, R.id.before_mounth_order);
		Ui.forResult(orders);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("星辰手机Lite", row(orders, R.id.orders_listview, 0, R.id.order_item_product_name));
	}

	@Test
	public void myOrdersByCategory() throws Exception {
		Activity categories = myRow(R.id.setting_order_item);
		Activity orders = tapRow(categories, R.id.order_category_1_list, 1);
		assertEquals("待收货订单", Ui.text(orders, R.id.order_title));
		assertEquals(1, ((ListView) orders.findViewById(R.id.orders_listview)).getAdapter().getCount());
		assertEquals("3002", row(orders, R.id.orders_listview, 0, R.id.order_item_no));
	}

	@Test
	public void confirmReceiptMarksTheOrderReceived() throws Exception {
		Activity orders = productOrders();
		// Row 3 of this month's list is order 3002, which is awaiting receipt.
		Activity details = tapRow(orders, R.id.orders_listview, 3); // 3002, 待收货
		assertEquals("待收货", Ui.text(details, R.id.new_order_state));
		Ui.click(details, R.id.confirm_order);
		Ui.forResult(details);
		assertEquals("确认收货成功", Ui.toast());
		assertEquals("交易完成", Ui.text(details, R.id.new_order_state));
		// Redrawing the items does not bring the button back.
		row(details, R.id.new_order_listView, 0, R.id.order_details_product_item_name);
		assertEquals(View.GONE, details.findViewById(R.id.confirm_order).getVisibility());
		assertEquals("交易成功", Data.find("orders", "OrderID", 3002).get("StatusString").getAsString());
		back(orders, details);
		// It moves to the end of the list, with its own products.
		assertEquals("3002", row(orders, R.id.orders_listview, 4, R.id.order_item_no));
		assertEquals("交易成功", row(orders, R.id.orders_listview, 4, R.id.order_item_state));
		assertEquals("休闲圆领T恤", row(orders, R.id.orders_listview, 3, R.id.order_item_product_name));
	}

	@Test
	public void trackAParcel() throws Exception {
		Activity orders = productOrders();
		ListView list = (ListView) orders.findViewById(R.id.orders_listview);
		// The track button of row 3 (3002, sent) is clicked on a freshly built row, with no item
		// click involved.
		list.getAdapter().getView(3, null, list).findViewById(R.id.order_track).performClick();
		Activity track = Ui.next(orders);
		Ui.forResult(track);
		assertEquals("顺丰速运", Ui.text(track, R.id.express_name));
		assertEquals("SF1234567890", Ui.text(track, R.id.express_no));
		assertEquals(3, ((ListView) track.findViewById(R.id.trackListView)).getAdapter().getCount());
		assertEquals("【杭州市】快件已到达西湖区文三路营业点，派送中",
				row(track, R.id.trackListView, 0, R.id.express_text));
	}

	@Test
	public void anOrderNotYetSentHasNoTracking() throws Exception {
		Activity orders = productOrders();
		ListView list = (ListView) orders.findViewById(R.id.orders_listview);
		list.getAdapter().getView(4, null, list).findViewById(R.id.order_track).performClick();
		Activity track = Ui.next(orders);
		Ui.forResult(track);
		// With no tracking data the list gets no adapter, and the message is shown in the third
		// child (index 2) of the list's parent.
		assertEquals(null, ((ListView) track.findViewById(R.id.trackListView)).getAdapter());
		assertEquals("当前没有订单跟踪信息", ((TextView) ((ViewGroup) track.findViewById(
				R.id.trackListView).getParent()).getChildAt(2)).getText().toString());
	}

	/** Order 3003 (交易成功, two products) → the first product's 未评价 → the review screen. */
	static Activity[] rateFirstProduct() throws Exception {
		// Row 2 of this month's list is order 3003.
		Activity details = tapRow(productOrders(), R.id.orders_listview, 2);
		ListView items = (ListView) details.findViewById(R.id.new_order_listView);
		Button rate = (Button) items.getAdapter().getView(0, null, items).findViewById(R.id.my_evaluate_button);
		assertEquals("未评价", rate.getText().toString());
		rate.performClick();
		// The order screen is returned together with the review screen, so tests can hand the
		// review's result back to it.
		return new Activity[] { details, Ui.next(details) };
	}

	@Test
	public void rateAReceivedProduct() throws Exception {
		Activity[] screens = rateFirstProduct();
		Activity evaluate = screens[1];
		Ui.click(evaluate, R.id.evaluate_4);
		Ui.type(evaluate, R.id.evaluate_content_edit, "手机很好用，发货也快");
		Ui.click(evaluate, R.id.evaluate_submit_button);
		Ui.forResult(evaluate);
		assertEquals("评价成功", Ui.toast());
		// Handing the result back makes the order screen reload its items, which is what the
		// reordering checked below depends on.
		result(screens[0], evaluate);
		JsonArray votes = Data.list("votes");
		// The newest vote is the last one in the stored list.
		JsonObject vote = votes.get(votes.size() - 1).getAsJsonObject();
		assertEquals(1004, vote.get("ProductId").getAsInt());
		assertEquals(4, vote.get("Point").getAsInt());
		assertEquals("手机很好用，发货也快", vote.get("Content").getAsString());
		assertEquals("张三", vote.get("User").getAsString());
		// The rated product (moved last) now shows 已评价.
		assertEquals("星辰智能手机X", row(screens[0], R.id.new_order_listView, 1,
				R.id.order_details_product_item_name));
		assertEquals("已评价", row(screens[0], R.id.new_order_listView, 1, R.id.my_evaluate_button));
	}

	@Test
	public void aReviewNeedsSixCharacters() throws Exception {
		Activity evaluate = rateFirstProduct()[1];
		// The count is taken before submitting, so the check below shows that the short review
		// added no vote.
		int votes = Data.list("votes").size();
		Ui.click(evaluate, R.id.evaluate_5);
		// Even counting the spaces, this text is shorter than six characters.
		Ui.type(evaluate, R.id.evaluate_content_edit, " 很好 ");
		Ui.click(evaluate, R.id.evaluate_submit_button);
		assertEquals("客官多写几个字吧，写6个吧", Ui.toast());
		assertEquals(votes, Data.list("votes").size());
	}
}
