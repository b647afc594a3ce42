package cn.com.caltalia;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import cn.p.dtn.dmtstores.LoginNewActivity;

import p.cn.constant.Constant;
import p.cn.entity.DTNInfo;
import server.Data;
import server.Server;

/** Drives the app as a user does, with the replacement server running. */
public class Ui {

	/**
	 * The launcher that the last start opened. EventBus outlives each test, so the next start takes
	 * it off the bus (as the app's onDestroy does): only the running app's launcher hears its events.
	 */
	private static Activity launcher;

	/**
	 * Starts the server with its seed data and opens the launcher activity of the manifest, as the
	 * host starts the app after a fresh install (logged out, home tab).
	 */
	public static Activity start() throws Exception {
		if (launcher != null) {
			EventBus.getDefault().unregister(launcher);
		}
		Server.start();
		Data.load();
		Constant.dtnInfo = new DTNInfo();
		Constant.tabNumber = 1;
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.com.caltalia");
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		launcher = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return launcher;
	}

	/** Runs what is posted to the main looper, giving worker threads a moment. */
	public static void idle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Lets a second of the main looper's clock pass (screens that ask the server after a delay). */
	public static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** Idles the main looper until the condition holds (server replies arrive on worker threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Opens the activity that this one started last, with the intent it was given. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		return open(intent);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Runs the activity that `from` started for a result (e.g. NetWorkActivity) until it finishes,
	 * then hands its result back to `from`, as the system does.
	 */
	public static Activity forResult(final Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		final Activity started = next(from);
		waitFor(() -> started.isFinishing());
		shadowOf(from).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		idle();
		return started;
	}

	/** Waits until `started` (which `from` opened for a result) finishes, then hands its result to `from`. */
	public static void returnTo(Activity from, final Activity started) throws Exception {
		waitFor(() -> started.isFinishing());
		shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		idle();
	}

	/** Logs in on the login screen, as the "my" tab or a login-only tile opens it. */
	public static void login(String name, String password) throws Exception {
		final Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginNewActivity.class));
		type(login, R.id.login_new_name, name);
		type(login, R.id.login_new_password, password);
		click(login, R.id.login_new_login);
		waitFor(() -> login.isFinishing());
	}

	/** Brings the activity back to the front, as when the screen opened over it closes. */
	public static void resume(Activity activity) throws InterruptedException {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		idle();
	}

	/** Scrolls a list to its end and lets it come to rest, as a finger does (lists that load more there). */
	public static void scrollToEnd(android.widget.ListView list) {
		list.setSelection(list.getCount() - 1);
		later();
		android.widget.AbsListView.OnScrollListener listener = org.robolectric.util.ReflectionHelpers.getField(list,
				"mOnScrollListener");
		listener.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public static void click(Activity activity, int id) throws InterruptedException {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
