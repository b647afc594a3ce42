/*
 * Checks the points screen's three totals and the history list it opens, all read from the fake
 * server for dmt1001.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;

@RunWith(RobolectricTestRunner.class)
public class DalmeTraVirtueTest {

	@Test
	public void myPointsAndTheirHistory() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.tab_settings);
		Ui.click(home, R.id.my_coupons);
		final DalmeTraVirtue points = Ui.next(home);
		Ui.later();
		// The totals arrive after a fetch, so the test waits for the points text before checking
		// the beans and history figures.
		Ui.waitFor(() -> "2500".equals(Ui.text(points, R.id.virtue_money)));
		assertEquals("12.5", Ui.text(points, R.id.beans_money));
		assertEquals("2500", Ui.text(points, R.id.history_money));

		Ui.click(points, R.id.to_ydhistory_view);
		final YDHistoryActivity history = Ui.next(points);
		final ListView list = history.getListView();
		Ui.waitFor(() -> list.getCount() == 11); // the header and ten lines, newest first
		assertEquals("2500", Ui.text(history, R.id.yd_total_money));
		// yd_total_money and yd_money are read from the history screen itself, not from a row of
		// its list.
		assertEquals("+250", Ui.text(history, R.id.yd_money));
	}
}
