/*
 * Checks that a crash is reported to the fake server. After Ui.start, the test hands an exception
 * straight to the default uncaught-exception handler, and that handler must start
 * ExceptionService. The test then runs that service itself and waits for one errorReports entry
 * that carries the version and the exception's first line. Last, it waits for the service to stop.
 */
package cn.com.dalmetra.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.caltalia.Ui;
import server.Data;

@RunWith(RobolectricTestRunner.class)
public class ExceptionServiceTest {

	@Test
	public void aCrashIsReportedToTheServer() throws Exception {
		Ui.start();
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("购物车坏了"));
		final Application app = RuntimeEnvironment.getApplication();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ExceptionService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records services that are started and never runs them, so the service
		// is built and driven with the intent captured above.
		Robolectric.buildService(ExceptionService.class, start).create().startCommand(0, 1);
		Ui.waitFor(() -> Data.list("errorReports").size() == 1);
		JsonObject report = Data.list("errorReports").get(0).getAsJsonObject();
		assertEquals("1.4.0", report.get("version").getAsString());
		assertTrue(report.get("report").getAsString().startsWith("java.lang.IllegalStateException: 购物车坏了"));
		Ui.waitFor(() -> shadowOf(app).getNextStoppedService() != null);
	}
}
