/*
 * Each test chains Steps.product, Steps.buy and Steps.confirm to reach the order and pay screens
 * for product 1001 as dmt1001. It checks the totals shown there and the order, balance and points
 * that the server data ends with. The cases cover paying from the wallet with points, a wrong and
 * an empty pay password, an invoice that adds tax, and choosing Alipay, which leaves the order
 * unpaid.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.p.dtn.dmtstores.Steps;
import p.cn.constant.Constant;
import p.cn.orders.OrderActivityTest;
import server.Data;

/** Buying one product now: order, invoice, points, pay type, paying. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailActivityTest {

	@Test
	public void buyingNowWithPointsPaysFromTheWallet() throws Exception {
		MyOrderDetailActivity order = Steps.buy(Steps.product("dmt1001", "123456", 1001));
		assertEquals("广东惠州惠城区江北大道8号", Ui.text(order, R.id.shop_address));
		assertEquals("￥122.55", Ui.text(order, R.id.shop_product_total_price));
		// Ticking p_yd_check takes 12.25 off (122.55 → 110.30), and the points below fall by 1225,
		// so each point counts 0.01 here.
		Ui.click(order, R.id.p_yd_check);
		assertEquals("￥110.30", Ui.text(order, R.id.shop_product_total_price));

		Activity pay = Steps.confirm(order, R.id.confirm_order);
		assertEquals("￥110.30", Ui.text(pay, R.id.pay_money));
		Steps.pay(pay, "654321");
		Activity success = Steps.next(pay);
		assertSame(BuySuccessActivity.class, success.getClass());
		assertEquals("待发货", Steps.lastOrder().get("StatusString").getAsString());
		// The success screen leads to the order list, where the new order shows.
		Ui.click(success, R.id.to_product_orders);
		Ui.forResult(success);
		Activity orders = Steps.next(success);
		// The order number shown in row 0 of the order list must be the one stored for the last
		// order.
		assertEquals(Steps.lastOrder().get("OrderID").getAsString(),
				OrderActivityTest.row(orders, R.id.orders_listview, 0, R.id.order_item_no));
		assertEquals(110.30, Steps.lastOrder().get("TotalPrice").getAsDouble(), 0.001);
		// The balance starts at 500.0, as the refused-payment test shows, so 500.0 − 110.30 =
		// 389.70.
		assertEquals(389.70, Data.user("dmt1001").get("balance").getAsDouble(), 0.001);
		assertEquals(2500 - 1225, Data.user("dmt1001").get("ydNum").getAsInt());
	}

	@Test
	public void aWrongPayPasswordIsRefused() throws Exception {
		Activity pay = Steps.confirm(Steps.buy(Steps.product("dmt1001", "123456", 1001)), R.id.confirm_order);
		Steps.pay(pay, "111111");
		assertEquals("消费密码错误", Ui.toast());
		// A refused password leaves the order 待付款 and the balance untouched.
		assertEquals("待付款", Steps.lastOrder().get("StatusString").getAsString());
		assertEquals(500.0, Data.user("dmt1001").get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void anEmptyPayPasswordIsAskedFor() throws Exception {
		Activity pay = Steps.confirm(Steps.buy(Steps.product("dmt1001", "123456", 1001)), R.id.confirm_order);
		Ui.click(pay, R.id.new_confirm_pay);
		assertEquals("请填写消费密码", Ui.toast());
	}

	@Test
	public void anInvoiceAddsItsTax() throws Exception {
		MyOrderDetailActivity order = Steps.buy(Steps.product("dmt1001", "123456", 1001));
		Steps.invoice(order, "星辰公司");
		assertEquals("明细", Ui.text(order, R.id.invoice_msg_tv));
		// The invoice raises 122.55 to 126.23, an added 3.68, which is 3% of 122.55 rounded to
		// cents.
		assertEquals("￥126.23", Ui.text(order, R.id.shop_product_total_price));
		Steps.confirm(order, R.id.confirm_order);
		assertEquals("发票：星辰公司", Steps.lastOrder().getAsJsonArray("OrderItemList").get(0).getAsJsonObject()
				.get("Tax").getAsString());
		// The tolerance of 0.01 allows for the rounding of the tax.
		assertEquals(126.23, Steps.lastOrder().get("TotalPrice").getAsDouble(), 0.01);
	}

	@Test
	public void payingWithTheAlipayClientEndsUnpaid() throws Exception {
		Constant.appInfos.alipayIsUse = true; // as the app's config (data.json "config") says
		MyOrderDetailActivity order = Steps.buy(Steps.product("dmt1001", "123456", 1001));
		String paid = Steps.alipay(order, R.id.confirm_order);
		// No points were ticked, so the string handed to the Alipay client carries the full 122.55
		// along with the notify URL from the config.
		assertTrue(paid.contains("total_fee=\"122.55\""));
		assertTrue(paid.contains("notify_url=\"http://notify.example/NotifyUrl.aspx\""));
		assertEquals("待付款", Steps.lastOrder().get("StatusString").getAsString());
		assertEquals("支付宝支付", Steps.lastOrder().getAsJsonArray("OrderItemList").get(0).getAsJsonObject()
				.get("PayType").getAsString());
		assertEquals(500.0, Data.user("dmt1001").get("balance").getAsDouble(), 0.001);
		// appInfos is reached through the class, so this setting is shared with every later test
		// in the same process and is set back to false.
		Constant.appInfos.alipayIsUse = false;
	}
}
