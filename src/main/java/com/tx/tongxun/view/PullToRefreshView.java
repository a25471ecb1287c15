/*
 * The footer is inflated in the constructors but added in onFinishInflate, after the XML children,
 * so the content is child 0 and the footer sits below the visible area; pulling scrolls this view
 * up to reveal it. onInterceptTouchEvent takes over a gesture once the finger has moved up past
 * the touch slop with the content at its bottom. onTouchEvent then follows the finger, and on
 * release either holds at the footer's height and calls the listener or scrolls back. mRefreshing
 * blocks both until onFooterRefreshComplete.
 */
package com.tx.tongxun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tx.tongxun.R;

/**
 * 上拉加载更多的容器：布局里放一个内容视图（如 GridView），内容滚到底后继续上拉，下面露出
 * "上拉加载更多"；拉过脚部的高度再松开，就停在"正在加载"并回调 OnFooterRefreshListener，
 * 页面加载完后调用 onFooterRefreshComplete 收起。
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * 上拉加载的回调
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private View mFooterView;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	/**
	 * Set in each constructor because a final field must be assigned in all of them.
	 */
	private final int mTouchSlop;
	private float mLastDownY;
	private float mPullStartY;
	private boolean mPulling = false;
	private boolean mRefreshing = false;

	public PullToRefreshView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.view_pull_footer, this, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.view_pull_footer_text);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.view_pull_footer_progress);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(mFooterView);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * 加载完成，收起脚部
	 */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.view_pull_footer_pull);
		// Scrolling back to 0 hides the footer again below the bottom edge.
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The footer is a child only when the view was inflated from XML; a view built in code
		// never adds it, so these steps are skipped.
		if (mFooterView.getParent() == this) {
			// The footer lies below the visible area, at its own height.
			mFooterView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mFooterView.getParent() == this) {
			int h = b - t;
			// Placed just past the bottom edge, from h to h plus its height, so it shows only when
			// scrollY is positive.
			mFooterView.layout(0, h, r - l, h + mFooterView.getMeasuredHeight());
		}
	}

	/**
	 * Whether the content (the first child) shows its last row or cannot scroll further down.
	 */
	private boolean isContentAtBottom() {
		View content = getChildAt(0);
		if (content == null || content == mFooterView) {
			return true;
		}
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			int count = list.getCount();
			if (count == 0) {
				return true;
			}
			// Example: with 10 items, position 9 must be visible and its bottom must lie at or
			// above the list's height less its bottom padding, such as 790 within 800 - 10.
			if (list.getLastVisiblePosition() < count - 1) {
				return false;
			}
			View last = list.getChildAt(list.getChildCount() - 1);
			return last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		// For other content, being at the bottom means it cannot scroll further down.
		return !content.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While loading, touches pass to the children unchanged.
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastDownY - ev.getY() > mTouchSlop && isContentAtBottom()) {
				mPulling = true;
				mPullStartY = ev.getY();
				// Returning true sends the rest of the gesture to onTouchEvent with mPulling
				// already set, and the child receives ACTION_CANCEL.
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			// Consumes touches that reach this view while loading, so the footer stays where it
			// is.
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch, e.g. an empty grid.
			mLastDownY = event.getY();
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) {
				if (mLastDownY - event.getY() > mTouchSlop && isContentAtBottom()) {
					mPulling = true;
					mPullStartY = event.getY();
				}
				return true;
			}
			// Half the finger's travel, so the pull feels resisted.
			int offset = (int) Math.max(0, (mPullStartY - event.getY()) / 2);
			scrollTo(0, offset);
			mFooterText.setText(offset >= mFooterView.getMeasuredHeight()
					? R.string.view_pull_footer_release : R.string.view_pull_footer_pull);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// A footer of zero height never starts a load; the view scrolls exactly to the
				// footer's height so the whole footer shows while loading.
				if (getScrollY() >= mFooterView.getMeasuredHeight() && mFooterView.getMeasuredHeight() > 0) {
					mRefreshing = true;
					scrollTo(0, mFooterView.getMeasuredHeight());
					mFooterProgress.setVisibility(View.VISIBLE);
					mFooterText.setText(R.string.view_pull_footer_loading);
					if (mOnFooterRefreshListener != null) {
						mOnFooterRefreshListener.onFooterRefresh(this);
					}
				} else {
					scrollTo(0, 0);
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
