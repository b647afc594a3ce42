/*
 * Tests sending cash coins from the logged-in account to another one. open() returns once the CV
 * screen and then the top-up screen show the balance of 500.00. account() types the receiving
 * phone so the screen looks up its owner, and pay() submits the amount and pay password. Balances
 * are read back from server.Data. The history screen shows records by month, and a record added to
 * cvRecords for the previous month appears after the previous-month button.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.com.dalmetra.ui.CvActivity;
import server.Data;

@RunWith(RobolectricTestRunner.class)
public class AgentTopupCvTest {

	/** The CV tile of the home grid (id 0) after login, then its top-up-for-another-account button. */
	private static AgentTopupCv open() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		final CvActivity cv = Ui.open(new Intent(home, CvActivity.class));
		// Both the balance and the needed amount must be loaded before the top-up button is used.
		Ui.waitFor(() -> "500.00".equals(Ui.text(cv, R.id.cv_user_money)) && "150".equals(Ui.text(cv,
				R.id.cv_user_need_money)));
		Ui.click(cv, R.id.agent_topup_cv);
		final AgentTopupCv topUp = Ui.next(cv);
		Ui.waitFor(() -> "500.00".equals(Ui.text(topUp, R.id.cv_blance)));
		return topUp;
	}

	/** Types the account and lets the screen look up its owner. */
	private static void account(AgentTopupCv topUp, String phone) throws Exception {
		Ui.type(topUp, R.id.agent_topup_dtn, phone);
		Ui.forResult(topUp);
	}

	private static void pay(AgentTopupCv topUp, String money, String password) throws Exception {
		Ui.type(topUp, R.id.agent_topup_money, money);
		Ui.type(topUp, R.id.agent_password_edit, password);
		Ui.click(topUp, R.id.agent_topup_cv_affirm);
		Ui.forResult(topUp);
	}

	@Test
	public void cashCoinsGoToAnotherAccountAndShowInTheHistory() throws Exception {
		AgentTopupCv topUp = open();
		account(topUp, "13800000002");
		assertEquals("李四", Ui.text(topUp, R.id.agent_topup_name));
		pay(topUp, "20", "654321");
		assertEquals("充值成功", Ui.toast());
		// Sending 20 moves the payer from 500 to 480 and the receiver from 50 to 70.
		assertEquals(480.0, Data.user("dmt1001").get("balance").getAsDouble(), 0);
		assertEquals(70.0, Data.user("dmt1002").get("balance").getAsDouble(), 0);

		// The top-up screen is opened again from its own intent, so the history button is used on
		// a fresh screen.
		topUp = Ui.open(topUp.getIntent());
		Ui.click(topUp, R.id.agent_topup_cv_history);
		Ui.forResult(topUp);
		AgentTopupCvHistory history = Ui.next(topUp);
		ListView list = (ListView) history.findViewById(R.id.agent_history_listview);
		assertEquals(1, list.getCount());
		// The history masks the receiver's name and shows only its last character.
		assertEquals("*四", Ui.text(history, R.id.agent_cv_name));
		assertEquals("20.0", Ui.text(history, R.id.agent_cv_money));

		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		// The previous month is computed from today as yyyy-MM, so the record lands in the month
		// the previous-month button asks for whatever the run date. Its CreateTime is day 5 of
		// that month.
		String last = new SimpleDateFormat("yyyy-MM").format(month.getTime());
		Data.list("cvRecords").add(Data.object("dtn", "dmt1001", "month", last, "CreateTime", last + "-05 10:00:00",
				"receiverName", "王五", "Amount", 10.0, "Status", true));
		Ui.click(history, R.id.agent_previous_month);
		Ui.forResult(history);
		assertEquals("10.0", Ui.text(history, R.id.agent_cv_money));
	}

	@Test
	public void aWrongPayPasswordIsRefused() throws Exception {
		AgentTopupCv topUp = open();
		account(topUp, "13800000002");
		pay(topUp, "20", "000000");
		assertEquals("支付密码错误", Ui.toast());
		// A refused password leaves the receiver at 50.
		assertEquals(50.0, Data.user("dmt1002").get("balance").getAsDouble(), 0);
	}

	@Test
	public void anAmountOfJustAPointIsRefused() throws Exception {
		AgentTopupCv topUp = open();
		Ui.type(topUp, R.id.agent_topup_dtn, "13800000002");
		Ui.type(topUp, R.id.agent_topup_money, ".");
		Ui.click(topUp, R.id.agent_topup_cv_affirm);
		// The amount check refuses a lone point before any payment is made.
		assertEquals("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u91d1\u989d", Ui.toast());
	}

	@Test
	public void anUnknownAccountGetsNothing() throws Exception {
		AgentTopupCv topUp = open();
		account(topUp, "13800000002");
		// A second, unknown phone typed after a known one must drop the owner looked up before.
		// The payment is then refused for a missing account and nothing moves.
		account(topUp, "13800000009");
		assertEquals("该账号不存在", Ui.toast());
		pay(topUp, "20", "654321");
		assertEquals("充值账户不存在", Ui.toast());
		assertEquals(50.0, Data.user("dmt1002").get("balance").getAsDouble(), 0);
	}
}
