/*
 * Robolectric tests for identity verification. apply walks the form, picks the ID card type, and
 * uploads three pictures. The upload closes both screens and opens the status screen. One test
 * shows that a rejected application can be sent again, and the others check the toasts for a
 * missing card type and a missing picture.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.com.caltalia.Providers;
import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import server.Data;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

	/** Fills the form (ID card) and sends it with three pictures; returns the status screen. */
	private Activity apply(Activity from, String cardNo) throws Exception {
		Activity form = Ui.next(from);
		Ui.type(form, R.id.auth_username, "张三");
		Ui.click(form, R.id.auth_select_user_card_id);
		// Item 0 of the card-type dialog is the ID card, shown later as 身份证.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Ui.type(form, R.id.auth_user_card_no, cardNo);
		Ui.click(form, R.id.auth_user_check);
		Ui.click(form, R.id.auth_submit);
		final Activity upload = Ui.next(form);
		int[] slots = { R.id.auth_uplod_ico_1, R.id.auth_uplod_ico_2, R.id.auth_uplod_ico_3 };
		for (int slot : slots) {
			Ui.click(upload, slot);
			// Each slot is answered with a picture named after its view id, so the three files
			// differ.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 本地上传
			Providers.pickPicture(upload, "auth" + slot + ".png");
		}
		Ui.click(upload, R.id.auth_uplod);
		Ui.waitFor(() -> upload.isFinishing());
		assertTrue(form.isFinishing()); // the form closes with the upload
		return Ui.next(upload);
	}

	@Test
	public void aRejectedVerificationIsSentAgain() throws Exception {
		// The two tests that reach the upload screen mount external storage first; the test that
		// stops at the form does not.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.tab_settings);
		Ui.click(home, R.id.user_auth_ico);
		// The 14-digit number comes back 打回 with a resend button. Sending 18 digits through the
		// same path gives 审核中, hides the button and stores that number.
		Activity status = apply(home, "11010119900307"); // too short for an ID card
		assertEquals("打回", Ui.text(status, R.id.userdatail_status));
		assertEquals("身份证", Ui.text(status, R.id.datail_cardName));
		Ui.click(status, R.id.auth_replace_btn);

		status = apply(status, "110101199003071234");
		assertEquals("审核中", Ui.text(status, R.id.userdatail_status));
		assertEquals(View.GONE, status.findViewById(R.id.auth_replace_btn).getVisibility());
		assertEquals("110101199003071234", Data.find("auths", "UserCode", "dmt1001").get("CardNo").getAsString());
	}

	@Test
	public void theCardTypeMustBeChosen() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.tab_settings);
		Ui.click(home, R.id.user_auth_ico);
		Activity form = Ui.next(home);
		Ui.type(form, R.id.auth_username, "张三");
		Ui.click(form, R.id.auth_submit);
		assertEquals("请选择证件类型", Ui.toast());
		// A missing card type stops the form before it starts any screen.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void eachPictureMustBeChosen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		// The upload screen is opened directly with nothing chosen, so its first check, the
		// selfie, is the one that fails.
		Activity upload = Ui.open(new android.content.Intent(home, AuthUplodIcoActivity.class));
		Ui.click(upload, R.id.auth_uplod);
		assertEquals("请选择自拍照", Ui.toast());
	}
}
