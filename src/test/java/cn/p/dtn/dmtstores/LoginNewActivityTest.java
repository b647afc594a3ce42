/*
 * Exercises the login screen. A phone number with the right password logs in as dmt1001 and fills
 * Constant.dtnInfo. A wrong password leaves the screen open with a toast. A missing password is
 * caught on the click itself. With auto-login ticked, the next Ui.start logs in by itself.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import p.cn.constant.Constant;

@RunWith(RobolectricTestRunner.class)
public class LoginNewActivityTest {

	@Test
	public void aRightPasswordLogsTheUserIn() throws Exception {
		Ui.start();
		// A phone number works as the account name, and the stored dtn comes back as dmt1001.
		Ui.login("13800000001", "123456");
		assertTrue(Constant.dtnInfo.isLogoned());
		assertEquals("dmt1001", Constant.dtnInfo.getDtn());
		assertEquals("张三", Constant.dtnInfo.getName());
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		Activity home = Ui.start();
		final Activity login = Ui.open(new Intent(home, LoginNewActivity.class));
		Ui.type(login, R.id.login_new_name, "dmt1001");
		Ui.type(login, R.id.login_new_password, "000000");
		Ui.click(login, R.id.login_new_login);
		// The toast comes after the server answers, so it is polled rather than read once.
		Ui.waitFor(() -> "密码或者账号有误,请重新输入".equals(Ui.toast()));
		assertFalse(login.isFinishing());
		assertFalse(Constant.dtnInfo.isLogoned());
	}

	@Test
	public void anEmptyPasswordIsCheckedFirst() throws Exception {
		Activity home = Ui.start();
		Activity login = Ui.open(new Intent(home, LoginNewActivity.class));
		Ui.type(login, R.id.login_new_name, "dmt1001");
		Ui.click(login, R.id.login_new_login);
		// The toast is read without waiting, so the empty-password check must run on the click
		// itself.
		assertEquals("请输入密码", Ui.toast());
	}

	@Test
	public void theNextStartLogsInByItselfWhenAutoLoginIsChecked() throws Exception {
		Activity home = Ui.start();
		final Activity login = Ui.open(new Intent(home, LoginNewActivity.class));
		Ui.type(login, R.id.login_new_name, "dmt1001");
		Ui.type(login, R.id.login_new_password, "123456");
		// Ticking auto-login before the login click is what makes the next start log in by itself.
		Ui.click(login, R.id.login_new_auto_login);
		Ui.click(login, R.id.login_new_login);
		Ui.waitFor(() -> login.isFinishing());

		Ui.start(); // logged out again, as after a restart
		// The login after the new start happens later, hence the wait.
		Ui.waitFor(() -> Constant.dtnInfo.isLogoned());
		assertEquals("dmt1001", Constant.dtnInfo.getDtn());
	}
}
