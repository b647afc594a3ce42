/*
 * Opens the wallet history from the settings tab after login. It checks the first page of ten
 * lines and the amount in the type view of the first row, then checks that reaching the end loads
 * two more lines, twelve in all.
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
public class UserDetailActivityTest {

	@Test
	public void theWalletHistoryLoadsItsNextPageAtTheEnd() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.tab_settings);
		Ui.click(home, R.id.consume_property_dll); // 消费明细
		UserDetailActivity history = Ui.next(home);
		Ui.later();
		Ui.forResult(history);
		final ListView list = history.getListView();
		assertEquals(10, list.getAdapter().getCount() - 1); // ten lines and the footer
		assertEquals("-15.0元", Ui.text(history, R.id.user_order_type));

		Ui.scrollToEnd(list);
		// The footer stays while the second page loads, so subtracting one still counts only
		// lines.
		Ui.waitFor(() -> list.getAdapter().getCount() - 1 == 12);
	}
}
