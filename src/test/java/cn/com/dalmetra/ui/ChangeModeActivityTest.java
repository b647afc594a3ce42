/*
 * Robolectric tests for the hidden mode switch behind the About screen's title. Test mode needs an
 * account check on the test server; this changes ServerApi's stored mode and its base URL. Going
 * back to normal mode needs no login and shows the login fields again.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.com.dalmetra.utils.ServerApi;

@RunWith(RobolectricTestRunner.class)
public class ChangeModeActivityTest {

	/** From "more", "关于我们", a tap on its title: test mode needs a login on the test server. */
	@Test
	public void switchingToTestModeNeedsTheRightPassword() throws Exception {
		Activity home = Ui.start();
		Ui.click(home, R.id.tab_more);
		Ui.click(home, R.id.about_netW);
		Activity about = Ui.next(home);
		Ui.click(about, R.id.txt_About_App_Title);
		final Activity mode = Ui.next(about);
		assertEquals("正式模式", Ui.text(mode, R.id.txt_Test_Current_Model));

		Ui.type(mode, R.id.txt_Test_User, "dmt1001");
		Ui.type(mode, R.id.txt_Test_Pwd, "000000");
		Ui.click(mode, R.id.btn_Test_Confirm);
		// A wrong password keeps the app in normal mode.
		Ui.waitFor(() -> "密码或者账号有误,请重新输入".equals(Ui.toast()));
		assertFalse(ServerApi.getModel(mode));

		Ui.type(mode, R.id.txt_Test_Pwd, "123456");
		Ui.click(mode, R.id.btn_Test_Confirm);
		Ui.waitFor(() -> mode.isFinishing());
		assertEquals("登录成功", Ui.toast());
		// Once switched, ServerApi.getModel reads true and dmtUrl points at the test service.
		assertTrue(ServerApi.getModel(mode));
		assertEquals("http://apitest.shop.example/AppService.asmx", ServerApi.dmtUrl());
	}

	@Test
	public void switchingBackToNormalModeShowsTheLoginFieldsAgain() throws Exception {
		Activity home = Ui.start();
		// The mode is stored as test before the screen opens, so one confirm with empty fields
		// switches back.
		ServerApi.setModel(home, true);
		Activity mode = Ui.open(new Intent(home, ChangeModeActivity.class));
		Ui.click(mode, R.id.btn_Test_Confirm);
		assertEquals("切换成功", Ui.toast());
		assertEquals("正式模式", Ui.text(mode, R.id.txt_Test_Current_Model));
		assertEquals(View.VISIBLE, mode.findViewById(R.id.view_Model_User).getVisibility());
	}
}
