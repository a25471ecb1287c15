/*
 * Runs once per process before any activity. It publishes itself through the static instance that
 * BaseActivity.getUser_2 depends on, and it sets up the ImageLoader singleton and LocalDisplay for
 * the rest of the app.
 */
package com.tx.tongxun.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.srain.cube.util.LocalDisplay;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：保存打开的界面以便统一退出，并初始化图片加载器和屏幕尺寸
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// ImageLoader must be initialized before any displayImage call, such as the ones the
		// adapters make.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		LocalDisplay.init(this);
	}

	/** 添加打开的界面 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有界面（进程不退出） */
	public void exit(Context context) {
		// Activities that are already finishing are skipped; the list is then cleared so it keeps
		// no references to finished activities.
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
