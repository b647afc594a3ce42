/*
 * Tops up a phone by 100 yuan for a logged-in dmt1001, through the confirm dialog and then the
 * pay-password dialog. With the right password the screen finishes, 100 comes off the 500 balance,
 * and the order appears in that month's phone orders. A wrong password is refused and the balance
 * stays unchanged.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import server.Data;

@RunWith(RobolectricTestRunner.class)
public class MobileAddMoneyActivityTest {

	/** From the phone top-up tile (id 2): 100 yuan for 13800000009, confirmed, paid with that password. */
	private static MobileAddMoneyActivity topUp(Activity home, String password) throws Exception {
		Ui.login("dmt1001", "123456");
		MobileAddMoneyActivity topUp = Ui.open(new Intent(home, MobileAddMoneyActivity.class));
		Ui.type(topUp, R.id.mobile_add_money_input, "13800000009");
		Ui.click(topUp, R.id.money_100);
		Ui.click(topUp, R.id.mobile_add_money_next);
		// The confirm dialog does not appear at once after the next button, so the helper waits
		// for it.
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("中国移动", text(confirm, R.id.mobile_add_money_confirm_mobile_address));
		assertEquals("100元", text(confirm, R.id.mobile_add_money_confirm_money));
		confirm.findViewById(R.id.mobile_add_money_confirm).performClick();
		// The latest dialog is now the password dialog, opened by the confirm button.
		Dialog pay = ShadowDialog.getLatestDialog();
		((TextView) pay.findViewById(R.id.number_pop_password)).setText(password);
		pay.findViewById(R.id.number_pop_confirm).performClick();
		// The helper returns without waiting, so each caller waits for its own outcome.
		return topUp;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void aPhoneTopUpShowsInTheMonthsPhoneOrders() throws Exception {
		Activity home = Ui.start();
		final MobileAddMoneyActivity topUp = topUp(home, "654321");
		Ui.waitFor(() -> topUp.isFinishing());
		assertEquals("充值成功", Ui.toast());
		// 500 minus the 100 top-up leaves 400.
		assertEquals(400.0, Data.user("dmt1001").get("balance").getAsDouble(), 0);

		// the month's phone orders, as the all-orders screen opens them (request 1133, then "jsonSelect")
		home.startActivityForResult(new Intent(home, NetWorkActivity.class).putExtra("requestCode", 1133), 1133);
		// Ui.forResult yields the NetWorkActivity started for request 1133. Its result intent
		// carries the phone orders as the string extra "phone".
		Activity query = Ui.forResult(home);
		MobileSelect orders = Ui.open(new Intent(home, MobileSelect.class).putExtra("jsonSelect",
				shadowOf(query).getResultIntent().getStringExtra("phone")));
		// One row means this top-up is the only phone order of the month.
		assertEquals(1, ((ListView) orders.findViewById(R.id.list_mobile_select)).getCount());
		assertEquals("13800000009", Ui.text(orders, R.id.phone_detail));
		assertEquals("100.00元", Ui.text(orders, R.id.txt_call_pric));
	}

	@Test
	public void aWrongPayPasswordIsRefused() throws Exception {
		final MobileAddMoneyActivity topUp = topUp(Ui.start(), "000000");
		Ui.waitFor(() -> "支付密码错误".equals(Ui.toast()));
		// A wrong password leaves the balance at 500.
		assertEquals(500.0, Data.user("dmt1001").get("balance").getAsDouble(), 0);
	}
}
