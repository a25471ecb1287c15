/*
 * Touch handling is split between onInterceptTouchEvent, which can take a gesture away from a row,
 * and onTouchEvent. Both begin a gesture with startTouch and decide it once, through decideSlide,
 * as a left slide of one row, a vertical drag, or nothing yet, kept in mTouchState. A slide
 * scrolls the chosen child and dispatchDraw paints the uncovered pane. A vertical drag changes the
 * header's layout height at the top, or grows the footer's bottom padding at the end. Release
 * snaps these back or starts a refresh or load, and mPullRefreshing and mPullLoading block a
 * second one until stopRefresh or stopLoadMore.
 */
package com.tx.tongxun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tx.tongxun.R;

/**
 * 可下拉刷新、上拉（或点脚部）加载更多、左滑删除的列表。
 * <p>
 * 列表的第 0 项是下拉刷新的头部，所以数据的第 i 项在列表里是第 i + 1 项。下拉超过头部高度再松开，
 * 回调 IXListViewListener.onRefresh；列表到底后上拉、或点"查看更多"，回调 onLoadMore（要先
 * setPullLoadEnable(true)）。页面加载完后调用 stopRefresh / stopLoadMore 收起，setRefreshTime 写出
 * 上次刷新的时间。滚动时 onScrollListener 收到第一个可见项的位置，滚到最后一项时回调
 * onScrollListenerBottom。
 * <p>
 * setEnableSlidingDelete(true) 后，一行可以向左滑，右边露出"删除"；滑过行宽的三分之一再松开，
 * 这一行就像被长按一样报给页面：先交给 OnItemLongClickListener（位置同样含头部），
 * 页面没有处理时弹出这一行的上下文菜单（里面是页面给的删除等操作）。这一行随后滑回原处。
 */
