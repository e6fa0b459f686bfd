/*
 * Caches the picture, content, name, time and long-press container views of one reply row.
 */
package com.hk515.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder1 {
	ImageView img_pic;
	TextView txt_content;
	TextView txt_name;
	TextView txt_time;
	View rl;
}
