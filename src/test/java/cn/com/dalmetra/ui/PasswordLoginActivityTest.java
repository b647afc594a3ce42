/*
 * Tests the gesture lock with touch events built by draw. The first test stores a pattern in the
 * locusPassWord preferences before start, so the lock screen comes up; a wrong pattern gets a
 * toast and the right one finishes it. The second sets a pattern from the security page, where a
 * drawing must be followed by a matching second one. draw turns point numbers into coordinates on
 * a 3x3 grid centred in the view.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginActivityTest {

	/** A stored gesture locks the start until it is drawn. */
	@Test
	public void theGestureLockOpensOnlyForTheStoredPattern() throws Exception {
		// commit writes synchronously, so the pattern is stored before Ui.start runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("locusPassWord", Context.MODE_PRIVATE).edit()
				.putString("password", "036").commit();
		Activity home = Ui.start();
		Activity lock = Ui.next(home);
		assertEquals(PasswordLoginActivity.class, lock.getClass());
		View pattern = lock.findViewById(R.id.myLocusPassWordView);

		// 0,1,2 is the top row; the stored 036 is the left column, drawn next.
		draw(pattern, 0, 1, 2);
		assertEquals("密码错误,请重新输入", Ui.toast());
		assertFalse(lock.isFinishing());
		draw(pattern, 0, 3, 6);
		assertTrue(lock.isFinishing());
	}

	/** 更多 → 安全中心 → 设置手势密码: the pattern is stored only when drawn twice alike. */
	@Test
	public void theGestureIsSetOnTheSecurityPage() throws Exception {
		Activity home = Ui.start();
		Ui.click(home, R.id.tab_more);
		Ui.click(home, R.id.home_more_security);
		Activity security = Ui.next(home);
		Ui.click(security, R.id.setPassword);
		Activity set = Ui.next(security);
		View pattern = set.findViewById(R.id.mLocusPassWordView);

		draw(pattern, 0, 1, 2);
		// 0,1,2 then 0,4,8 disagree and the toast asks to draw again. The next 0,4,8 is taken as a
		// new first drawing, so the screen stays open, and the one after it confirms.
		draw(pattern, 0, 4, 8);
		assertEquals("两次绘制不一致，请重新绘制", Ui.toast());
		draw(pattern, 0, 4, 8);
		assertFalse(set.isFinishing());
		draw(pattern, 0, 4, 8);
		assertTrue(set.isFinishing());
		assertEquals("048", set.getSharedPreferences("locusPassWord", Context.MODE_PRIVATE).getString("password", null));
	}

	/** Draws through the points of the 3x3 grid (0 1 2 / 3 4 5 / 6 7 8) with one finger. */
	private static void draw(View view, int... points) {
		// The grid fits the shorter side: for a 300x600 view each cell is 100, and the grid is
		// offset (600 − 300) / 2 = 150 down.
		float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
		// The loop runs points.length + 1 times, with the extra step repeating the last point as
		// ACTION_UP; for 0,3,6 it sends DOWN at 0, MOVE at 3, MOVE at 6 and UP at 6.
		for (int i = 0; i <= points.length; i++) {
			int point = points[Math.min(i, points.length - 1)];
			// For point 4 in a 300x300 view, the column is 4 % 3 = 1 and the row is 4 / 3 = 1, so
			// x = y = 0 + 100 × 1.5 = 150, the centre.
			float x = (view.getWidth() - 3 * cell) / 2 + cell * (point % 3 + 0.5f);
			float y = (view.getHeight() - 3 * cell) / 2 + cell * (point / 3 + 0.5f);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		}
	}
}
