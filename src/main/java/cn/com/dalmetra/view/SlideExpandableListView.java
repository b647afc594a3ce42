/*
 * Wraps whatever adapter is set, so that each row's toggle button shows or hides that row's
 * expandable view, with at most one row open at a time. expandedPosition is the shared state:
 * toggle() changes it, and ExpandAdapter.getView reads it whenever a row is bound or recycled, so
 * scrolling shows the right state for each row. Opening a new row collapses the previous one, and
 * the listener gets close for the old row before open for the new one.
 */
package cn.com.dalmetra.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.caltalia.R;

/**
 * 可展开的列表：每行带一个 R.id.expandable_toggle_button 和一个 R.id.expandable。
 * 点开关按钮显示/隐藏该行的 expandable（同时只展开一行），并通知 SlideExpandListener。
 */
public class SlideExpandableListView extends ListView {

	/**
	 * Notified on open and close. It may stay null, and every use checks for that.
	 */
	protected SlideExpandListener slideExpandListener;
	/** 展开的行，-1 表示没有 */
	private int expandedPosition = -1;

	public SlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A new adapter starts with nothing expanded, so a position from the old data is not
		// applied to the new rows.
		expandedPosition = -1;
		// Null is passed through unwrapped.
		super.setAdapter(adapter == null ? null : new ExpandAdapter(adapter));
	}

	private void toggle(View row, int position) {
		// Tapping the toggle of the row that is already open collapses it.
		if (expandedPosition == position) {
			expandedPosition = -1;
			setExpanded(row, false);
			if (slideExpandListener != null) {
				slideExpandListener.close(row, position);
			}
			return;
		}
		int last = expandedPosition;
		expandedPosition = position;
		// 先收起原来展开的那一行（如果它还在屏幕上）
		if (last != -1) {
			// Turns the adapter position into a child index. For example, last 7, first visible 5
			// and one header give child 3. A row that is off screen gives null, and getView sets
			// its state when it is bound again.
			View lastRow = getChildAt(last - getFirstVisiblePosition() + getHeaderViewsCount());
			if (lastRow != null) {
				setExpanded(lastRow, false);
			}
			if (slideExpandListener != null) {
				// Called even when lastRow is null, so the listener can receive a null view for an
				// off-screen row.
				slideExpandListener.close(lastRow, last);
			}
		}
		setExpanded(row, true);
		if (slideExpandListener != null) {
			slideExpandListener.open(row, position);
		}
	}

	private static void setExpanded(View row, boolean expanded) {
		// Rows that have no R.id.expandable child are left unchanged.
		View expandable = row.findViewById(R.id.expandable);
		if (expandable != null) {
			expandable.setVisibility(expanded ? View.VISIBLE : View.GONE);
		}
	}

	/** 给原 adapter 的每一行接上开关按钮 */
	private class ExpandAdapter implements ListAdapter {

		private ListAdapter adapter;

		ExpandAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View row = adapter.getView(position, convertView, parent);
			// Reapplied on every bind, because a recycled convertView may still show another row's
			// expanded state.
			setExpanded(row, position == expandedPosition);
			View toggle = row.findViewById(R.id.expandable_toggle_button);
			if (toggle != null) {
				// Each bind sets a new listener that captures this row and position, replacing the
				// one from the view's previous use.
				toggle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toggle(row, position);
					}
				});
			}
			return row;
		}

		/**
		 * This and the remaining methods forward unchanged to the wrapped adapter.
		 */
		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * Both callbacks receive the row view and its adapter position.
	 */
	public interface SlideExpandListener {
		void open(View view, int position);

		void close(View view, int position);
	}
}
