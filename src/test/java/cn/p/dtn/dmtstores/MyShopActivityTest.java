/*
 * Opens the shop card row of the my tab through OrderActivityTest.myRow and checks the shop's name
 * and type. When WeChat's launcher activity is registered, the shop is shared to moments; when it
 * is not, a toast appears.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import p.cn.orders.OrderActivityTest;

@RunWith(RobolectricTestRunner.class)
public class MyShopActivityTest {

	@Test
	public void myShopCardSharedToWeChatMoments() throws Exception {
		Activity shop = OrderActivityTest.myRow(R.id.my_shop_card);
		assertEquals("张三的小店", Ui.text(shop, R.id.my_shop_shop_name));
		assertEquals("商家", Ui.text(shop, R.id.my_shop_shop_type));
		// WeChat installed (the stand-in SDK logs what it is handed).
		ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		// Registering the activity together with a MAIN/LAUNCHER filter for it makes the package
		// manager report WeChat as present.
		shadowOf(shop.getPackageManager()).addActivityIfNotPresent(weChat);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(shop.getPackageManager()).addIntentFilterForActivity(weChat, launcher);
		Ui.click(shop, R.id.my_shop_invite_friends);
		// Only the last WXAPI log entry is checked, since that is the one this click wrote.
		String sent = ShadowLog.getLogsForTag("WXAPI").get(ShadowLog.getLogsForTag("WXAPI").size() - 1).msg;
		// The one entry must hold both scene=1 and the shop invite link that carries the user's
		// dtn.
		assertTrue(sent, sent.contains("scene=1")
				&& sent.contains("http://shop.example/mobile/InviteShopping.aspx?dtn=dmt1001"));
	}

	@Test
	public void withoutWeChatTheShareSaysSo() throws Exception {
		Activity shop = OrderActivityTest.myRow(R.id.my_shop_card);
		// This test clicks my_shop_invite_friend, a different button from my_shop_invite_friends
		// used above.
		Ui.click(shop, R.id.my_shop_invite_friend);
		assertEquals("您尚未安装微信软件，如需要使用，请安装", Ui.toast());
	}
}
