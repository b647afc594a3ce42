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

@RunWith(RobolectricTestRunner.class)
public class HomeNewActivityTest {

	@Test
	public void theStartOpensTheTabHost() throws Exception {
		Activity home = Ui.start();
		assertSame(HomeNewActivity.class, home.getClass());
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
}
