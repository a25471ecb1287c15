/*
 * Forwards interception to ViewPager and, when that throws IllegalArgumentException, logs the
 * exception instead of letting it propagate.
 */
package com.tx.tongxun.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager。两指缩放时 ViewPager 可能在 onInterceptTouchEvent 里抛出
 * IllegalArgumentException（pointerIndex out of range），这里把它吞掉，不拦截这次事件。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Not intercepting leaves the event with the child view under the finger.
			return false;
		}
	}
}
