/*
 * Logs in on the home screen and waits for the grid to grow from 12 to 14 tiles. It then logs out
 * through the more tab's exit screen and checks each trace of the session: the logged-in flag, the
 * stored autoLogin preference, the selected tab number, the grid back at 12 tiles, and the "my"
 * tab showing the login prompt with an empty balance.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import p.cn.constant.Constant;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

	@Test
	public void loggingOutFromTheMoreTab() throws Exception {
		Activity home = HomeFragmentTest.home();
		final GridView grid = (GridView) home.findViewById(R.id.home_grid);
		Ui.login("dmt1001", "123456");
		Ui.resume(home);
		// a user of the wallet (IsBtcUser) gets its two tiles, 消费钱包 and 优惠点
		Ui.waitFor(() -> grid.getAdapter().getCount() == 14);
		Ui.resume(home);
		assertEquals(14, grid.getAdapter().getCount());
		Ui.click(home, R.id.tab_settings); // the "my" tab shows the user

		Ui.click(home, R.id.tab_more);
		Ui.click(home, R.id.home_more_exit);
		final Activity exit = Ui.next(home);
		// Confirming must finish the exit screen; home is then resumed so it rebuilds from the
		// logged-out state before the checks.
		Ui.click(exit, R.id.quiet_sure);
		Ui.waitFor(() -> exit.isFinishing());
		Ui.resume(home);
		assertFalse(Constant.dtnInfo.isLogoned());
		// The default passed is true, so this passes only if logging out wrote false under
		// autoLogin rather than leaving the key absent.
		assertFalse(home.getSharedPreferences("userLoginInfo", Context.MODE_PRIVATE).getBoolean("autoLogin", true));
		assertEquals(1, Constant.tabNumber);
		assertEquals(12, grid.getAdapter().getCount());
		Ui.click(home, R.id.tab_settings);
		assertEquals("登录 / 注册", Ui.text(home, R.id.setting_user_name));
		assertEquals("", Ui.text(home, R.id.setting_user_moneny));
	}
}
