/*
 * Bottom-anchored option dialog. setContentView inflates a layout that must contain the three item
 * ids and the cancel id, makes this object their click listener, and stretches the window to full
 * width. setItemTitle then fills the items, and onClick forwards taps to the listener.
 * setContentView must run before setItemTitle, because the items are looked up in the dialog's
 * content.
 */
package cn.com.dalmetra.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.caltalia.R;

/**
 * 底部弹出的选项列表（二维码、分享等）。点选项时把选项的 id 交给 listener，
 * 由调用者决定是否关闭；点取消时关闭并通知 listener.close()。
 */
public class ProductDialogUtil implements View.OnClickListener {

	public interface ProductDialogListener {
		void onClick(int id);

		void close();
	}

	/**
	 * Fixed slots, so at most three options show; setItemTitle ignores any titles past the third.
	 */
	private static final int[] ITEMS = { R.id.dialog_item_one, R.id.dialog_item_two, R.id.dialog_item_three };

	private Activity activity;
	private Dialog dialog;
	private ProductDialogListener listener;

	public ProductDialogUtil(Activity activity) {
		this.activity = activity;
		dialog = new Dialog(activity, R.style.dialog);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
	}

	public void setContentView(int layout) {
		View view = activity.getLayoutInflater().inflate(layout, null);
		for (int id : ITEMS) {
			view.findViewById(id).setOnClickListener(this);
		}
		view.findViewById(R.id.dialog_cancle).setOnClickListener(this);
		dialog.setContentView(view);
		// Applied after the content is set, so the window spans the screen width and wraps its
		// height.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** 依次设置选项文字，多出的选项隐藏。 */
	public void setItemTitle(String[] titles) {
		for (int i = 0; i < ITEMS.length; i++) {
			TextView item = (TextView) dialog.findViewById(ITEMS[i]);
			if (i < titles.length) {
				item.setText(titles[i]);
				item.setVisibility(View.VISIBLE);
			} else {
				item.setVisibility(View.GONE);
			}
		}
	}

	public void setListener(ProductDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	public void close() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isShow() {
		return dialog.isShowing();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_cancle) {
			close();
			if (listener != null) {
				listener.close();
			}
		} else if (listener != null) {
			listener.onClick(v.getId());
		}
	}
}
