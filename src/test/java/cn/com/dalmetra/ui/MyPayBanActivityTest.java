/*
 * Tests the earnings screen opened from the settings tab. The open helper logs in, taps the
 * earnings row and returns the started MyPayBanActivity. The first test checks the totals, the
 * five latest days with income, loading earlier days with the more button, and opening an income
 * line's order items. The second shows that paging back from the first of a month continues on the
 * 31st.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;

@RunWith(RobolectricTestRunner.class)
public class MyPayBanActivityTest {

	/** 我的收益 of the user, as the settings tab opens it. */
	static MyPayBanActivity open(String name, String password) throws Exception {
		Activity home = Ui.start();
		Ui.login(name, password);
		Ui.click(home, R.id.tab_settings);
		Ui.click(home, R.id.my_present_ll); // 我的收益
		Ui.forResult(home);
		return Ui.next(home);
	}

	@Test
	public void myEarningsByDayAndTheLineItemsOfOne() throws Exception {
		final MyPayBanActivity earnings = open("dmt1001", "123456");
		// The total and the income fund are shown as plain numbers, without a currency sign.
		assertEquals("1325.5", Ui.text(earnings, R.id.pay_ban_user_total_money));
		assertEquals("125.5", Ui.text(earnings, R.id.pay_ban_income_fund));
		Ui.forResult(earnings);
		final ViewGroup days = (ViewGroup) earnings.findViewById(R.id.order_ban_list);
		assertEquals(5, days.getChildCount()); // the latest five days with income, newest first
		assertEquals("2026-11-27", Ui.text(earnings, R.id.order_ban_time));

		Ui.click(earnings, R.id.lome_more); // the days before them
		// For dmt1001 the more button adds two earlier days: 5 + 2 = 7 rows.
		Ui.waitFor(() -> days.getChildCount() == 7);

		// Each day row holds its own ListView of income lines; the first line of the newest day is
		// tapped.
		ListView incomes = (ListView) days.getChildAt(0).findViewById(R.id.order_ban_item_list);
		incomes.performItemClick(null, 0, 0);
		Ui.forResult(earnings);
		BanOrderDataActivity items = Ui.next(earnings);
		// The items screen must show the order number of the tapped income line, together with its
		// shipping state.
		assertEquals("2026112709", Ui.text(items, R.id.ban_order_no));
		assertEquals("已发货", Ui.text(items, R.id.ban_state));
	}

	@Test
	public void theDaysBeforeTheFirstOfAMonthStartOnThe31st() throws Exception {
		MyPayBanActivity earnings = open("dmt1002", "abcdef");
		Ui.forResult(earnings);
		final ViewGroup days = (ViewGroup) earnings.findViewById(R.id.order_ban_list);
		assertEquals(5, days.getChildCount()); // 2026-11-05 to 2026-11-01
		Ui.click(earnings, R.id.lome_more);
		// dmt1002 has one earlier day with income, so 5 + 1 = 6 rows, and the new row at index 5
		// must be dated the 31st of the previous month.
		Ui.waitFor(() -> days.getChildCount() == 6);
		assertEquals("2026-10-31", ((TextView) days.getChildAt(5).findViewById(R.id.order_ban_time)).getText().toString());
	}
}
