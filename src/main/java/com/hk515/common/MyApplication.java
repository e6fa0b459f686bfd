/*
 * Initializes the shared ImageLoader once at app start and tracks activities that register
 * themselves, so that exit can finish them.
 */
package com.hk515.common;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 全局 Application：管理打开着的 Activity，退出时逐个关闭
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * The framework constructs the Application, so instance points at the running app from then
	 * on.
	 */
	public MyApplication() {
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 各页面用 ImageLoader.getInstance().displayImage 显示网络图片
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Returns that instance, and builds a bare one only if none was constructed yet.
	 */
	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭所有 Activity，退出程序 */
	public void exit() {
		// Loops over a copy, so removeActivity calls during the loop cannot disturb iteration; the
		// list is emptied afterwards.
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
