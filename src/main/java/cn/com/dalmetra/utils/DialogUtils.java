/*
 * Holds one Dialog, built with the waiting layout, for the life of this object; callers keep the
 * instance and toggle it with show and close.
 */
package cn.com.dalmetra.utils;

import android.app.Dialog;
import android.content.Context;

import cn.com.caltalia.R;

/**
 * “正在加载”对话框。show、close 可以重复调用，没显示时 close 不做事。
 */
public class DialogUtils {

	private Dialog dialog;

	public DialogUtils(Context context) {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.pop_wait);
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void close() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
