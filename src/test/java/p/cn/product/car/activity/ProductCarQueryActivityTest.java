/*
 * Tests the card lookup that a scan on the home screen starts. scan() starts the scanner for
 * result code 23, as the home scan button does, types the number into the scanner, returns it and
 * hands the result back to home by hand. Home then runs the lookup: a known card opens the card
 * screen with its amount and product, and an unknown one only shows a toast.
 */
package p.cn.product.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;

@RunWith(RobolectricTestRunner.class)
public class ProductCarQueryActivityTest {

	/** Scans a card number on the home tab, as its scan button (HomeFragment) asks for it, and looks it up. */
	private static Activity scan(String cardNo) throws Exception {
		Activity home = Ui.start();
		// requestCode 23 is passed both as the extra and as the request code.
		home.startActivityForResult(new Intent(home, CaptureActivity.class).putExtra("requestCode", 23), 23);
		// Peeked before Ui.next takes the start, since receiveResult needs this same intent.
		Intent scan = shadowOf(home).peekNextStartedActivityForResult().intent;
		Activity scanner = Ui.next(home);
		Ui.type(scanner, R.id.txtResult, cardNo);
		Ui.click(scanner, R.id.return_scan_result);
		// The scanner's result code and data are passed back exactly as it set them.
		shadowOf(home).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		Ui.forResult(home); // the lookup
		return home;
	}

	@Test
	public void aScannedCardIsLookedUpAndShown() throws Exception {
		// The lookup has started the card screen on home, so Ui.next opens it.
		Activity card = Ui.next(scan("PC20261001"));
		assertEquals("PC20261001", Ui.text(card, R.id.product_car_query_car_id));
		assertEquals("300元", Ui.text(card, R.id.product_car_query_car_amount));
		assertEquals("精品茶叶礼盒", Ui.text(card, R.id.product_car_query_car_product_name));
	}

	@Test
	public void anUnknownCardOpensNothing() throws Exception {
		Activity home = scan("PC00000000");
		assertEquals("没有找到这张卡", Ui.toast());
		// An unknown card starts no screen at all.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
