/*
 * Two-pane layout in which a right pane slides over a full-size center pane, driven by openRatio
 * from 0 (hidden) to 1 (open). applyOffset turns the ratio into the right pane's translationX.
 * Both dragging and the 250 ms settle animation only change openRatio and then call applyOffset.
 * Touch handling intercepts a horizontal move past the touch slop in the direction that would
 * change the state, follows the finger in onTouchEvent, and on release settles to the nearer end.
 * open is the logical state, and the listener's open and close fire only when settle changes it.
 */
package cn.com.n2013.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 分类页的两栏布局：中间栏铺满，右栏从右边滑入，打开后中间栏左边还露出 maxOffeset 宽。
 * 向左划中间栏打开右栏，向右划关闭；打开时把按下的位置告诉监听器。
 */
public class CustormFrameLayout extends FrameLayout {

	private View centerView;
	private View rightView;
	/**
	 * Left margin of the right pane. When the pane is open, this width of the center pane stays
	 * visible.
	 */
	private int maxOffeset;
	/**
	 * False by default, so no drag starts until setCanMovew(true) is called.
	 */
	private boolean canMove;
	private boolean open;
	/** 0 关闭，1 打开 */
	private float openRatio;
	private ValueAnimator animator;
	private OnCustormSlidingMenuListener listener;
	/**
	 * Position of the last ACTION_DOWN; the listener receives a copy of it on open.
	 */
	private Point downPoint = new Point();
	private float lastX;
	private boolean dragging;
	private int touchSlop;

	public CustormFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCenterView(View view) {
		centerView = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setRightView(View view) {
		rightView = view;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Uses the current maxOffeset; a later setMaxOffeset call updates this margin.
		params.leftMargin = maxOffeset;
		addView(view, params);
		// Hides the pane at once while openRatio is 0.
		applyOffset();
	}

	/** 是否允许划动打开/关闭 */
	public void setCanMovew(boolean canMove) {
		this.canMove = canMove;
	}

	/** 右栏打开后，中间栏露出的宽度 */
	public void setMaxOffeset(int maxOffeset) {
		this.maxOffeset = maxOffeset;
		if (rightView != null) {
			((LayoutParams) rightView.getLayoutParams()).leftMargin = maxOffeset;
		}
		refreshLayout();
	}

	public void setOnScrollListener(OnCustormSlidingMenuListener listener) {
		this.listener = listener;
	}

	public void refreshLayout() {
		requestLayout();
		invalidate();
	}

	public boolean isOpen() {
		return open;
	}

	/** 打开右栏，监听器收到最近一次按下的位置 */
	public void openSlidingMenu() {
		settle(true);
	}

	public void closeSlidingMenu() {
		settle(false);
	}

	private int range() {
		// Distance the pane travels, and never negative. For example, width 1080 and maxOffeset
		// 200 give 880.
		return Math.max(getWidth() - maxOffeset, 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyOffset();
	}

	private void applyOffset() {
		if (rightView != null) {
			// At ratio 0 the pane is shifted fully past the right edge; at 1 it rests at its
			// margin.
			rightView.setTranslationX((1 - openRatio) * range());
			rightView.setVisibility(openRatio > 0 ? VISIBLE : INVISIBLE);
		}
	}

	private void settle(boolean toOpen) {
		// Compared before open is updated, so the listener hears only real state changes.
		boolean changed = open != toOpen;
		open = toOpen;
		if (animator != null) {
			// Cancels a running animation so that two animations never write openRatio at once.
			// The new one starts from wherever the old one stopped.
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(openRatio, toOpen ? 1 : 0);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				openRatio = (Float) animation.getAnimatedValue();
				applyOffset();
			}
		});
		animator.start();
		if (changed && listener != null) {
			if (toOpen) {
				listener.open(new Point(downPoint));
			} else {
				listener.close();
			}
		}
	}

	private boolean canDrag(float dx, float dy) {
		// Needs a move longer than the slop and more horizontal than vertical: leftward when
		// closed, rightward when open.
		return canMove && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
				&& (open ? dx > 0 : dx < 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.set((int) ev.getX(), (int) ev.getY());
			lastX = ev.getX();
			dragging = false;
			// Never intercepts on down, so children still receive taps.
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && canDrag(ev.getX() - downPoint.x, ev.getY() - downPoint.y)) {
				dragging = true;
				lastX = ev.getX();
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.set((int) ev.getX(), (int) ev.getY());
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && canDrag(ev.getX() - downPoint.x, ev.getY() - downPoint.y)) {
				dragging = true;
				lastX = ev.getX();
			}
			if (dragging && range() > 0) {
				// A finger moving left opens the pane. For example, with range 880 a 88 px move to
				// the left adds 0.1, and the result is clamped to 0..1.
				openRatio = Math.max(0, Math.min(1, openRatio - (ev.getX() - lastX) / range()));
				lastX = ev.getX();
				applyOffset();
				if (listener != null) {
					listener.onScroll();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// Past halfway it opens; otherwise it closes.
				settle(openRatio > 0.5f);
			}
			dragging = false;
			return true;
		}
		return true;
	}

	public interface OnCustormSlidingMenuListener {
		/** 右栏打开；point 是打开它的那次按下的位置（本控件坐标） */
		void open(Point point);

		void onScroll();

		void close();
	}
}
