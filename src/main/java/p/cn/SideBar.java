/*
 * Draws a column of index labels and, on touch or drag, scrolls the attached ListView to the first
 * row of the touched label's section. Each label's height comes from a styled attribute or from
 * dividing the view height evenly. That same height maps a touch's y back to a label index, which
 * is passed to the adapter as a section number, so the labels must follow the adapter's section
 * order.
 */
package p.cn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import cn.com.caltalia.R;

/**
 * 列表右侧的字母索引条。触摸某个标签时，列表跳到 adapter (SectionIndexer) 给出的该标签的第一行。
 */
public class SideBar extends View {

	private String[] tips = new String[0];
	private ListView listView;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 每个标签的高度；0 表示平分整个高度 */
	private float itemHeight;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SideBar);
		paint.setColor(a.getColor(R.styleable.SideBar_sidetextcolor, Color.GRAY));
		paint.setTextSize(a.getDimension(R.styleable.SideBar_sidetextsize,
				12 * getResources().getDisplayMetrics().scaledDensity));
		itemHeight = a.getDimension(R.styleable.SideBar_itemheight, 0);
		a.recycle();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSideTipList(String[] tips) {
		this.tips = tips;
		invalidate();
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	private float itemHeight() {
		// Math.max avoids dividing by zero before any labels are set.
		return itemHeight > 0 ? itemHeight : (float) getHeight() / Math.max(tips.length, 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = itemHeight();
		// Ascent is negative and descent positive: with ascent -11 and descent 3 the offset is -4,
		// which puts each baseline 4 px below its slot's middle and centres the text.
		float textOffset = (paint.descent() + paint.ascent()) / 2;
		for (int i = 0; i < tips.length; i++) {
			canvas.drawText(tips[i], getWidth() / 2f, h * i + h / 2 - textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// With 20 px slots, a touch at y 45 gives index 2.
			int index = (int) (event.getY() / itemHeight());
			if (index >= 0 && index < tips.length && listView != null) {
				ListAdapter adapter = listView.getAdapter();
				if (adapter instanceof SectionIndexer) {
					int position = ((SectionIndexer) adapter).getPositionForSection(index);
					if (position != -1) {
						listView.setSelection(position);
					}
				}
			}
		}
		// Returning true for every event keeps the MOVE events coming after DOWN.
		return true;
	}
}
