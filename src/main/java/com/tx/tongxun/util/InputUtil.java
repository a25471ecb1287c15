/*
 * Shows or hides the soft keyboard for a given view through the InputMethodManager.
 */
package com.tx.tongxun.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class InputUtil {

	/** 让v获得焦点并弹出软键盘 */
	public static void ShowKeyboard(View v) {
		// Focus is taken first because showSoftInput works on the view that has focus; without it
		// the keyboard may not appear.
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 收起v所在窗口的软键盘 */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
