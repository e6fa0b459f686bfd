/*
 * Static checks on external storage: mounted with read-only counting as available, mounted
 * read-only, and free space.
 */
package com.hk515.common;

import android.os.Environment;
import android.os.StatFs;

/**
 * SD 卡状态
 */
public class CommonUtils {

	public static boolean isSDCardAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isSDCardReadOnly() {
		return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
	}

	/** SD 卡上还有可用空间 */
	public static boolean isSDCardStorageAvailable() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Any free byte usable by the app makes this true.
		return stat.getAvailableBytes() > 0;
	}
}
