/*
 * Drives the cart tab of a logged-in dmt1001. It covers adding a product, changing and deleting
 * lines, checking out to the order screen and paying by password. It also covers an invoice title
 * with spaces, two lines changed at once, the notify url, the wallet app's answer, deleting in
 * edit mode and refusing an empty checkout. cart waits until the tab's list holds the expected
 * lines, and checkout builds on it. Data is read afterwards to confirm what each action sent.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.com.dalmetra.ui.BuySuccessActivity;
import cn.com.dalmetra.ui.PayLoadingActivity;
import p.cn.constant.Constant;
import server.Data;

/** The cart tab: lines from the server, counts, removing, checking out. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartFragmentTest {

	/** The cart tab of a logged-in user, its lines loaded. */
	private static ListView cart(Activity home, final int lines) throws Exception {
		// Switching to the tab starts the load, and the wait ends when the adapter count equals
		// lines.
		Ui.click(home, R.id.tab_assets_report);
		final ListView list = (ListView) home.findViewById(R.id.shopping_cart_list);
		Ui.waitFor(() -> list.getAdapter().getCount() == lines);
		return list;
	}

	/** The order screen for the one line of a logged-in user's cart. */
	private static Activity checkout() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		// The seeded cart holds one line.
		cart(home, 1);
		Ui.click(home, R.id.shopping_cart_pay_head);
		// Checking out goes through a network step first, which Steps.network completes before the
		// order screen is taken.
		Steps.network(home);
		return Steps.next(home);
	}

	@Test
	public void aProductAddedToTheCartIsCheckedOutAndPaid() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		final ProductNewActivity product = Steps.product(home, 1002);
		Ui.click(product, R.id.product_new_add_shoppings);
		// The cart count on the product screen reaches 3 after the add.
		Ui.waitFor(() -> Ui.text(product, R.id.shopping_cart_product_number_1).equals("3"));
		Ui.click(product, R.id.product_to_shopCart_btn);
		// The cart button closes the product screen, leaving the home with its cart tab.
		assertTrue(product.isFinishing());

		ListView list = cart(home, 2);
		Steps.row(list, 0).findViewById(R.id.shopping_cart_product_delete).performClick();
		Steps.row(list, 1).findViewById(R.id.cart_add).performClick();
		// The pay head counts the units to be paid: 2 after these two clicks, for 112.10 in all.
		Ui.waitFor(() -> Ui.text(home, R.id.shopping_cart_pay_head).equals("结算(2)"));
		assertEquals("合计：￥112.10", Ui.text(home, R.id.shopping_cart_count_price));

		Ui.click(home, R.id.shopping_cart_pay_head);
		Steps.network(home);
		final Activity order = Steps.next(home);
		// The wait on use_yd_check becoming enabled marks the order screen as ready before its
		// totals are read.
		Ui.waitFor(() -> order.findViewById(R.id.use_yd_check).isEnabled());
		assertEquals("共2件", Ui.text(order, R.id.shop_cart_product_number));
		assertEquals("￥112.10", Ui.text(order, R.id.shop_product_cart_total_price));
		Activity pay = Steps.confirm(order, R.id.confirm_cart_order);
		Steps.pay(pay, "654321");
		assertSame(BuySuccessActivity.class, Steps.next(pay).getClass());
		assertEquals("待发货", Steps.lastOrder().get("StatusString").getAsString());
		assertEquals(2, Steps.lastOrder().get("TotalCount").getAsInt());
		// 500 − 112.10 = 387.90, with a 0.001 tolerance for double rounding.
		assertEquals(500 - 112.10, Data.user("dmt1001").get("balance").getAsDouble(), 0.001);
		assertEquals(1, Data.list("cart").size()); // the nuts stay in the cart
	}

	@Test
	public void anInvoiceTitleWithSpacesReachesTheOrder() throws Exception {
		Activity order = checkout();
		Steps.invoice(order, "Star Trade Co");
		Steps.confirm(order, R.id.confirm_cart_order);
		// The title keeps its spaces whole and lands in the Tax field of the order's first item,
		// after the "发票：" prefix.
		assertEquals("发票：Star Trade Co", Steps.lastOrder().getAsJsonArray("OrderItemList").get(0)
				.getAsJsonObject().get("Tax").getAsString());
	}

	@Test
	public void countsOfTwoLinesChangedTogetherBothHold() throws Exception {
		final Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		// A deep copy of the seeded line, so changing the copy's CartId and Count leaves the
		// original untouched.
		JsonObject second = Data.list("cart").get(0).getAsJsonObject().deepCopy();
		second.addProperty("CartId", 2);
		// CartId 2 keeps the two lines apart, and Count 1 starts the copy at one unit.
		second.addProperty("Count", 1);
		Data.list("cart").add(second);
		ListView list = cart(home, 2);
		Steps.row(list, 0).findViewById(R.id.cart_add).performClick();
		Steps.row(list, 1).findViewById(R.id.cart_add).performClick();
		// Five units: the copy goes from 1 to 2, so the first line must go from 2 to 3.
		Ui.waitFor(() -> Ui.text(home, R.id.shopping_cart_pay_head).equals("结算(5)"));
		assertEquals("合计：￥422.75", Ui.text(home, R.id.shopping_cart_count_price));
	}

	@Test
	public void payingTheCartWithTheAlipayClientTellsItWhereToNotify() throws Exception {
		Constant.appInfos.alipayIsUse = true; // as the app's config (data.json "config") says
		// The String that Steps.alipay returns must carry the notify url in quotes.
		assertTrue(Steps.alipay(checkout(), R.id.confirm_cart_order)
				.contains("notify_url=\"http://notify.example/NotifyUrl.aspx\""));
		// Constant.appInfos is static and outlives the test, so the flag is set back.
		Constant.appInfos.alipayIsUse = false;
	}

	/** The wallet app's answer comes back through PayLoadingActivity to the open pay screen. */
	@Test
	public void theWalletAppsAnswerReachesThePayScreen() throws Exception {
		Activity pay = Steps.confirm(checkout(), R.id.confirm_cart_order);
		Ui.open(new Intent(pay, PayLoadingActivity.class)
				.setData(Uri.parse("wallet://pay?result_code=1001&result_msg=余额不足")));
		// A failing code shows result_msg as a toast and leaves the pay screen in place.
		assertEquals("余额不足", Ui.toast());
		Ui.open(new Intent(pay, PayLoadingActivity.class)
				.setData(Uri.parse("wallet://pay?result_code=0000&result_msg=成功")));
		// result_code 0000 leads from the pay screen to BuySuccessActivity.
		assertSame(BuySuccessActivity.class, Steps.next(pay).getClass());
	}

	@Test
	public void checkedLinesAreRemovedInEditMode() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		ListView list = cart(home, 1);
		// In edit mode the pay head deletes the checked lines instead of checking out.
		Ui.click(home, R.id.shopping_cart_edit);
		Ui.click(home, R.id.shopping_cart_pay_head);
		Ui.waitFor(() -> "删除成功".equals(Ui.toast()));
		assertEquals(0, list.getAdapter().getCount());
		// With no lines left the empty view shows, and the server's cart is empty too.
		assertEquals(View.VISIBLE, home.findViewById(R.id.shop_cart_empty_view).getVisibility());
		assertEquals(0, Data.list("cart").size());
	}

	@Test
	public void checkingOutNothingIsRefused() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		cart(home, 1);
		// The one line starts checked, since the other tests check out without ticking it. This
		// click clears it.
		Ui.click(home, R.id.shop_cart_is_comfirm);
		Ui.click(home, R.id.shopping_cart_pay_head);
		assertEquals("请选择要结算的商品", Ui.toast());
	}
}
