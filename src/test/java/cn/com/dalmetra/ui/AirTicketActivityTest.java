/*
 * Robolectric tests for the flight search form, its results list and the booking path from the air
 * tile. They use a fake server whose data the tests read back through Data. Each test builds on
 * the helpers: open gives a fresh form, search submits it and waits for the list, and book logs in
 * and taps the cheapest flight. pickDate and find answer the calendar screen that the form opens
 * for a result. Dates are computed from the current day, so expectations such as "tomorrow at
 * 07:00" are formatted at run time rather than fixed.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.com.dalmetra.entity.FlightData;
import server.Data;

/**
 * Air tickets. The home grid's air tile (HomeFragment) starts AirTicketActivity without extras;
 * the tests start it by that intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AirTicketActivityTest {

	/**
	 * The result keeps the current time of day, so day(1) is this moment tomorrow; only its date
	 * is ever formatted.
	 */
	static Calendar day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	static String format(String pattern, Calendar c) {
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** Taps a day on the calendar screen that the activity opened, and hands its result back. */
	static void pickDate(Activity from, Calendar date) throws Exception {
		// The next started activity is peeked rather than taken, so its request intent is kept;
		// receiveResult later matches on it to find the request code.
		Intent asked = shadowOf(from).peekNextStartedActivityForResult().intent;
		Activity calendar = Ui.next(from);
		CalendarPickerView picker = (CalendarPickerView) calendar.findViewById(R.id.calendar_view);
		// Scrolling and then idling lets the picker lay out the month that holds the date, so its
		// cells exist for the search below.
		picker.scrollToDate(date.getTime());
		Ui.idle();
		CalendarCellView cell = find(picker, format("yyyyMMdd", date));
		assertNotNull(cell);
		cell.performClick();
		// Robolectric does not pass results between activities, so the calendar's result code and
		// intent are handed back to the form by hand.
		shadowOf(from).receiveResult(asked, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
	}

	static CalendarCellView find(View view, String day) throws Exception {
		// Only cells of their own month are compared, because the same date can also appear as a
		// filler cell in the neighbouring month's grid.
		if (view instanceof CalendarCellView && ((CalendarCellView) view).isCurrentMonth()) {
			// getDeclaredMethod with setAccessible reaches the tag's getDate whatever its access,
			// and its Date is formatted as yyyyMMdd to compare with the wanted day.
			Method getDate = view.getTag().getClass().getDeclaredMethod("getDate");
			getDate.setAccessible(true);
			// A cell of another day yields null, so the caller's loop goes on to the next sibling.
			return new SimpleDateFormat("yyyyMMdd").format(getDate.invoke(view.getTag())).equals(day)
					? (CalendarCellView) view : null;
		}
		// The instanceof test sits in the loop condition, so a leaf view that is not a cell skips
		// the loop and ends as null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CalendarCellView found = find(((ViewGroup) view).getChildAt(i), day);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The search form, as the air tile opens it after a fresh start. */
	static Activity open() throws Exception {
		Activity home = Ui.start();
		// A new process: the form finds its city database in this test's data folder again
		Field path = AirTicketActivity.class.getDeclaredField("DATABASE_PATH");
		path.setAccessible(true);
		// A null target sets the static field, so every test starts with no stored path.
		path.set(null, null);
		return Ui.open(new Intent(home, AirTicketActivity.class));
	}

	/** Searches the flights 北京 → 上海 for tomorrow, the form's first date. */
	static AirTicketQueryActivity search() throws Exception {
		Activity form = open();
		Ui.click(form, R.id.air_submit);
		final AirTicketQueryActivity query = Ui.next(form);
		// The main looper is paused in tests; advancing it 500 ms runs the delayed work that
		// starts the query before the adapter is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Ui.waitFor(() -> ((ListView) query.findViewById(R.id.air_listView)).getAdapter() != null);
		return query;
	}

	/**
	 * The position is taken in the list's current order, so after a sort tap the same position can
	 * name another flight.
	 */
	static FlightData flight(Activity query, int position) {
		return (FlightData) ((ListView) query.findViewById(R.id.air_listView)).getAdapter().getItem(position);
	}

	@Test
	public void flightsOfADaySortByTimeOrPriceAndShowMoreCabins() throws Exception {
		AirTicketQueryActivity query = search();
		// Three flights come back, ordered by departure time at first: MU5102 at 07:00 tomorrow
		// leads, and the title shows the lowest fare, 560.
		assertEquals(3, ((ListView) query.findViewById(R.id.air_listView)).getAdapter().getCount());
		assertEquals("MU5102", flight(query, 0).FlightNo);
		assertEquals(format("yyyy-MM-dd", day(1)) + " 07:00", flight(query, 0).DepartTime);
		assertEquals("最低价: ￥ 560", Ui.text(query, R.id.air_query_title));
		// The first price tap puts HO1252 first, and a second tap orders MU5102 then CA1501.
		Ui.click(query, R.id.air_query_price_btn);
		assertEquals("HO1252", flight(query, 0).FlightNo);
		Ui.click(query, R.id.air_query_price_btn);
		assertEquals("MU5102", flight(query, 0).FlightNo);
		assertEquals("CA1501", flight(query, 1).FlightNo);
		// getChildAt needs laid-out rows, so the looper is run first; child 1 is the CA1501 row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		final View row = ((ListView) query.findViewById(R.id.air_listView)).getChildAt(1);
		row.findViewById(R.id.expandable_toggle_button).performClick();
		final ListView cabins = (ListView) row.findViewById(R.id.more_air_listView);
		Ui.waitFor(() -> cabins.getAdapter() != null);
		assertEquals(2, cabins.getAdapter().getCount());
		// The expanded row lists 2 cabins while the flight's nested data holds 4, so the two
		// checks look at different things.
		assertEquals(4, flight(query, 1).CabinDatas.get(0).moreFlight.FlightDatas.get(0).CabinDatas.size());
	}

	@Test
	public void aSortTapWhileTheFlightsLoadLeavesThemListed() throws Exception {
		Activity form = open();
		Ui.click(form, R.id.air_submit);
		final AirTicketQueryActivity query = Ui.next(form);
		// The price tap comes before the looper has run, and so before any flights exist; the list
		// must still come out in the default order with MU5102 first.
		Ui.click(query, R.id.air_query_price_btn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Ui.waitFor(() -> ((ListView) query.findViewById(R.id.air_listView)).getAdapter() != null);
		assertEquals("MU5102", flight(query, 0).FlightNo);
	}

	@Test
	public void aReturnTripKeepsItsDepartureDay() throws Exception {
		Activity form = open();
		// A return trip shows tomorrow as departure and the day after as return; picking a return
		// day five days out must leave the departure day alone.
		Ui.click(form, R.id.come_and_go);
		assertEquals(format("M月d日", day(1)), Ui.text(form, R.id.from_date));
		assertEquals(format("M月d日", day(2)), Ui.text(form, R.id.to_date));
		Ui.click(form, R.id.air_back_date_view);
		pickDate(form, day(5));
		assertEquals(format("M月d日", day(5)), Ui.text(form, R.id.to_date));
		assertEquals(format("M月d日", day(1)), Ui.text(form, R.id.from_date));
		Ui.click(form, R.id.air_submit);
		// The depTime extra uses the unpadded yyyy-M-d form, unlike the list's yyyy-MM-dd.
		assertEquals(format("yyyy-M-d", day(1)), shadowOf(form).getNextStartedActivity().getStringExtra("depTime"));
	}

	@Test
	public void theSwapButtonTurnsTheTripAround() throws Exception {
		Activity form = open();
		Ui.click(form, R.id.air_transform_btn);
		assertEquals("上海", Ui.text(form, R.id.txt_air_departure));
		assertEquals("北京", Ui.text(form, R.id.txt_air_arrive));
	}

	@Test
	public void theDateStripRunsIntoTheNextYear() throws Exception {
		final AirTicketQueryActivity query = search();
		ViewGroup strip = (ViewGroup) query.findViewById(R.id.air_query_calender_view);
		// Worked example: on 15 August, five months ahead is 15 January, and its last day is 31
		// January of the next year, so the strip's last entry crosses the year.
		Calendar last = day(0);
		last.add(Calendar.MONTH, 5);
		last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
		TextView lastDay = (TextView) strip.getChildAt(strip.getChildCount() - 1);
		assertEquals(format("yyyy-M-d", last), lastDay.getText().toString());
		lastDay.performClick();
		// The tap starts a new query, and it counts as done once the loading view is GONE.
		Ui.waitFor(() -> query.findViewById(R.id.air_loading_view).getVisibility() == View.GONE);
		assertEquals(format("yyyy-MM-dd", last) + " 07:00", flight(query, 0).DepartTime);
	}

	/** Logs in, sorts by price and taps the cheapest flight: the booking screen. */
	static Activity book() throws Exception {
		AirTicketQueryActivity query = search();
		// The login comes after the search, before a flight is tapped for booking.
		Ui.login("dmt1001", "123456");
		Ui.click(query, R.id.air_query_price_btn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView list = (ListView) query.findViewById(R.id.air_listView);
		// After the price sort, row 0 is the cheapest flight, HO1252, and its air_flight_to_view
		// opens the booking screen.
		list.getChildAt(0).findViewById(R.id.air_flight_to_view).performClick();
		Activity booking = Ui.next(query);
		Ui.forResult(booking);
		return booking;
	}

	@Test
	public void aFlightIsBookedPaidAndListedInMyFlightOrders() throws Exception {
		final Activity booking = book();
		assertEquals("吉祥HO1252", Ui.text(booking, R.id.air_booking_flight_no));
		ListView persons = (ListView) booking.findViewById(R.id.air_person);
		// Item 0 is the passenger later listed as 张三 on the order.
		shadowOf(persons).performItemClick(0);
		Ui.click(booking, R.id.air_booking_select_insurance);
		// Item 1 of the insurance dialog brings the total to 630.0, which is also the amount shown
		// on the pay form.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("630.0", Ui.text(booking, R.id.air_total_price));
		Ui.type(booking, R.id.air_booking_person_phone, "13912345678");
		Ui.click(booking, R.id.submit_air_order);
		Ui.waitFor(() -> booking.findViewById(R.id.pay_air_order_submit) != null);
		assertEquals("630.0", Ui.text(booking, R.id.pay_air_order_price));
		Ui.type(booking, R.id.pay_air_oder_psw, "654321");
		Ui.click(booking, R.id.pay_air_order_submit);
		Ui.waitFor(() -> booking.isFinishing());
		// The 630.0 payment is checked against the stored-value field svBalance of the paying
		// user.
		assertEquals(170.0, Data.user("dmt1001").get("svBalance").getAsDouble(), 0);
		final Activity orders = Ui.next(booking);
		final ListView list = (ListView) orders.findViewById(R.id.air_order_listview);
		Ui.waitFor(() -> list.getAdapter().getCount() == 1);
		// getView on the adapter builds a row without any layout pass, so its texts can be read at
		// once.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("北京 → 上海", ((TextView) row.findViewById(R.id.air_order_to_from_city)).getText().toString());
		assertEquals("已支付", ((TextView) row.findViewById(R.id.air_order_state)).getText().toString());
		assertEquals("张三", ((TextView) row.findViewById(R.id.air_order_selected_person)).getText().toString());
	}

	@Test
	public void aBookingNeedsAPassenger() throws Exception {
		Activity booking = book();
		Ui.click(booking, R.id.submit_air_order);
		assertEquals("请选择乘客", Ui.toast());
	}

	@Test
	public void aMailedInvoiceGoesToTheChosenAddress() throws Exception {
		final Activity booking = book();
		Ui.click(booking, R.id.air_isneed_invoice);
		Activity invoice = Ui.next(booking);
		Ui.click(invoice, R.id.select_is_need_invoice_view);
		// Item 1 picks the mailed invoice, which the order records as Invoice 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Ui.click(invoice, R.id.select_air_invoice_address_view);
		Ui.forResult(invoice);
		Activity manager = Ui.next(invoice);
		// Address row 1 is chosen, so the order's ConsigneeId must equal that of addresses[1] in
		// the fake data.
		shadowOf((ListView) manager.findViewById(R.id.select_address_listview)).performItemClick(1);
		Ui.returnTo(invoice, manager);
		Ui.click(invoice, R.id.invoice_sure_btn);
		Ui.returnTo(booking, invoice);
		assertEquals("邮寄发票", Ui.text(booking, R.id.is_need_invoice_text));

		shadowOf((ListView) booking.findViewById(R.id.air_person)).performItemClick(0);
		Ui.type(booking, R.id.air_booking_person_phone, "13912345678");
		Ui.click(booking, R.id.submit_air_order);
		Ui.waitFor(() -> booking.findViewById(R.id.pay_air_order_submit) != null);
		JsonObject order = Data.list("airOrders").get(0).getAsJsonObject();
		assertEquals(2, order.get("Invoice").getAsInt());
		assertEquals(Data.list("addresses").get(1).getAsJsonObject().get("ConsigneeId").getAsInt(),
				order.get("ConsigneeId").getAsInt());
	}
}
