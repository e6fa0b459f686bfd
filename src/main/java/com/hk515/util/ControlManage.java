/*
 * Wraps one activity so that its views can be read, shown or hidden by resource id.
 */
package com.hk515.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * 按 id 读取页面控件的值、切换控件的显示
 */
public class ControlManage {
	private Activity activity;

	public ControlManage(Activity activity) {
		this.activity = activity;
	}

	public String getControlValue(int id) {
		// An id that finds no view throws NullPointerException, and a view that is not a TextView
		// throws ClassCastException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public void SetControlGONE(int id) {
		activity.findViewById(id).setVisibility(View.GONE);
	}

	public void SetControlVISIBLE(int id) {
		activity.findViewById(id).setVisibility(View.VISIBLE);
	}
}
