/*
 * Holds two TextView references of a list row so they are reused without lookup.
 */
package com.hk515.common;

import android.widget.TextView;

class ViewHolder {
	TextView tvName;
	TextView tvCandT;
}
