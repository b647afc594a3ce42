/*
 * Drives the activation-code screen as dmt1001. The shared helper opens the code list, expects two
 * codes and taps the first to reach the account-activation screen. One test activates the account
 * behind a typed phone number, and the other presses activate with no number.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import server.Data;

@RunWith(RobolectricTestRunner.class)
public class DalmetraActiveCodeActivityTest {

	/** As the activation-code tile of the home grid (id 11) opens it, after logging in. */
	private static ActiveAccountActivity openFirstCode(final DalmetraActiveCodeActivity[] codes) throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		// The one-element array hands the code list back to the caller, because the method's
		// return value is already the activation screen.
		codes[0] = Ui.open(new Intent(home, DalmetraActiveCodeActivity.class));
		Ui.later();
		final ListView list = codes[0].getListView();
		Ui.waitFor(() -> list.getAdapter() != null);
		// Two codes before the tap make the one-code count after a successful activation show that
		// the used code left the list.
		assertEquals(2, list.getCount());
		list.performItemClick(null, 0, 0);
		return Ui.next(codes[0]);
	}

	@Test
	public void aCodeActivatesTheAccountOfAPhoneNumber() throws Exception {
		DalmetraActiveCodeActivity[] codes = new DalmetraActiveCodeActivity[1];
		final ActiveAccountActivity active = openFirstCode(codes);
		Ui.type(active, R.id.active_person_num, "13800000002");
		// Typing 13800000002 must fill the name field with 李四 before activating is tried.
		Ui.waitFor(() -> "李四".equals(Ui.text(active, R.id.active_person_name)));
		Ui.click(active, R.id.code_active);
		Ui.returnTo(codes[0], active);
		assertEquals("激活成功", Ui.toast());
		assertEquals(1, codes[0].getListView().getCount());
		// The account marked isActiva is dmt1002, not the logged-in dmt1001, so the code goes to
		// the account behind the typed number.
		assertTrue(Data.user("dmt1002").get("isActiva").getAsBoolean());
	}

	@Test
	public void anEmptyNumberIsToldFirst() throws Exception {
		ActiveAccountActivity active = openFirstCode(new DalmetraActiveCodeActivity[1]);
		Ui.click(active, R.id.code_active);
		assertEquals("激活号码不能为空", Ui.toast());
	}
}
