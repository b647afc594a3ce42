/*
 * Draws a bar under the selected child of a given LinearLayout. The bar fills this view's height
 * and is inset by margin on each side. Its x position comes from the window positions of both
 * views, so it lines up even when the two views have different parents. The setters only store a
 * value and invalidate. Nothing is drawn until a layout is set and position is in range.
 */
package cn.com.n2013.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.caltalia.R;

/**
 * 标签栏下面的指示条：在选中标签的正下方画一条横线，两边各缩进 margin 像素。
 */
public class LinearLayoutIndicator extends View {

	private LinearLayout linearLayout;
	private int position;
	private int margin;
	private Paint paint = new Paint();
	private int[] tabLocation = new int[2];
	private int[] location = new int[2];

	public LinearLayoutIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.title_color));
	}

	/** 标签栏：它的每个子 View 是一个标签 */
	public void setLinearLayout(LinearLayout linearLayout) {
		this.linearLayout = linearLayout;
		invalidate();
	}

	public void setCurrenCheckPosition(int position) {
		this.position = position;
		invalidate();
	}

	public void setMargin(int margin) {
		this.margin = margin;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (linearLayout == null || position < 0 || position >= linearLayout.getChildCount()) {
			return;
		}
		View tab = linearLayout.getChildAt(position);
		linearLayout.getLocationInWindow(tabLocation);
		getLocationInWindow(location);
		// For example, with the tab bar and this view both at window x 0, a tab left of 200 and a
		// margin of 20 give left 220.
		int left = tabLocation[0] - location[0] + tab.getLeft() + margin;
		int right = tabLocation[0] - location[0] + tab.getRight() - margin;
		canvas.drawRect(left, 0, right, getHeight(), paint);
	}
}
