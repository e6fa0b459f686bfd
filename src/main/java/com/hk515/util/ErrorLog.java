/*
 * Logs a caught throwable at warn level, using its toString as the message.
 */
package com.hk515.util;

import android.util.Log;

/**
 * 异常日志：把捕获的异常写到 logcat
 */
public class ErrorLog {

	public static void W(String tag, Throwable e) {
		Log.w(tag, String.valueOf(e), e);
	}
}
