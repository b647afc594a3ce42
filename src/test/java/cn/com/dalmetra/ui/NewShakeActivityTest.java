/*
 * Tests the shake-for-beans screen. open logs in, registers the two sound resources with
 * ShadowMediaPlayer and adds an accelerometer, then starts NewShakeActivity and returns once the
 * shake count shows the expected value. shakeThePhone sends a reading at rest and then a strong
 * one, letting time pass between them. The tests cover a winning shake and the history it leaves,
 * the help link, and the refusal when no shakes are left.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import p.cn.shake.ShakeHelpActivity;
import p.cn.shake.ShakeHistoryActivity;

@RunWith(RobolectricTestRunner.class)
public class NewShakeActivityTest {

	/** Logs in and opens the shake screen as its tile of the home grid (id 6) does, with its shake counts. */
	private static NewShakeActivity open(Activity home, String user, String password, final String count)
			throws Exception {
		Ui.login(user, password);
		// Each sound URI gets MediaInfo with a 100 ms duration and no preparation delay;
		// ShadowMediaPlayer needs info registered for a data source before it can play it.
		for (int sound : new int[] { R.raw.shake_sound_male, R.raw.get_coin }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://cn.com.caltalia/" + sound),
					new ShadowMediaPlayer.MediaInfo(100, 0));
		}
		// The sensor is added before the activity starts, so a listener registered at start finds
		// an accelerometer.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		final NewShakeActivity shake = Ui.open(new Intent(home, NewShakeActivity.class));
		Ui.later();
		Ui.waitFor(() -> count.equals(Ui.text(shake, R.id.yao_yao_count)));
		return shake;
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** The accelerometer at rest, then a jolt 100 ms later. */
	private static void shakeThePhone() throws InterruptedException {
		Sensor sensor = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The first event, 0 on every axis, is the rest reading and the second, 20 on every axis,
		// is the jolt. Both carry timestamp 1.
		for (float g : new float[] { 0, 20 }) {
			shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(new float[] { g, g, g }).setTimestamp(1).build());
			// After each event the main looper is idled 100 ms and the thread also sleeps 100 ms,
			// so both looper time and real time move between the two readings.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	@Test
	public void aShakeWinsBeansThatShowInMyShakeHistory() throws Exception {
		Activity home = Ui.start();
		final NewShakeActivity shake = open(home, "dmt1001", "123456", "3");
		// The bean balance is 12.5 before the shake; a win of 1.5 makes 14.0, and the count falls
		// from 3 to 2.
		Ui.waitFor(() -> "12.5".equals(Ui.text(shake, R.id.jindou_num)));
		shakeThePhone();
		Ui.waitFor(() -> "2".equals(Ui.text(shake, R.id.yao_yao_count)));
		// The result text is read from the latest dialog, the one the shake shows.
		TextView result = ShadowDialog.getLatestDialog().findViewById(R.id.yao_dialog_text);
		assertEquals("恭喜您, 摇中了 1.5 个金豆", result.getText().toString());
		assertEquals("14.0", Ui.text(shake, R.id.jindou_num));

		Ui.click(home, R.id.tab_settings);
		Ui.click(home, R.id.txt_User_My_Jin_Dou); // 我的金豆: this month's shakes
		Ui.forResult(home);
		ShakeHistoryActivity history = Ui.next(home);
		// The history totals the month's single shake, 1.5.
		assertEquals("1.5CV", Ui.text(history, R.id.shake_total_cv));
		assertEquals(1, ((ListView) history.findViewById(R.id.shake_history_listview)).getCount());
		assertEquals("1.5CV", Ui.text(history, R.id.shake_history_item_cv));
	}

	@Test
	public void theHelpLinkOpensTheRulesPage() throws Exception {
		Activity home = Ui.start();
		NewShakeActivity shake = open(home, "dmt1001", "123456", "3");
		TextView link = (TextView) shake.findViewById(R.id.yao_yao_bottom_view);
		((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
		Intent view = shadowOf(shake).getNextStartedActivity();
		ResolveInfo target = shake.getPackageManager().resolveActivity(view, 0);
		assertEquals(ShakeHelpActivity.class.getName(), target.activityInfo.name);
	}

	@Test
	public void noShakesLeftIsTold() throws Exception {
		Activity home = Ui.start();
		// dmt1002 starts with 0 shakes, so the shake meets the used-up toast.
		open(home, "dmt1002", "abcdef", "0");
		shakeThePhone();
		assertEquals("您当前摇奖次数用完", Ui.toast());
	}
}
