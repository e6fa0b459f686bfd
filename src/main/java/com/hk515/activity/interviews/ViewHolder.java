/*
 * Holds one subscription row's name label and check box for reuse.
 */
package com.hk515.activity.interviews;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 订阅科室列表一行的控件
 */
public class ViewHolder {
	TextView txt_name;
	public CheckBox cb;
}
