/*
 * Opens the invite-to-open-a-shop screen from a row of the "my" tab and checks it for dmt1001. The
 * checks cover the title, the caption, and the registration link carrying the user's id as r. They
 * also confirm that the same link is encoded in the QR image, read back with ProductCodeTest.qr,
 * and that tapping the link text sends an ACTION_VIEW intent for it.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import p.cn.orders.OrderActivityTest;

@RunWith(RobolectricTestRunner.class)
public class InvitegetShopTest {

	@Test
	public void inviteToOpenAShop() throws Exception {
		final Activity invite = OrderActivityTest.myRow(R.id.my_invite_shop);
		// Both texts are awaited, because the assertions below would otherwise compare against
		// empty fields.
		Ui.waitFor(() -> Ui.text(invite, R.id.shop_er_title).length() > 0
				&& Ui.text(invite, R.id.shop_er_url_text).length() > 0);
		assertEquals("张三的小店", Ui.text(invite, R.id.shop_er_title));
		assertEquals("扫码开店", Ui.text(invite, R.id.shop_er_title_text));
		assertEquals("http://sso.example/mobile/regforapp.aspx?r=dmt1001", Ui.text(invite, R.id.shop_er_url_text));
		assertEquals("http://sso.example/mobile/regforapp.aspx?r=dmt1001",
				ProductCodeTest.qr((ImageView) invite.findViewById(R.id.shop_er_imageview)));
		Ui.click(invite, R.id.shop_er_url_text);
		Intent browser = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://sso.example/mobile/regforapp.aspx?r=dmt1001", browser.getDataString());
	}
}