public class SlidingDeleteListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 刷新、加载和滚动的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onScrollListener(int position);

		void onScrollListenerBottom();
	}

	// Pulled distance is divided by this, so the list feels resisted.
	private static final float OFFSET_RADIO = 1.8f;
	// A row slid left beyond this part of its width is reported on release.
	private static final float SLIDE_REPORT_PART = 1 / 3f;

	/**
	 * Gesture kinds held in mTouchState; a gesture leaves TOUCH_NONE at most once, because
	 * decideSlide is only called while the state is still TOUCH_NONE.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_VERTICAL = 1;
	private static final int TOUCH_SLIDE = 2;

	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Full header height: a pull beyond it arms a refresh, and a refresh holds the header at it.
	 */
	private int mHeaderContentHeight;
	private boolean mPullRefreshing = false;

	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	// How far the list is pulled up past its end, shown as extra padding under the footer.
	private int mFooterPull = 0;
	/**
	 * The footer content's own bottom padding from its layout, to which the pull is added.
	 */
	private int mFooterBasePadding;

	private boolean mEnableSlidingDelete = false;
	/**
	 * The child view being slid in this gesture, or null; mSlideOffset is how far, in pixels, it
	 * is scrolled left.
	 */
	private View mSlideRow;
	private int mSlideOffset = 0;
	private final Paint mDeletePaint = new Paint();
	private final Paint mDeleteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int mTouchSlop;
	private int mTouchState = TOUCH_NONE;
	private float mDownX;
	private float mDownY;
	private float mLastY;
	/**
	 * True while the last scroll callback saw the end, so onScrollListenerBottom fires once per
	 * arrival rather than on every scroll.
	 */
	private boolean mAtBottom = false;

	public SlidingDeleteListView(Context context) {
		super(context);
		init(context);
	}

	public SlidingDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlidingDeleteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// ListView lays out a 0-high row at its natural height, so the header's height is set on
		// a child of a wrapping row instead.
		LinearLayout headerRow = new LinearLayout(context);
		mHeaderView = inflater.inflate(R.layout.view_xlist_header, headerRow, false);
		headerRow.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderArrow = mHeaderView.findViewById(R.id.view_xlist_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.view_xlist_header_progress);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.view_xlist_header_hint);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.view_xlist_header_time);
		mHeaderContentHeight = getResources().getDimensionPixelSize(R.dimen.view_xlist_header_height);
		// Not selectable, and collapsed to 0 right away so it shows only while pulled or
		// refreshing.
		addHeaderView(headerRow, null, false);
		setHeaderHeight(0);

		// Inflated with this list as parent only to get list layout params; attaching is left to
		// addFooterView.
		View footer = inflater.inflate(R.layout.view_xlist_footer, this, false);
		mFooterContent = footer.findViewById(R.id.view_xlist_footer_content);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.view_xlist_footer_progress);
		mFooterHint = (TextView) footer.findViewById(R.id.view_xlist_footer_hint);
		mFooterBasePadding = mFooterContent.getPaddingBottom();
		addFooterView(footer, null, false);
		// Hidden until setPullLoadEnable(true); the click goes through startLoadMore, which
		// ignores it while disabled or already loading.
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		mDeletePaint.setColor(getResources().getColor(R.color.view_slide_delete_bg));
		mDeleteTextPaint.setColor(Color.WHITE);
		mDeleteTextPaint.setTextAlign(Paint.Align.CENTER);
		// 16sp turned into pixels for the current screen density.
		mDeleteTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 是否可以上拉（点脚部）加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Drops any load in progress so the footer returns to its idle hint.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			showFooterState(false);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否可以左滑一行
	 */
	public void setEnableSlidingDelete(boolean enable) {
		mEnableSlidingDelete = enable;
		if (!enable) {
			// A row caught half open is scrolled back.
			resetSlideRow();
		}
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// The flag is cleared first because setHeaderHeight leaves the arrow and hint alone
			// while refreshing; in this order it restores the pull look.
			setHeaderHeight(0);
		}
	}

	/**
	 * 加载完成，脚部回到"查看更多"
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			showFooterState(false);
		}
	}

	/**
	 * 头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		// Negative heights from an upward drag are clamped to 0, which hides the header.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
		// During a refresh only the height changes, so the spinner and loading hint stay.
		if (mPullRefreshing) {
			return;
		}
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		// With a 60-pixel header, height 61 shows the release hint with the arrow turned 180
		// degrees; 60 still shows the pull hint.
		boolean release = height > mHeaderContentHeight;
		mHeaderHint.setText(release ? R.string.view_xlist_header_release : R.string.view_xlist_header_pull);
		mHeaderArrow.setRotation(release ? 180 : 0);
	}

	private int getHeaderHeight() {
		// The last height set, not a measured one, so it is right even before layout.
		return mHeaderView.getLayoutParams().height;
	}

	private void showFooterState(boolean release) {
		// Loading takes precedence over the release flag.
		if (mPullLoading) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.view_pull_footer_loading);
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(release ? R.string.view_xlist_footer_release : R.string.view_xlist_footer_more);
		}
	}

	private void setFooterPull(int distance) {
		mFooterContent.setPadding(mFooterContent.getPaddingLeft(), mFooterContent.getPaddingTop(),
				mFooterContent.getPaddingRight(), mFooterBasePadding + Math.max(0, distance));
		// The clamped value is what the release check in onTouchEvent reads.
		mFooterPull = Math.max(0, distance);
		if (!mPullLoading) {
			// Release is shown past half the footer's height, e.g. beyond 25 pixels for a 50-pixel
			// footer.
			showFooterState(mFooterPull > mFooterContent.getHeight() / 2);
		}
	}

	private void startRefresh() {
		// Set before setHeaderHeight so that call keeps the loading look just given.
		mPullRefreshing = true;
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.view_xlist_header_loading);
		setHeaderHeight(mHeaderContentHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		showFooterState(false);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private boolean isDataRow(int position) {
		// Only adapter rows count: with one header, one footer and 12 positions, that is positions
		// 1 to 10.
		return position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount();
	}

	private void resetSlideRow() {
		if (mSlideRow != null) {
			mSlideRow.scrollTo(0, 0);
		}
		mSlideRow = null;
		mSlideOffset = 0;
		// Redrawn so dispatchDraw stops painting the pane.
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every press clears the last gesture's state and any row left slid.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_NONE) {
			// Rows that handle their own clicks still let a horizontal slide through to the list.
			if (decideSlide(ev)) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		// Raw screen Y for the pull deltas; the down point stays in list coordinates for
		// pointToPosition.
		mLastY = ev.getRawY();
		mTouchState = TOUCH_NONE;
		resetSlideRow();
	}

	private boolean decideSlide(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Needs a leftward move past the touch slop with twice as much across as down; with a slop
		// of 16, dx -20 and dy 8 qualifies, dy 12 does not (20 < 24).
		if (mEnableSlidingDelete && dx < -mTouchSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
			// The row is found from where the press began, not where the finger is now.
			int position = pointToPosition((int) mDownX, (int) mDownY);
			if (position != INVALID_POSITION && isDataRow(position)) {
				// Child indexes count from the first visible position, so the list position is
				// shifted by it.
				mSlideRow = getChildAt(position - getFirstVisiblePosition());
				mTouchState = TOUCH_SLIDE;
				return mSlideRow != null;
			}
		}
		// A clear vertical move settles the gesture as vertical, so a later sideways move cannot
		// start a slide.
		if (Math.abs(dy) > mTouchSlop) {
			mTouchState = TOUCH_VERTICAL;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE: {
			// Reached when the gesture was not taken in onInterceptTouchEvent, for example when no
			// child took the press.
			if (mTouchState == TOUCH_NONE && decideSlide(ev) && mSlideRow != null) {
				// The list's own press and long-press on this row are called off.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mTouchState == TOUCH_SLIDE) {
				// Measured from the press, not the last move, and clamped to the row width: press
				// at 300 and finger at 180 give 120.
				mSlideOffset = (int) Math.max(0, Math.min(mSlideRow.getWidth(), mDownX - ev.getX()));
				mSlideRow.scrollTo(mSlideOffset, 0);
				invalidate();
				return true;
			}
			// mLastY advances on every vertical move, so the pull grows by each step's delta.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only with the header row on screen, and either a header already showing or the
			// finger moving down; during a refresh the header stays at its held height.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)
					&& !mPullRefreshing) {
				// Resisted: 90 pixels of finger movement add 50 to the header.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				// Keeps the list pinned at its top while the header grows.
				setSelection(0);
				// The list's own press and long-press on the row under the finger are called off.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				// Consumed, so the list itself does not scroll.
				return true;
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				setFooterPull((int) (mFooterPull - deltaY / OFFSET_RADIO));
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (mTouchState == TOUCH_SLIDE) {
				// Kept because resetSlideRow clears mSlideRow.
				View row = mSlideRow;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				// Computed before resetSlideRow, which zeroes mSlideOffset; only a lift counts,
				// and with a 720-pixel row the offset must exceed 240.
				boolean report = ev.getAction() == MotionEvent.ACTION_UP
						&& mSlideOffset > row.getWidth() * SLIDE_REPORT_PART;
				resetSlideRow();
				mTouchState = TOUCH_NONE;
				if (report) {
					// Reported the way a long press is: item long-click listener, then the
					// row's context menu.
					showContextMenuForChild(row);
				}
				// The list's own handling of the lift is skipped, so no click fires on the row.
				return true;
			}
			mTouchState = TOUCH_NONE;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				// A refresh starts only on a lift beyond the full header height; a cancelled or
				// shorter pull collapses the header.
				if (getHeaderHeight() > mHeaderContentHeight && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFooterPull > 0) {
				// Decided before setFooterPull(0) resets mFooterPull; as with the header, only a
				// lift past half the footer height loads.
				boolean load = mFooterPull > mFooterContent.getHeight() / 2
						&& ev.getAction() == MotionEvent.ACTION_UP;
				setFooterPull(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The getParent check skips a row view no longer among this list's children.
		if (mSlideRow != null && mSlideOffset > 0 && mSlideRow.getParent() == this) {
			// The "delete" pane uncovered at the right of the slid row.
			float left = mSlideRow.getRight() - mSlideOffset;
			canvas.drawRect(left, mSlideRow.getTop(), mSlideRow.getRight(), mSlideRow.getBottom(), mDeletePaint);
			canvas.save();
			// Clipped to the pane so the text is cut off, rather than drawn over the row, while
			// the pane is narrow.
			canvas.clipRect(left, mSlideRow.getTop(), mSlideRow.getRight(), mSlideRow.getBottom());
			// Baseline that centres the text vertically: ascent is negative, so subtracting half
			// of ascent plus descent puts the baseline below the row's middle.
			float cy = (mSlideRow.getTop() + mSlideRow.getBottom()) / 2f
					- (mDeleteTextPaint.ascent() + mDeleteTextPaint.descent()) / 2;
			canvas.drawText(getResources().getString(R.string.view_slide_delete),
					left + mSlideOffset / 2f, cy, mDeleteTextPaint);
			canvas.restore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mListViewListener == null) {
			return;
		}
		mListViewListener.onScrollListener(firstVisibleItem);
		// At the end when the visible range reaches the last position, e.g. 8 + 5 >= 13; an empty
		// list never counts.
		boolean atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (atBottom && !mAtBottom) {
			mListViewListener.onScrollListenerBottom();
		}
		mAtBottom = atBottom;
	}
}
