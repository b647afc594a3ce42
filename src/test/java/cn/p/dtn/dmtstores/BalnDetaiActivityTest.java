/*
 * Drives the wallet screen that a logged-in dmt1001 reaches from the "my" tab. It checks the
 * balance, the frozen sum, the paged history and the income filter. It also checks that a history
 * row of zero amount, added to the server data before login, is shown as 0.00.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import server.Data;

@RunWith(RobolectricTestRunner.class)
public class BalnDetaiActivityTest {

	@Test
	public void myWalletShowsItsBalanceAndHistoryPageByPage() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.tab_settings);
		Ui.click(home, R.id.my_property_LL); // 我的钱包
		Ui.forResult(home);
		BalnDetaiActivity wallet = Ui.next(home);
		assertEquals("500.0元", Ui.text(wallet, R.id.my_balance));
		assertEquals("20.0元", Ui.text(wallet, R.id.my_freeze));
		final ListView list = (ListView) wallet.findViewById(R.id.baln_details_list);
		// Eight rows from the first page plus one footer view make 9.
		assertEquals(8 + 1, list.getCount()); // the first page and the footer
		assertEquals("Q币充值 10001", Ui.text(wallet, R.id.txt_order_name));
		assertEquals("15.00元", Ui.text(wallet, R.id.txt_order_out));

		Ui.scrollToEnd(list);
		// Scrolling to the end loads the next page, so 12 rows in the adapter means four more rows
		// arrived.
		Ui.waitFor(() -> list.getAdapter().getCount() == 12);

		Ui.click(wallet, R.id.btn_read); // income only
		Ui.forResult(wallet);
		// Filtering to income leaves 6 rows.
		assertEquals(6, list.getAdapter().getCount());
	}

	@Test
	public void aLineOfNoMoneyShowsZero() throws Exception {
		Activity home = Ui.start();
		// The row is added before login so that the wallet's first load already holds it.
		// findViewById returns the first match, so this row must come first in the list.
		Data.list("walletHis").add(Data.object("dtn", "dmt1001", "time", "2026-11-30 09:00:00", "amount", 0.0,
				"balance", 500.0, "remark", "订单退款"));
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.tab_settings);
		Ui.click(home, R.id.my_property_LL);
		Ui.forResult(home);
		BalnDetaiActivity wallet = Ui.next(home);
		assertEquals("订单退款", Ui.text(wallet, R.id.txt_order_name));
		assertEquals("0.00元", Ui.text(wallet, R.id.txt_order_out));
	}
}
