/*
 * Image view built around one bitmap, with its bounds adjusted so the bitmap keeps its aspect
 * ratio.
 */
package com.hk515.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 显示一张大图的区域
 */
public class ViewArea extends ImageView {

	public ViewArea(Context context, Bitmap bitmap) {
		super(context);
		setAdjustViewBounds(true);
		setImageBitmap(bitmap);
	}
}
