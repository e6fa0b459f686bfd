/*
 * Reads the default display's height in pixels once, when built from an activity, and returns that
 * stored value afterwards.
 */
package com.hk515.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸，供日期滚轮使用
 */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
