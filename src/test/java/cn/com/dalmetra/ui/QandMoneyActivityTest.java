/*
 * Tests buying QQ coins. buy logs in as dmt1001, opens QandMoneyActivity, picks spinner item 2 and
 * enters QQ number 10001. It then confirms, types the given consume password into the latest
 * dialog and checks the toast. The tests check the balance afterwards: 500 − 30 = 470 when paid,
 * 500 unchanged when refused.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import server.Data;

@RunWith(RobolectricTestRunner.class)
public class QandMoneyActivityTest {

	/** Buys 30 QQ coins for QQ 10001 with that consume password, from the QQ-coin tile (id 7). */
	private static void buy(String password, String answer) throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		QandMoneyActivity qq = Ui.open(new Intent(home, QandMoneyActivity.class));
		Spinner spinner = (Spinner) qq.findViewById(R.id.qq_money_select);
		// picking 30元: the spinner hands its listener the view of the chosen item
		spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getAdapter().getView(2, null, spinner), 2, 2);
		Ui.type(qq, R.id.qq_numble, "10001");
		Ui.click(qq, R.id.qq_money_confrim);
		// The password dialog is taken as the latest dialog ShadowDialog saw, the one the confirm
		// tap opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.number_pop_password)).setText(password);
		dialog.findViewById(R.id.number_pop_confirm).performClick();
		Ui.forResult(qq);
		assertEquals(answer, Ui.toast());
	}

	@Test
	public void qqCoinsArePaidFromTheBalance() throws Exception {
		buy("654321", "30个Q币已充入QQ 10001");
		// A delta of 0 demands exactly 470.0.
		assertEquals(470.0, Data.user("dmt1001").get("balance").getAsDouble(), 0);
	}

	@Test
	public void aWrongConsumePasswordIsRefused() throws Exception {
		buy("000000", "消费密码错误");
		assertEquals(500.0, Data.user("dmt1001").get("balance").getAsDouble(), 0);
	}
}
