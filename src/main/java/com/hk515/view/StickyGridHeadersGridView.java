/*
 * Shows a sectioned adapter through a ListView: a RowAdapter wraps it, flattens sections into
 * header rows and rows of up to mNumColumns cells, and rebuilds them on each data change of the
 * wrapped adapter. After the list's own drawing, dispatchDraw paints the header of the first
 * visible row's section at the top, pushed up by the next header row when they meet. The column
 * count is read only from the layout attributes in the constructor.
 */
package com.hk515.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带组头的网格：每组先占一整行显示组头，再把该组的格子按 android:numColumns 列排成行；
 * 滚动时当前组的组头停在顶部，直到下一组的组头把它顶上去。
 * 按行由列表排布，组头因此能占满整行宽度。
 */
public class StickyGridHeadersGridView extends ListView {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private int mNumColumns = 3;
	private RowAdapter mRowAdapter;
	private View mStickyHeader;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mNumColumns = Math.max(1, attrs.getAttributeIntValue(ANDROID_NS, "numColumns", 3));
	}

	public void setAdapter(StickyGridHeadersBaseAdapter adapter) {
		if (mRowAdapter != null) {
			// The old wrapper stops listening to its adapter, so a replaced adapter no longer
			// rebuilds this view's rows.
			mRowAdapter.adapter.unregisterDataSetObserver(mRowAdapter.observer);
		}
		mRowAdapter = new RowAdapter(adapter);
		// The cached sticky view came from the old adapter, so it is dropped rather than offered
		// for reuse.
		mStickyHeader = null;
		super.setAdapter(mRowAdapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mRowAdapter == null || getChildCount() == 0) {
			return;
		}
		// Row index within the RowAdapter; views added with addHeaderView come before it.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= mRowAdapter.getCount()) {
			return;
		}
		View firstChild = getChildAt(0);
		// When the header row itself is first and fully at the top, the real row shows and nothing
		// is drawn over it.
		if (mRowAdapter.isHeaderRow(first) && firstChild.getTop() >= getPaddingTop()) {
			return; // 组头本身正在顶部
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The section's header is asked for on each draw, passing the previous sticky view for
		// reuse.
		mStickyHeader = mRowAdapter.adapter.getHeaderView(mRowAdapter.sectionOf(first), mStickyHeader, this);
		mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mStickyHeader.getMeasuredHeight();
		mStickyHeader.layout(0, 0, width, height);
		int offset = getPaddingTop();
		// Finds the next header row among the visible children; if its top is closer than the
		// sticky height, the sticky header moves up with it, e.g. height 40, padding 0 and next
		// top 25 give offset -15.
		for (int i = 1; i < getChildCount(); i++) {
			int row = first + i;
			if (row < mRowAdapter.getCount() && mRowAdapter.isHeaderRow(row)) {
				int nextTop = getChildAt(i).getTop();
				if (nextTop < offset + height) {
					offset = nextTop - height;
				}
				break;
			}
		}
		canvas.save();
		// The clip keeps a pushed-up header from drawing over the top padding.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight());
		canvas.translate(getPaddingLeft(), offset);
		mStickyHeader.draw(canvas);
		canvas.restore();
	}

	/** 把组和格子排成行：组头一行，格子每 mNumColumns 个一行 */
	private class RowAdapter extends BaseAdapter {
		private static final int TYPE_HEADER = 0, TYPE_ITEMS = 1;
		final StickyGridHeadersBaseAdapter adapter;
		/** 每行的组号、首个格子的位置（组头行为 -1）和格子数 */
		private List<int[]> rows = new ArrayList<int[]>();
		private DataSetObserver observer;

		RowAdapter(StickyGridHeadersBaseAdapter adapter) {
			this.adapter = adapter;
			buildRows();
			// The observer is kept so setAdapter can unregister it later.
			adapter.registerDataSetObserver(observer = new DataSetObserver() {
				@Override
				public void onChanged() {
					buildRows();
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					buildRows();
					notifyDataSetInvalidated();
				}
			});
		}

		private void buildRows() {
			rows.clear();
			int position = 0;
			for (int section = 0; section < adapter.getNumHeaders(); section++) {
				// Header rows hold -1 as first position, which isHeaderRow tests.
				rows.add(new int[] { section, -1, 0 });
				int count = adapter.getCountForHeader(section);
				// Positions run on across sections: with 3 columns and sections of 5 and 2 cells,
				// rows are header 0, cells 0-2, cells 3-4, header 1, cells 5-6.
				for (int i = 0; i < count; i += mNumColumns) {
					rows.add(new int[] { section, position + i, Math.min(mNumColumns, count - i) });
				}
				position += count;
			}
		}

		boolean isHeaderRow(int row) {
			return rows.get(row)[1] < 0;
		}

		int sectionOf(int row) {
			return rows.get(row)[0];
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Two view types keep header views and cell rows from being recycled into each other.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isHeaderRow(position) ? TYPE_HEADER : TYPE_ITEMS;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// No row is enabled, so the list gives rows no item clicks or selection.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] row = rows.get(position);
			if (row[1] < 0) {
				return adapter.getHeaderView(row[0], convertView, parent);
			}
			// A recycled cell row is always a LinearLayout of mNumColumns frames, since view types
			// keep headers apart.
			LinearLayout rowView = (LinearLayout) convertView;
			if (rowView == null) {
				rowView = new LinearLayout(parent.getContext());
				rowView.setOrientation(LinearLayout.HORIZONTAL);
				for (int c = 0; c < mNumColumns; c++) {
					rowView.addView(new FrameLayout(parent.getContext()),
							new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				}
			}
			for (int c = 0; c < mNumColumns; c++) {
				FrameLayout cell = (FrameLayout) rowView.getChildAt(c);
				// Cells past the row's count stay INVISIBLE, not GONE, so a short last row keeps
				// the column widths.
				if (c >= row[2]) {
					cell.setVisibility(View.INVISIBLE);
					continue;
				}
				cell.setVisibility(View.VISIBLE);
				View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
				// The cell's current child is offered to the wrapped adapter for reuse; only a
				// different returned view replaces it.
				View item = adapter.getView(row[1] + c, old, cell);
				if (item != old) {
					cell.removeAllViews();
					cell.addView(item, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
			}
			return rowView;
		}
	}
}
