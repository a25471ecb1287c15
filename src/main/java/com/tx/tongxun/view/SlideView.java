/*
 * A list row that slides sideways to uncover a pane on its right, driven by touch events the
 * owning list forwards to onRequireTouchEvent. The row scrolls its own content with scrollTo, so
 * getScrollX alone records how far it is open, from 0 up to the pane's width. mLastX and mLastY
 * keep the previous event's point, so each move is measured from the event before it. A release
 * snaps the row fully open or shut and reports this to the listener; shrink and deleteCell close
 * it from code.
 */
package com.tx.tongxun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tx.tongxun.R;

import java.util.List;

/**
 * 可左滑显示删除按钮的列表行。内容视图铺满整行，删除区（R.id.holder，内含 R.id.delete_holder）
 * 在其右侧，左滑时露出。触摸由所在的 ListViewCompat 转交给 onRequireTouchEvent。
 */
public class SlideView extends LinearLayout {

	/** 已收起 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** 开始滑动 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 已完全展开 */
	public static final int SLIDE_STATUS_ON = 2;

	/**
	 * 滑动状态变化的回调，status 为上面三个常量之一
	 */
	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	// A move counts as a slide only when it is at least this much more horizontal than vertical.
	private static final int TAN = 2;

	private FrameLayout mViewContent;
	private View mHolder;
	private OnSlideListener mOnSlideListener;
	private int mLastX = 0;
	private int mLastY = 0;

	public SlideView(Context context) {
		super(context);
		initView();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.HORIZONTAL);
		View.inflate(getContext(), R.layout.view_slide, this);
		mViewContent = (FrameLayout) findViewById(R.id.view_slide_content);
		mHolder = findViewById(R.id.holder);
	}

	/**
	 * 设置这一行的内容视图
	 */
	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * 收起删除区
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			scrollTo(0, 0);
		}
	}

	/**
	 * 处理所在列表转来的触摸事件：左右移动时跟随手指，松手时展开到删除区全宽，或者收起
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Read before the switch; a pane not yet laid out has width 0, which pins every move and
		// release at 0.
		int holderWidth = mHolder.getWidth();
		int scrollX = getScrollX();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			// Example: a move of 10 across and 6 down is ignored (10 < 12), yet mLastX and mLastY
			// still advance below, so that distance is dropped.
			if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
				break;
			}
			// A finger moving left gives a negative deltaX and opens the row further: scrollX 50
			// and deltaX -30 give 80, kept between 0 and the pane width.
			int newScrollX = Math.max(0, Math.min(holderWidth, scrollX - deltaX));
			scrollTo(newScrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Opens fully once three quarters of the delete pane show; otherwise closes.
			int finalScrollX = scrollX - holderWidth * 0.75 > 0 ? holderWidth : 0;
			scrollTo(finalScrollX, 0);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, finalScrollX == 0 ? SLIDE_STATUS_OFF
						: SLIDE_STATUS_ON);
			}
			break;
		}

		// Stored for every action, including the press, so the first move is measured from the
		// down point.
		mLastX = x;
		mLastY = y;
	}

	/**
	 * 删除一行：收起该行，从数据中移除 position 处的项并刷新列表
	 */
	public static void deleteCell(BaseAdapter adapter, List<?> list, SlideView row,
			int position) {
		// Closed first so that this view, if the adapter later reuses it for another item, does
		// not show open.
		row.shrink();
		list.remove(position);
		adapter.notifyDataSetChanged();
	}
}
