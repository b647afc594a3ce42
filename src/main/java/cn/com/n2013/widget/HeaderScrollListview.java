/*
 * A ListView that slides a separately placed header view up by as much as maxOffeset as the finger
 * drags up, and back down as it drags down, by setting the header's translationY. headerOffset is
 * kept between -maxOffeset and 0 and is reapplied on every scroll, so the header cannot rise above
 * the list's first child while that child is on screen. The list also calls the refresh listener
 * while the last item is visible. It draws emptyText centred when the adapter has no rows beyond
 * headers and footers.
 */
package cn.com.n2013.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 搜索结果列表：列表上面浮着一个头部 (setHeaderView)，手指上划时头部随之收起（最多 maxOffeset），
 * 下划时又露出来；滚到最后一行时通知刷新监听器加载下一页；没有数据行时在列表中间显示提示文字。
 */
public class HeaderScrollListview extends ListView implements AbsListView.OnScrollListener {

	private View headerView;
	private int maxOffeset;
	private float headerOffset;
	private float lastY;
	private CutormListViewRefreshListener refreshListener;
	private String emptyText = "数据正在加载...";
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HeaderScrollListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setOnScrollListener(this);
	}

	/** 浮在列表上面的头部 */
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	/** 头部最多收起的高度 */
	public void setMaxOffeset(int maxOffeset) {
		this.maxOffeset = maxOffeset;
	}

	public void setOnRefreshListener(CutormListViewRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 头部回到完全显示的位置 */
	public void headerViewComplete() {
		moveHeader(0);
	}

	/** 没有数据行时显示的文字 */
	public void changeEmptytext(String text) {
		emptyText = text;
		invalidate();
	}

	private void moveHeader(float offset) {
		headerOffset = Math.max(-maxOffeset, Math.min(0, offset));
		// 列表顶端的空白头还在屏幕上时，浮动头部不能高过它
		if (getFirstVisiblePosition() == 0 && getChildCount() > 0) {
			// The first child's top is at most 0 here. For example, a top of -30 with an offset of
			// -80 gives -30.
			headerOffset = Math.max(headerOffset, Math.min(0, getChildAt(0).getTop()));
		}
		if (headerView != null) {
			headerView.setTranslationY(headerOffset);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Follows the finger by the raw y change; dragging up makes the change negative, so
			// the header moves up.
			moveHeader(headerOffset + ev.getY() - lastY);
			lastY = ev.getY();
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Clamps again against the first child's new position.
		moveHeader(headerOffset);
		// Fires on each scroll callback in which the last item is visible, not once per arrival at
		// the end.
		if (refreshListener != null && getAdapter() != null && totalItemCount > getHeaderViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			refreshListener.refresh();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Counts only real rows, so a list holding only headers and footers still shows the text.
		if (getAdapter() == null || getAdapter().getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
			canvas.drawText(emptyText, getWidth() / 2f, getHeight() / 2f, textPaint);
		}
	}

	public interface CutormListViewRefreshListener {
		/** 滚到了最后一行：加载下一页 */
		void refresh();
	}
}
