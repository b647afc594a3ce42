/*
 * Runs the train-ticket screens under Robolectric against the local server data. search() drives
 * the booking screen's destination picker and opens the query screen for today. book() carries on
 * from the query to the order screen, adds a second passenger and a contact phone, and opens the
 * pay screen. The tests build on these helpers: date stepping and empty days, paying from the
 * balance and then finding the order, a refused pay password, a missing phone, and earlier months'
 * orders. Each test starts a fresh home screen, and book() logs in only after search() has reached
 * the query screen.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.com.dalmetra.ui.TrainOrderDateActivity;
import cn.com.dalmetra.ui.TrainPayInfoActivity;
import cn.com.dalmetra.ui.TrainQueryActivity;
import p.cn.constant.Constant;
import server.Data;

/**
 * Train tickets. The home grid's train tile (HomeFragment) starts TrainsBookingActivity without
 * extras; the tests start it by that intent. "My train orders" is AllOrderActivity's railway row:
 * started here by its intent, as that row does.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainsBookingActivityTest {

	/**
	 * Shifts today by that many days and formats it as the query screen shows dates, with no
	 * leading zeros: day five of month three formats as ...-3-5. Calendar.add carries across month
	 * and year ends, so day(-1) on the first of a month is the last day of the month before.
	 */
	static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-M-d").format(c.getTime());
	}

	/**
	 * The shadow's performItemClick runs the list's item-click listener for that position without
	 * a laid-out row view, and the idle lets any screen the click starts be queued.
	 */
	static void tap(Activity activity, int listId, int position) throws Exception {
		ListView list = (ListView) activity.findViewById(listId);
		shadowOf(list).performItemClick(position);
		Ui.idle();
	}

	/** Searches the trains from 北京 to the station picked from the list, for today. */
	static TrainQueryActivity search(String to) throws Exception {
		Activity home = Ui.start();
		ActivityUtil.checkedPas.clear(); // a new process starts with no passengers chosen
		Activity booking = Ui.open(new Intent(home, TrainsBookingActivity.class));
		Ui.click(booking, R.id.linear_destination);
		// The picker's intent is peeked before Ui.next takes it, because receiveResult below has
		// to be given that same request intent.
		Intent asked = shadowOf(booking).peekNextStartedActivityForResult().intent;
		Activity stations = Ui.next(booking);
		ListView list = (ListView) stations.findViewById(R.id.station_list);
		// Seven rows is the full station list; the loop below reads the first seven entries of
		// Constant.trainsCitys as these rows in the same order.
		Ui.waitFor(() -> list.getAdapter().getCount() == 7);
		// Taps each row whose city name equals `to`; if no name matches, nothing is tapped.
		for (int i = 0; i < 7; i++) {
			if (to.equals(Constant.trainsCitys.get(i).getCityName())) {
				tap(stations, R.id.station_list, i);
			}
		}
		// Hands the picker's result code and data back to the booking screen by hand, as the
		// system would once the picker finishes.
		shadowOf(booking).receiveResult(asked, shadowOf(stations).getResultCode(), shadowOf(stations).getResultIntent());
		Ui.click(booking, R.id.btn_train_select);
		// The search round trip has to finish before Ui.next can open the query screen.
		Ui.forResult(booking);
		return Ui.next(booking);
	}

	/** Chooses the T109 to 上海, adds 王芳 to 张三, types the phone and submits: the pay screen. */
	static TrainPayInfoActivity book(String phone) throws Exception {
		TrainQueryActivity query = search("上海");
		Ui.login("dmt1001", "123456");
		// Row 2 of the 上海 results is the train that every booking test uses.
		tap(query, R.id.train_ticket_list, 2);
		Ui.forResult(query);
		Intent intent = shadowOf(query).getNextStartedActivity();
		// Built through its own controller rather than Ui.next, so that the test can pause and
		// resume it after the passenger picker closes.
		ActivityController<TrainOrderDateActivity> controller = Robolectric.buildActivity(TrainOrderDateActivity.class,
				intent).setup();
		TrainOrderDateActivity order = controller.get();
		// Before anything is typed, the contact field already holds the logged-in user's phone.
		assertEquals("13800000001", Ui.text(order, R.id.train_order_person_number));
		Ui.click(order, R.id.to_add_persons);
		Activity select = Ui.next(order);
		// Row 1 adds a second passenger next to the one already chosen, which gives the "2 chosen"
		// count.
		tap(select, R.id.select_person_listview, 1);
		assertEquals("已选 2 人", Ui.text(select, R.id.trian_person_num));
		Ui.click(select, R.id.select_person_no_btn);
		// Pausing and resuming replays a return to the screen, so it re-reads the passenger
		// selection and recomputes the total for two passengers.
		controller.pause().resume();
		assertEquals("355.0", Ui.text(order, R.id.train_order_total_price));
		Ui.type(order, R.id.train_order_person_number, phone);
		Ui.click(order, R.id.train_order_confrim);
		// With an empty phone the confirm click shows the toast that anOrderNeedsAContactPhone
		// checks, and no pay screen is opened; book() returns null.
		if (phone.isEmpty()) {
			return null;
		}
		Ui.forResult(order);
		return Ui.next(order);
	}

	/**
	 * The search to 广州 finds one train today. Next moves to tomorrow; back twice from there lands
	 * on yesterday, where no train is found and the list is emptied.
	 */
	@Test
	public void trainsBetweenTwoStationsOnADayAndTheDaysAround() throws Exception {
		TrainQueryActivity query = search("广州");
		assertEquals("北京-广州", Ui.text(query, R.id.train_ticket_to_back));
		assertEquals("1条", Ui.text(query, R.id.train_ticket_num));
		assertEquals(day(0), Ui.text(query, R.id.train_ticket_select_time));
		Ui.click(query, R.id.train_ticket_next_to);
		assertEquals(day(1), Ui.text(query, R.id.train_ticket_select_time));
		Ui.forResult(query);
		Ui.click(query, R.id.train_ticket_next_back);
		Ui.click(query, R.id.train_ticket_next_back);
		assertEquals(day(-1), Ui.text(query, R.id.train_ticket_select_time));
		Ui.forResult(query);
		assertEquals("查无此次列车", Ui.toast());
		assertEquals(0, ((ListView) query.findViewById(R.id.train_ticket_list)).getAdapter().getCount());
	}

	@Test
	public void aBookedTrainIsPaidFromTheTravelBalanceAndListedInMyOrders() throws Exception {
		final TrainPayInfoActivity pay = book("13912345678");
		assertEquals("355.0", Ui.text(pay, R.id.pay_train_order_price));
		// The balance arrives by its own request, so the test waits for it instead of reading it
		// at once.
		Ui.waitFor(() -> "800.0".equals(Ui.text(pay, R.id.pay_train_cv_money)));
		Ui.type(pay, R.id.pay_train_password, "654321");
		Ui.click(pay, R.id.train_confirm_pay);
		Ui.forResult(pay);
		// The server's balance drops by the order total: 800.0 − 355.0 = 445.0.
		assertEquals(445.0, Data.user("dmt1001").get("svBalance").getAsDouble(), 0);
		Activity success = Ui.next(pay);
		Ui.click(success, R.id.to_train_orders);
		Activity orders = Ui.next(success);
		// Runs 500 ms of the main looper's clock, so delayed posts on the orders screen run before
		// its request is answered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Ui.forResult(orders);
		ListView list = (ListView) orders.findViewById(R.id.train_orders_listview);
		// Footer rows are subtracted so that only real orders are counted.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		tap(orders, R.id.train_orders_listview, 0);
		Activity order = Ui.next(orders);
		assertEquals("已支付", Ui.text(order, R.id.new_train_order_state));
		assertEquals("13912345678", Ui.text(order, R.id.new_train_person_no));
		// One row per passenger on the order: the original one and the one added in book().
		assertEquals(2, ((ListView) order.findViewById(R.id.new_train_orders_listview)).getAdapter().getCount());
	}

	/**
	 * A wrong password is refused with a toast, and the server balance stays at its full 800.0.
	 */
	@Test
	public void aWrongPayPasswordIsRefused() throws Exception {
		TrainPayInfoActivity pay = book("13912345678");
		Ui.type(pay, R.id.pay_train_password, "000000");
		Ui.click(pay, R.id.train_confirm_pay);
		Ui.forResult(pay);
		assertEquals("支付密码错误", Ui.toast());
		assertEquals(800.0, Data.user("dmt1001").get("svBalance").getAsDouble(), 0);
	}

	@Test
	public void anOrderNeedsAContactPhone() throws Exception {
		book("");
		assertEquals("请选择联系方式", Ui.toast());
	}

	/**
	 * This month has no train orders, so the empty view is shown. The earlier-months button loads
	 * an older order, which is completed and therefore shows no pay button.
	 */
	@Test
	public void earlierMonthsOrdersOpenOneByOne() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		Activity orders = Ui.open(new Intent(home, cn.com.dalmetra.ui.TrainAllOrderActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Ui.forResult(orders);
		assertEquals(View.VISIBLE, orders.findViewById(R.id.train_no_order).getVisibility());
		Ui.click(orders, R.id.before_train_mounth_order);
		Ui.forResult(orders);
		tap(orders, R.id.train_orders_listview, 0);
		Activity order = Ui.next(orders);
		assertEquals("已完成", Ui.text(order, R.id.new_train_order_state));
		assertEquals("G2", Ui.text(order, R.id.new_train_code));
		assertTrue(order.findViewById(R.id.pay_train_orders).getVisibility() == View.GONE);
	}
}
