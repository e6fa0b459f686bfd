/*
 * Full-screen, non-focusable popup over an activity's decor view that shows a waiting message.
 * show may be called before the window exists, and dismissLoading can cancel it before it ever
 * appears.
 */
package com.hk515.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk515.activity.R;

/**
 * 页面加载时盖在当前页面上的等待框（布局 loading）
 */
public class LoadingPopWindow extends PopupWindow {
	private Activity activity;
	private TextView txt_loading;
	/** 是否应显示；在页面窗口就绪前调用 show 时先记下，窗口就绪后再显示 */
	private boolean wanted = false;

	public LoadingPopWindow(Activity activity) {
		super(LayoutInflater.from(activity).inflate(R.layout.loading, null), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.activity = activity;
		txt_loading = (TextView) getContentView().findViewById(R.id.loading);
		setFocusable(false);
	}

	public void show() {
		show(activity.getString(R.string.tip_init));
	}

	public void show(String message) {
		txt_loading.setText(message);
		wanted = true;
		final View parent = activity.getWindow().getDecorView();
		if (parent.getWindowToken() != null) {
			showOn(parent);
		} else {
			// onCreate 中调用时页面窗口尚未加入，等其加入后再显示
			parent.post(new Runnable() {
				@Override
				public void run() {
					// Runs later, so showOn checks wanted again; a dismissLoading in between
					// leaves the popup hidden.
					showOn(parent);
				}
			});
		}
	}

	private void showOn(View parent) {
		// Showing needs the decor view to be attached to a window, and a finishing activity is
		// skipped because its window is about to go.
		if (wanted && !isShowing() && !activity.isFinishing() && parent.getWindowToken() != null) {
			showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	public void dismissLoading() {
		wanted = false;
		if (isShowing()) {
			dismiss();
		}
	}
}
