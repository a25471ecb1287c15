package com.tx.tongxun.ui;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * 功能键弹出的对话框式页面（DiaryDetailActivity、VideoPlayActivity 的 functionKey 不带参数打开它）。
 * It shows over the screen that opened it; a tap closes it.
 */
public class DialogActivity extends Activity {

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			finish();
		}
		return true;
	}
}
