/*
 * Checks the tab host that Ui.start opens: its class and its static instance. It also checks that
 * a row of the more tab starts the security screen, and that the my tab shows the balance again
 * after the server's value changes.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import server.Data;

@RunWith(RobolectricTestRunner.class)
public class HomeNewActivityTest {

	@Test
	public void theStartOpensTheTabHost() throws Exception {
		Activity home = Ui.start();
		assertSame(HomeNewActivity.class, home.getClass());
		// The static accessor hands back the same object that was started, not another instance.
		assertSame(home, HomeNewActivity.getIntance());
	}

	@Test
	public void aMoreRowOpensItsScreen() throws Exception {
		Activity home = Ui.start();
		home.findViewById(R.id.tab_more).performClick();
		home.findViewById(R.id.home_more_security).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SafeAndSecretActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theMyTabShowsTheUserWithHisCurrentBalance() throws Exception {
		final Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.tab_settings);
		assertEquals("张三", Ui.text(home, R.id.setting_user_name));
		// 500 is shown with two decimals as 500.00.
		assertEquals("余额：500.00", Ui.text(home, R.id.setting_user_moneny));
		// Only the server data changes here, so the tab has to fetch the balance again before it
		// can show the new value.
		Data.user("dmt1001").addProperty("balance", 389.7); // as after paying an order
		// Leaving the my tab and opening it again triggers the new fetch. The wait then sees 389.7
		// formatted with two decimals as 389.70.
		Ui.click(home, R.id.tab_dmt);
		Ui.click(home, R.id.tab_settings);
		Ui.waitFor(() -> "余额：389.70".equals(Ui.text(home, R.id.setting_user_moneny)));
	}
}
