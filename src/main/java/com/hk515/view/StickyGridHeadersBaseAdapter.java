package com.hk515.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 分组网格的数据：getView 按所有组连在一起的位置给出格子，另给出组数、每组格子数和组头。
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {
	/** 第 header 组的格子数 */
	int getCountForHeader(int header);

	/** 组数 */
	int getNumHeaders();

	/** 第 position 组的组头 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
}
