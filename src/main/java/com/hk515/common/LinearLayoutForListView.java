/*
 * Lays out one child per adapter item vertically, without recycling or scrolling.
 */
package com.hk515.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 不滚动的列表：按适配器的每一项依次加入子 View（可放在 ScrollView 中）
 */
public class LinearLayoutForListView extends LinearLayout {

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		// Clearing first lets setAdapter be called again to refresh; nothing watches the adapter,
		// so data changes show only after another call.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is null, so every row is newly created.
			addView(adapter.getView(i, null, this));
		}
	}
}
