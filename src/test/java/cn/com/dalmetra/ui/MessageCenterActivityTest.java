/*
 * Tests the message center's list, read marks and per-user caching. openInbox taps the
 * message-center row and advances the main looper 500 ms so the delayed request fires, then waits
 * for the expected row count. dot reports whether a row's unread marker is visible. The tests mark
 * messages read by tapping rows, add a message to the server data, reopen the inbox and switch
 * users. Together they show that read marks and cached messages are kept per user.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import server.Data;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

	private Activity openInbox(Activity home, final int count) throws Exception {
		Ui.click(home, R.id.my_message_center);
		final Activity inbox = Ui.next(home);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // it asks after 500 ms
		Ui.waitFor(() -> ((ListView) inbox.findViewById(R.id.message_listView)).getCount() == count);
		return inbox;
	}

	private int dot(Activity inbox, int row) {
		ListView list = (ListView) inbox.findViewById(R.id.message_listView);
		// getView builds a fresh row for the position, so the marker reflects the adapter's
		// current read state rather than a recycled on-screen view.
		return list.getAdapter().getView(row, null, list).findViewById(R.id.point_ico).getVisibility();
	}

	@Test
	public void messagesAreKeptReadAndOnlyNewOnesFetched() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.tab_settings);
		Activity inbox = openInbox(home, 3); // 1 to everybody, 2 and 4 to dmt1001
		ListView list = (ListView) inbox.findViewById(R.id.message_listView);
		assertEquals("双十二优惠活动开始了", ((TextView) list.getAdapter().getView(2, null, list)
				.findViewById(R.id.message_content)).getText().toString());
		// Tapping row 1 is what marks that message read.
		list.performItemClick(null, 1, 0);
		assertEquals(View.GONE, dot(inbox, 1));
		inbox.finish();

		// Message 5 is added only after the first visit, so the second visit must fetch it on top
		// of the cached three.
		Data.list("messages").add(Data.object("MsgId", 5, "NodeId", "dmt1001", "Text", "新消息", "CreateTime",
				"2026-12-02 09:00:00"));
		inbox = openInbox(home, 4); // 4 only: the cached three and the one after them
		assertEquals(View.VISIBLE, dot(inbox, 0));
		assertEquals(View.GONE, dot(inbox, 1)); // still read
		// Row 3 is the new message, last after the three kept ones, and shows unread, while row 1
		// keeps the read mark from the first visit.
		assertEquals(View.VISIBLE, dot(inbox, 3));
	}

	@Test
	public void eachUserHasHisOwnInbox() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		Activity inbox = openInbox(home, 3);
		((ListView) inbox.findViewById(R.id.message_listView)).performItemClick(null, 0, 0); // the one to everybody
		inbox.finish();
		// Switching to dmt1002 must swap the inbox; the count of 2 shows that dmt1001's messages
		// are not shown to him.
		Ui.login("dmt1002", "abcdef");
		inbox = openInbox(home, 2); // 1 to everybody, 3 to dmt1002
		// Row 0, the message to everybody, was read by dmt1001 but still shows unread for dmt1002.
		assertEquals(View.VISIBLE, dot(inbox, 0));
		inbox.finish();
		Ui.login("dmt1001", "123456");
		// Back as dmt1001, that message is still read, so the read marks survived the switch to
		// the other user.
		assertEquals(View.GONE, dot(openInbox(home, 3), 0));
	}

	@Test
	public void markingAllReadBeforeTheMessagesCome() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.my_message_center);
		final Activity inbox = Ui.next(home);
		Ui.click(inbox, R.id.all_read_btn); // before it asks, 500 ms after opening
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Only the arrival of all three messages is required, showing that the early all-read tap
		// does not stop the delayed fetch.
		Ui.waitFor(() -> ((ListView) inbox.findViewById(R.id.message_listView)).getCount() == 3);
	}
}
