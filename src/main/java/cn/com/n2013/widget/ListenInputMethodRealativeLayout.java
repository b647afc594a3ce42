/*
 * Infers that the soft keyboard was shown or hidden from changes in this layout's height, and
 * reports this to the listener.
 */
package cn.com.n2013.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根布局：软键盘弹出时窗口变矮、收起时变回原高，由高度的变化通知监听器。
 */
public class ListenInputMethodRealativeLayout extends RelativeLayout {

	private InputMethodListener inputMethodListener;

	public ListenInputMethodRealativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInputMethodListener(InputMethodListener inputMethodListener) {
		this.inputMethodListener = inputMethodListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 只有宽度不变、高度变化超过 100dp 才算软键盘
		int threshold = (int) (100 * getResources().getDisplayMetrics().density);
		// Ignores the first size (oldh 0), any width change such as a rotation, and small height
		// changes. For example, density 3 gives a 300 px threshold.
		if (inputMethodListener == null || oldh == 0 || w != oldw || Math.abs(h - oldh) < threshold) {
			return;
		}
		// Getting shorter means the keyboard opened; getting taller means it closed.
		if (h < oldh) {
			inputMethodListener.inputMethodShow();
		} else {
			inputMethodListener.inputMethodClose();
		}
	}

	public interface InputMethodListener {
		void inputMethodShow();

		void inputMethodClose();
	}
}
