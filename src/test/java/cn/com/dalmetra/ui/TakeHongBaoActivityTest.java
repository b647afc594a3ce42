/*
 * Checks the daily red packet across two screens. After login, opening TakeHongBaoActivity shows a
 * statement dialog, and its OK loads the amounts. The first submit goes through the agreement
 * screen, and taking the packet updates both the shown totals and the balance in server.Data. The
 * first screen stays open, so its stale submit button checks that a second take on the same day is
 * refused and leaves the balance unchanged.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import server.Data;

@RunWith(RobolectricTestRunner.class)
public class TakeHongBaoActivityTest {

	@Test
	public void theDailyRedPacketIsTakenOnceADay() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		// the red-packet tile of the home grid (id 3)
		final TakeHongBaoActivity first = Ui.open(new Intent(home, TakeHongBaoActivity.class));
		AlertDialog statement = (AlertDialog) ShadowDialog.getLatestDialog(); // 优点及红包领取声明
		assertTrue(shadowOf(statement).getMessage().toString().startsWith("登录用户每天可领取一次红包"));
		statement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Today's packet is 5.00 out of 50.00 not yet taken. After the take, 45.00 remain and the
		// balance rises by 5 to 505.
		Ui.waitFor(() -> "5.00".equals(Ui.text(first, R.id.txt_Take_Amount)));
		assertEquals("50.00", Ui.text(first, R.id.txt_Not_take_Amount));

		Ui.click(first, R.id.TakeHongBao_submit_btn); // the first time: the agreement
		TakeHongBaoDialogActivity agreement = Ui.next(first);
		Ui.click(agreement, R.id.TakeHongBao_Agreement_Ok_btn);
		Ui.waitFor(() -> agreement.isFinishing());
		final TakeHongBaoActivity taken = Ui.next(agreement);
		assertEquals("领取成功", Ui.toast());
		Ui.waitFor(() -> "5.00".equals(Ui.text(taken, R.id.txt_Total_Take_Amount)));
		assertEquals("45.00", Ui.text(taken, R.id.txt_Not_take_Amount));
		assertEquals(505.0, Data.user("dmt1001").get("balance").getAsDouble(), 0);

		// The button is GONE after the take, yet performClick still runs its handler, which
		// answers with the nothing-left toast.
		assertTrue(taken.findViewById(R.id.TakeHongBao_submit_btn).getVisibility() == View.GONE);
		Ui.click(taken, R.id.TakeHongBao_submit_btn);
		assertEquals("今天没有可领取的红包了.", Ui.toast());
		Ui.click(first, R.id.TakeHongBao_submit_btn); // back on the page opened before taking it
		Ui.waitFor(() -> "今天已经领过红包了".equals(Ui.toast()));
		assertEquals(505.0, Data.user("dmt1001").get("balance").getAsDouble(), 0);
	}
}
