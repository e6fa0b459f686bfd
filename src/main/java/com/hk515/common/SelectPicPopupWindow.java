/*
 * Both photo buttons share one caller listener, so it has to tell them apart by the clicked view's
 * id; the window spans the full width and is as tall as its content.
 */
package com.hk515.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.hk515.activity.R;

/**
 * 选择图片的弹出窗口：拍照、从相册选择交给调用者的监听，取消关闭窗口
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// 点窗口外面也关闭
		setFocusable(true);
		// A background drawable is needed for outside touches to dismiss the window on older
		// platform versions; a transparent one keeps the layout's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
