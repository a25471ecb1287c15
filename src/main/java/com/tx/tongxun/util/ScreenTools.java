/*
 * A process-wide singleton that converts dp to pixels and reports the screen width, both taken
 * from the display metrics of the application context.
 */
package com.tx.tongxun.util;

import android.content.Context;

/**
 * 屏幕尺寸工具类
 */
public class ScreenTools {

	private static ScreenTools mScreenTools;
	private Context context;

	/**
	 * Keeping the application context, not the caller's, stops the singleton from holding on to an
	 * Activity.
	 */
	private ScreenTools(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ScreenTools instance(Context context) {
		if (mScreenTools == null) {
			mScreenTools = new ScreenTools(context);
		}
		return mScreenTools;
	}

	/** dp转px，四舍五入：例如密度3时30dp为90px */
	public int dip2px(float dpValue) {
		return (int) (dpValue * getDensity() + 0.5f);
	}

	/** 屏幕宽度（px） */
	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	private float getDensity() {
		return context.getResources().getDisplayMetrics().density;
	}
}
