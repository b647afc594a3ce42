/*
 * Tests the oil-card order list from the settings tab. open logs in, opens the list, runs the main
 * looper past the half-second delay, then waits for either of the two outcomes. dmt1001 has one
 * order with two dispatches, and tapping it opens its details; dmt1002 has none and sees the empty
 * message.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import p.cn.orders.OrderActivityTest;

@RunWith(RobolectricTestRunner.class)
public class OilCardActivityTest {

	/** The list asks for its first page half a second after it opens. */
	static Activity open(String dtn, String password) throws Exception {
		Activity home = Ui.start();
		Ui.login(dtn, password);
		Ui.click(home, R.id.tab_settings);
		Ui.click(home, R.id.my_oil_card_order);
		final Activity oil = Ui.next(home);
		// 600 ms leaves a margin past the 500 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The wait has two ends: a user with orders gets an adapter, and a user with none gets a
		// third child in the list's parent, the empty-message view that the second test reads at
		// index 2.
		Ui.waitFor(() -> ((ViewGroup) oil.findViewById(R.id.oil_card_listview).getParent()).getChildCount() > 2
				|| ((ListView) oil.findViewById(R.id.oil_card_listview)).getAdapter() != null);
		return oil;
	}

	@Test
	public void oilCardOrdersWithTheirDispatches() throws Exception {
		Activity oil = open("dmt1001", "123456");
		ListView list = (ListView) oil.findViewById(R.id.oil_card_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("3005", ((TextView) row.findViewById(R.id.oil_order_no)).getText().toString());
		assertEquals("￥1000.0", ((TextView) row.findViewById(R.id.oil_order_money)).getText().toString());
		// Each order row holds a nested ListView of its dispatches, taken here from a freshly
		// built row.
		ListView sends = (ListView) row.findViewById(R.id.oil_card_order_listView);
		assertEquals(2, sends.getAdapter().getCount());
		// Dispatch 0 is 已发货 and dispatch 1 is 未发货, so the state is shown per dispatch, not once
		// for the whole order.
		assertEquals("已发货", ((TextView) sends.getAdapter().getView(0, null, sends).findViewById(
				R.id._oil_card_state)).getText().toString());
		assertEquals("未发货", ((TextView) sends.getAdapter().getView(1, null, sends).findViewById(
				R.id._oil_card_state)).getText().toString());
		// OrderActivityTest.tapRow taps row 0 and returns the details screen, which must show the
		// same number, 3005.
		Activity details = OrderActivityTest.tapRow(oil, R.id.oil_card_listview, 0);
		assertEquals("3005", Ui.text(details, R.id.new_order_no));
	}

	@Test
	public void noOilCardOrdersSaysSo() throws Exception {
		Activity oil = open("dmt1002", "abcdef");
		ViewGroup parent = (ViewGroup) oil.findViewById(R.id.oil_card_listview).getParent();
		assertEquals("您当前没有订单信息", ((TextView) parent.getChildAt(2)).getText().toString());
	}
}
