/*
 * Behaves like CustomDialog; its Builder inherits show, which still creates a CustomDialog.
 */
package com.hk515.entity;

import android.content.Context;

/**
 * 无标题对话框（录音时的提示框），与 CustomDialog 相同
 */
public class CustomDialog2 extends CustomDialog {

	public CustomDialog2(Context context) {
		super(context);
	}

	public static class Builder extends CustomDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
