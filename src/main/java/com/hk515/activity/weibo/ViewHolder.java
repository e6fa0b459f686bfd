/*
 * Package-private holder for one TextView, one ImageView and one View.
 */
package com.hk515.activity.weibo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView txtDepartment;
	ImageView imgGou;
	View re_department;
}
