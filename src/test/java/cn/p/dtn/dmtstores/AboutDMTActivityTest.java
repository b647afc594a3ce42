/*
 * Checks the update flow of the about screen. The first test reaches the screen through the more
 * tab, waits for the new-version text and clicks it. The second runs the update check and accepts
 * the dialog. In both, the download ends with the application starting an install intent whose
 * file holds the served package content. The second test also checks that the download
 * notification leads to HomeNewActivity.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;

@RunWith(RobolectricTestRunner.class)
public class AboutDMTActivityTest {

	@Test
	public void aNewerVersionIsFoundAndDownloaded() throws Exception {
		Activity home = Ui.start();
		Ui.click(home, R.id.tab_more);
		Ui.click(home, R.id.about_netW);
		final Activity about = Ui.next(home);
		Ui.waitFor(() -> about.findViewById(R.id.new_apk_text).getVisibility() == View.VISIBLE);
		Ui.click(about, R.id.new_apk_text);
		assertEquals("升级正在后台进行", Ui.toast());
		// The install intent is started from the application, not the about activity, so the
		// application's shadow is watched.
		final Application app = RuntimeEnvironment.getApplication();
		Ui.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		// This is the standard MIME type of an Android package, which the installer needs.
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file at the intent's data path is read whole and compared, as UTF-8 text, with the
		// content the server serves.
		assertEquals("caltalia 1.5.0 apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void theCheckTellsOfTheNewVersion() throws Exception {
		Activity home = Ui.start();
		Activity about = Ui.open(new Intent(home, AboutDMTActivity.class));
		Ui.click(about, R.id.home_more_update);
		Ui.forResult(about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.5.0", shadowOf(dialog).getTitle().toString());
		assertEquals("新增实名认证和消息中心", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
		NotificationManager nm = (NotificationManager) about.getSystemService(Activity.NOTIFICATION_SERVICE);
		// The notification with id 0 holds a PendingIntent, and its shadow gives back the Intent
		// it wraps.
		Intent open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(HomeNewActivity.class.getName(), open.getComponent().getClassName()); // tapping it goes home
		final Application app = RuntimeEnvironment.getApplication(); // the launcher downloads it
		Ui.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("caltalia 1.5.0 apk", new String(Files.readAllBytes(new File(shadowOf(app).getNextStartedActivity().getData().getPath()).toPath()), "UTF-8"));
	}
}
