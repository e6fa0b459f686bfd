/*
 * The dialog drops its title bar in the constructor, before any content is set, as
 * requestWindowFeature requires; Builder stores a view and makes a new dialog with it on each
 * show.
 */
package com.hk515.entity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 无标题对话框，内容为给定的 View
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private Context context;
		private View view;
		private Dialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public void setView(View view) {
			this.view = view;
		}

		public void show() {
			dialog = new CustomDialog(context);
			dialog.setContentView(view);
			dialog.show();
		}

		/**
		 * Closes only the dialog from the latest show; before any show it does nothing.
		 */
		public void dismiss() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
