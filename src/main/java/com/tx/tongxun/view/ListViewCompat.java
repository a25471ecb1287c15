/*
 * At each finger-down, finds the row under the finger and forwards that event and every later one
 * of the gesture to the row's slide view before the list handles it.
 */
package com.tx.tongxun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.tx.tongxun.entity.ContactEntity;

/**
 * 行可左滑删除的ListView。按下时找到手指下那一项（ContactEntity）的 slideView，
 * 此后的触摸事件也交给它处理，行就能随手指滑开或收起。
 */
public class ListViewCompat extends ListView {

	/**
	 * Kept from one ACTION_DOWN to the next; null when the press missed every row.
	 */
	private SlideView mFocusedItemView;

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			if (position != INVALID_POSITION) {
				// Every item of the adapter must be a ContactEntity or this cast fails.
				ContactEntity data = (ContactEntity) getItemAtPosition(position);
				mFocusedItemView = data.slideView;
			} else {
				mFocusedItemView = null;
			}
		}
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
		}
		// The list still gets each event, so it can scroll and report item clicks as well.
		return super.onTouchEvent(event);
	}
}
