package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.caltalia.R;

@RunWith(RobolectricTestRunner.class)
public class HomeNewActivityTest {

	/** The activity that the manifest names as the launcher, built as the host starts it. */
	public static Activity launch() throws ClassNotFoundException {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.com.caltalia");
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void theStartOpensTheTabHost() throws Exception {
		Activity home = launch();
		assertSame(HomeNewActivity.class, home.getClass());
		assertSame(home, HomeNewActivity.getIntance());
	}

	@Test
	public void aMoreRowOpensItsScreen() throws Exception {
		Activity home = launch();
		home.findViewById(R.id.tab_more).performClick();
		home.findViewById(R.id.home_more_security).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SafeAndSecretActivity.class.getName(), next.getComponent().getClassName());
	}
}
