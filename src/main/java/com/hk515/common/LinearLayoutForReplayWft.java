/*
 * Adds no behavior to LinearLayoutForListView and only gives the reply list its own class name for
 * layouts.
 */
package com.hk515.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 微访谈回复列表（不滚动的列表）
 */
public class LinearLayoutForReplayWft extends LinearLayoutForListView {

	public LinearLayoutForReplayWft(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
