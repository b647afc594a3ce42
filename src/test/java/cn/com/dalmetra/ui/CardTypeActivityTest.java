/*
 * Robolectric tests for the card screen, which lists the user's cards by state. A ticked card is
 * recharged into the account or transferred by phone number, and each step needs the pay password.
 * open logs in and waits for the uncharged list, and choose ticks a row and opens the recharge or
 * transfer screen. Results are checked by toast, list size and the fake server's users and cards.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import server.Data;

@RunWith(RobolectricTestRunner.class)
public class CardTypeActivityTest {

	/** As the card tile of the home grid (id 9) opens it, after logging in: the uncharged cards. */
	private static CardTypeActivity open() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		final CardTypeActivity cards = Ui.open(new Intent(home, CardTypeActivity.class));
		Ui.later();
		Ui.waitFor(() -> list(cards).getAdapter() != null);
		return cards;
	}

	private static ListView list(Activity cards) {
		return (ListView) cards.findViewById(R.id.card_listview);
	}

	/** Ticks the card of that row and presses recharge or transfer. */
	private static CardRechargeAndTransfer choose(CardTypeActivity cards, int row, int button) throws Exception {
		// An item click on the row ticks that card. Without a tick, the buttons only show a toast.
		list(cards).performItemClick(null, row, row);
		Ui.click(cards, button);
		return Ui.next(cards);
	}

	@Test
	public void aCardRechargesMyAccountAndMovesToTheChargedCards() throws Exception {
		final CardTypeActivity cards = open();
		assertEquals(3, list(cards).getAdapter().getCount());
		CardRechargeAndTransfer recharge = choose(cards, 0, R.id.card_rechager);
		// The first card is worth 100, so a recharge takes the balance from 500 to 600 and leaves
		// 2 of the 3 uncharged cards.
		assertEquals("100", Ui.text(recharge, R.id.person_card_total_money));
		Ui.type(recharge, R.id.person_password, "654321");
		Ui.click(recharge, R.id.card_submit_btn);
		Ui.returnTo(cards, recharge);
		assertEquals("充值成功", Ui.toast());
		assertEquals(2, list(cards).getAdapter().getCount());
		assertEquals(600.0, Data.user("dmt1001").get("balance").getAsDouble(), 0);

		Ui.click(cards, R.id.card_load_more_view);
		// The popup's button switches the screen to charged cards, titled 已充值, which then holds
		// two.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_ok_recharge)
				.performClick();
		Ui.waitFor(() -> "已充值".equals(Ui.text(cards, R.id.card_type_title)) && list(cards).getCount() == 2);
	}

	@Test
	public void theCvScreenOpensMyCardsOfAState() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		CvActivity cv = Ui.open(new Intent(home, CvActivity.class)); // the CV tile of the home grid (id 0)
		Ui.click(cv, R.id.cv_submit_btn);
		DalmetraPayCardActivity states = Ui.next(cv);
		Ui.click(states, R.id.ok_transfer);
		// The transfer button of the state screen opens the card list already filtered to
		// transferred cards, holding one.
		final CardTypeActivity cards = Ui.next(states);
		Ui.later();
		Ui.waitFor(() -> list(cards).getAdapter() != null);
		assertEquals("已转让", Ui.text(cards, R.id.card_type_title));
		assertEquals(1, list(cards).getCount());
	}

	@Test
	public void aCardIsTransferredToTheUserOfAPhoneNumber() throws Exception {
		final CardTypeActivity cards = open();
		final CardRechargeAndTransfer transfer = choose(cards, 1, R.id.card_transfer);
		// The typed phone number is looked up, and the owner's name 李四 appears before the password
		// is given.
		Ui.type(transfer, R.id.card_other_person_no_edit, "13800000002");
		Ui.waitFor(() -> "李四".equals(Ui.text(transfer, R.id.card_other_person_no)));
		Ui.type(transfer, R.id.person_password, "654321");
		Ui.click(transfer, R.id.card_submit_btn);
		Ui.returnTo(cards, transfer);
		assertEquals("转让成功", Ui.toast());
		// The transferred card, row 1, is stored under the new owner dmt1002 with Status 1.
		JsonObject given = Data.find("cards", "dtn", "dmt1002");
		assertEquals("CV2026110202", given.get("CardNo").getAsString());
		assertEquals(1, given.get("Status").getAsInt());
	}

	@Test
	public void aWrongPayPasswordIsRefused() throws Exception {
		CardTypeActivity cards = open();
		CardRechargeAndTransfer recharge = choose(cards, 0, R.id.card_rechager);
		Ui.type(recharge, R.id.person_password, "000000");
		Ui.click(recharge, R.id.card_submit_btn);
		Ui.waitFor(() -> "支付密码错误".equals(Ui.toast()));
		assertFalse(recharge.isFinishing());
		// A refused password leaves the screen open and the balance at 500.
		assertEquals(500.0, Data.user("dmt1001").get("balance").getAsDouble(), 0);
	}

	@Test
	public void noCardTickedIsToldFirst() throws Exception {
		CardTypeActivity cards = open();
		Ui.click(cards, R.id.card_transfer);
		assertEquals("你没有选中任何充值卡", Ui.toast());
	}
}
