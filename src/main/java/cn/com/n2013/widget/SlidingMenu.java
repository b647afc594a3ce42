/*
 * A ViewGroup with two children: the menu, drawn first at index 0, and the content over it.
 * openRatio from 0 to 1 drives all placement. applyOffset shifts the content toward the side away
 * from the menu by openRatio times the menu width, and shifts the menu by a smaller parallax
 * amount. Dragging, the 250 ms animation and layout all go through applyOffset. drawChild adds a
 * fading dark overlay on the menu and a shadow along the content's edge. When the menu is closed,
 * a drag opens it if it starts at the edge, or anywhere in full-screen mode. A tap on the visible
 * content closes a fully open menu.
 */
package cn.com.n2013.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.com.caltalia.R;

/**
 * 侧滑菜单：菜单 (behind) 在内容 (above) 下面，内容向一侧滑开时露出菜单。
 * 菜单宽度 = 控件宽度 - behindOffset；mode 决定菜单在左边还是右边。
 */
public class SlidingMenu extends ViewGroup {

	/**
	 * Side the menu sits on; direction() treats any value other than LEFT as RIGHT.
	 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	/** 只能从边缘拖开菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 在内容任何位置都能拖开菜单 */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View content;
	private View menu;
	private int mode;
	private int touchModeAbove;
	private int behindOffset;
	/**
	 * Share of the content's travel that the menu also moves. 0 keeps the menu still, and 1 moves
	 * it as far as the content.
	 */
	private float behindScrollScale;
	private Drawable shadowDrawable;
	private int shadowWidth;
	private boolean fadeEnabled;
	private float fadeDegree;
	/** 0 显示内容，1 菜单完全打开 */
	private float openRatio;
	private ValueAnimator animator;
	private Paint fadePaint = new Paint();
	private int touchSlop;
	private int edgeWidth;
	private float downX, downY, lastX;
	private boolean dragging;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults when an attribute is missing: left mode, edge-only dragging, no offset, a 0.33
		// scale, and fade on at 0.33.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		mode = a.getInt(R.styleable.SlidingMenu_mode, LEFT);
		touchModeAbove = a.getInt(R.styleable.SlidingMenu_touchModeAbove, TOUCHMODE_MARGIN);
		behindOffset = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindOffset, 0);
		behindScrollScale = a.getFloat(R.styleable.SlidingMenu_behindScrollScale, 0.33f);
		shadowDrawable = a.getDrawable(R.styleable.SlidingMenu_shadowDrawable);
		shadowWidth = a.getDimensionPixelSize(R.styleable.SlidingMenu_shadowWidth, 0);
		fadeEnabled = a.getBoolean(R.styleable.SlidingMenu_fadeEnabled, true);
		fadeDegree = a.getFloat(R.styleable.SlidingMenu_fadeDegree, 0.33f);
		a.recycle();
		fadePaint.setColor(Color.BLACK);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Width of the edge strip where a drag can start when the menu is closed: 48dp, which is
		// 144 px at density 3.
		edgeWidth = (int) (48 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	/** 内容 (above) */
	public void setContent(View view) {
		// Removes the old content view so that only one is ever a child.
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 菜单 (behind)，画在内容下面 */
	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		// Index 0 keeps the menu under the content in drawing order.
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyOffset();
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidth(int shadowWidth) {
		this.shadowWidth = shadowWidth;
		invalidate();
	}

	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
	}

	public void setBehindScrollScale(float behindScrollScale) {
		this.behindScrollScale = behindScrollScale;
	}

	/** 关闭菜单，显示内容 */
	public void showContent() {
		animateTo(0);
	}

	/** 打开菜单 */
	public void showSecondaryMenu() {
		animateTo(1);
	}

	private int menuWidth() {
		// Never negative. For example, width 1080 and behindOffset 180 give a 900 px menu.
		return Math.max(getWidth() - behindOffset, 0);
	}

	/** 打开菜单时内容移动的方向 */
	private int direction() {
		return mode == LEFT ? 1 : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
		if (menu != null) {
			// Same width as menuWidth(), taken from the measured size.
			menu.measure(MeasureSpec.makeMeasureSpec(Math.max(width - behindOffset, 0), MeasureSpec.EXACTLY),
					heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (content != null) {
			content.layout(0, 0, width, height);
		}
		if (menu != null) {
			// In right mode the menu is placed against the right edge.
			int left = mode == LEFT ? 0 : width - menu.getMeasuredWidth();
			menu.layout(left, 0, left + menu.getMeasuredWidth(), height);
		}
		// Reapplied after layout because the translations depend on the width.
		applyOffset();
	}

	private void applyOffset() {
		int menuWidth = menuWidth();
		if (content != null) {
			// For example, ratio 0.5 and a 900 px menu in left mode move the content 450 px to the
			// right.
			content.setTranslationX(direction() * openRatio * menuWidth);
		}
		if (menu != null) {
			// The menu starts shifted outward by menu width times scale and reaches 0 at ratio 1.
			// For example, 900 × 0.33 gives about 297 px when closed.
			menu.setTranslationX(-direction() * (1 - openRatio) * menuWidth * behindScrollScale);
			// Kept invisible while fully closed, so it is not drawn.
			menu.setVisibility(openRatio > 0 ? VISIBLE : INVISIBLE);
		}
		invalidate();
	}

	private void animateTo(float target) {
		if (animator != null) {
			animator.cancel();
		}
		// Starts from the current ratio, so an interrupted animation or a released drag carries on
		// from where it is.
		animator = ValueAnimator.ofFloat(openRatio, target);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				openRatio = (Float) animation.getAnimatedValue();
				applyOffset();
			}
		});
		animator.start();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		// 内容靠菜单一侧的边
		float edge = mode == LEFT ? openRatio * menuWidth() : getWidth() - openRatio * menuWidth();
		// The fade is drawn over the menu after it and is darkest when closed: alpha = fadeDegree
		// × (1 − ratio) × 255. For example, 0.33 at ratio 0.5 gives 42.
		if (child == menu && fadeEnabled && openRatio < 1) {
			fadePaint.setAlpha((int) (fadeDegree * (1 - openRatio) * 255));
			if (mode == LEFT) {
				canvas.drawRect(0, 0, edge, getHeight(), fadePaint);
			} else {
				canvas.drawRect(edge, 0, getWidth(), getHeight(), fadePaint);
			}
		} else if (child == content && shadowDrawable != null && shadowWidth > 0) {
			// The shadow sits just outside the content's edge, on the menu side.
			int x = (int) edge;
			if (mode == LEFT) {
				shadowDrawable.setBounds(x - shadowWidth, 0, x, getHeight());
			} else {
				shadowDrawable.setBounds(x, 0, x + shadowWidth, getHeight());
			}
			shadowDrawable.draw(canvas);
		}
		return result;
	}

	/** x 是否落在露出的内容上 */
	private boolean onContent(float x) {
		float edge = openRatio * menuWidth();
		// For example, in left mode with a 900 px menu fully open, any x of 900 or more is on the
		// content.
		return mode == LEFT ? x >= edge : x <= getWidth() - edge;
	}

	/** 横向拖动 dx 是否可以开始拖菜单 */
	private boolean canDrag(float dx, float dy) {
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		// Once the menu is partly or fully open, only a move back toward closed starts a drag.
		if (openRatio > 0) {
			return dx * direction() < 0;
		}
		boolean fromEdge = mode == LEFT ? downX < edgeWidth : downX > getWidth() - edgeWidth;
		// When closed, the move must go toward opening and must start in the edge strip, unless
		// the touch mode is full-screen.
		return dx * direction() > 0 && (touchModeAbove == TOUCHMODE_FULLSCREEN || fromEdge);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// 菜单打开时，点到内容上由这里处理（关闭菜单）
			return openRatio == 1 && onContent(downX);
		case MotionEvent.ACTION_MOVE:
			if (!dragging && canDrag(ev.getX() - downX, ev.getY() - downY)) {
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
			downX = lastX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && canDrag(ev.getX() - downX, ev.getY() - downY)) {
				dragging = true;
				lastX = ev.getX();
			}
			if (dragging && menuWidth() > 0) {
				// A drag across the full menu width changes the ratio by 1. For example, 90 px in
				// left mode with a 900 px menu adds 0.1.
				openRatio += (ev.getX() - lastX) * direction() / menuWidth();
				openRatio = Math.max(0, Math.min(1, openRatio));
				lastX = ev.getX();
				applyOffset();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// Settles to the nearer end.
				animateTo(openRatio > 0.5f ? 1 : 0);
			} else if (openRatio == 1 && onContent(downX)) {
				showContent();
			}
			dragging = false;
			return true;
		}
		return true;
	}
}
