/*
 * Hides the soft keyboard for an Activity using its decor view's window token, so it works
 * whichever view currently has focus.
 */
package cn.com.dalmetra.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {

	/** 收起软键盘。 */
	public static void close(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
