/*
 * Covers inviting friends from the invite screen of a logged-in dmt1001. It invites by SMS with a
 * number picked from contacts and refuses a name without a number. It shares the invite link to
 * WeChat chat and moments when WeChat's launcher is registered, and shows a toast when it is not.
 * openInvite logs in before opening the screen, so every test runs with a user.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import cn.com.caltalia.Providers;
import cn.com.caltalia.R;
import cn.com.caltalia.Ui;

/** The home grid's invite tile (HomeFragment, id 5) starts InviteFriendActivity once logged in. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {

	/**
	 * Starts the home, logs in as dmt1001 and opens the invite screen directly, without going
	 * through the home grid tile.
	 */
	private Activity openInvite() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		return Ui.open(new Intent(home, InviteFriendActivity.class));
	}

	@Test
	public void aContactIsInvitedBySms() throws Exception {
		// Each contact array holds a name, a romanized name and a phone number. The first number
		// carries a +86 prefix.
		Providers.contacts(new String[] { "李四", "li si", "+8613800000002" },
				new String[] { "王五", "wang wu", "13900000005" });
		Activity invite = openInvite();
		Ui.click(invite, R.id.invite_friend_sms);
		Activity sms = Ui.next(invite);
		Ui.click(sms, R.id.btn_sms);
		// Peeks at the pick request without consuming it, so it can be matched later with the
		// contacts screen's result.
		Intent pick = shadowOf(sms).peekNextStartedActivityForResult().intent;
		Activity contacts = Ui.next(sms);
		ListView list = (ListView) contacts.findViewById(R.id.listView);
		// Rows are grouped under letter headers, so two contacts give four rows.
		assertEquals(4, list.getCount()); // L, 李四, W, 王五
		// Position 0 is the L header, and tapping it leaves the contacts screen open.
		list.performItemClick(null, 0, 0); // a letter picks nothing
		assertFalse(contacts.isFinishing());
		list.performItemClick(null, 1, 0);
		// The contacts screen's result code and intent are handed back to the SMS screen against
		// the original pick request.
		shadowOf(sms).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		// The +86 of +8613800000002 is stripped, leaving 13800000002.
		assertEquals("13800000002", Ui.text(sms, R.id.sms_phone));
		Ui.click(sms, R.id.btn_inviteing);
		Intent sent = shadowOf(sms).getNextStartedActivity();
		assertEquals("smsto:13800000002", sent.getDataString());
		// The message body ends with the registration link, whose r parameter is the logged-in
		// dtn.
		assertTrue(sent.getStringExtra("sms_body").endsWith("reg.aspx?r=dmt1001"));
	}

	@Test
	public void aNameWithoutANumberIsNotSent() throws Exception {
		Activity invite = openInvite();
		Ui.click(invite, R.id.invite_friend_sms);
		Activity sms = Ui.next(invite);
		Ui.type(sms, R.id.sms_name, "李四");
		Ui.click(sms, R.id.btn_inviteing);
		assertEquals("请输入联系人和手机", Ui.toast());
		assertNull(shadowOf(sms).getNextStartedActivity());
	}

	@Test
	public void theInviteLinkGoesToWeChat() throws Exception {
		Activity invite = openInvite();
		ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(invite.getPackageManager()).addActivityIfNotPresent(weChat);
		shadowOf(invite.getPackageManager()).addIntentFilterForActivity(weChat, launcher);
		Ui.click(invite, R.id.invite_friend);
		Ui.click(invite, R.id.invite_friends);
		// All WXAPI log lines are joined so that one regex can check their order.
		String log = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
			log += item.msg + "\n";
		}
		// (?s) lets .* cross line breaks. The pattern needs a scene=0 share before a scene=1
		// share, each carrying dtn=dmt1001, one for each of the two clicks above.
		assertTrue(log, log.matches("(?s).*scene=0 .*dtn=dmt1001.*scene=1 .*dtn=dmt1001.*"));
	}

	@Test
	public void withoutWeChatNothingIsShared() throws Exception {
		Activity invite = openInvite();
		Ui.click(invite, R.id.invite_friend);
		// With no launcher registered, the screen shows this toast instead of sharing.
		assertEquals("您尚未安装微信软件，如需要使用，请安装", Ui.toast());
	}
}
