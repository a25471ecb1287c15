/*
 * Measures and places the visible children in rows, moving a child to a new row when its width
 * plus margins would pass the row's limit, then reports the resulting height and row count to the
 * listener. onMeasure works out the rows and stores the count in lines; onLayout runs after it,
 * repeats the same wrap rule on the final width to position children, and compares both figures
 * with those last reported. Children marked GONE take no space and never start a row.
 */
package com.tx.tongxun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子视图从左到右排，一行放不下就换到下一行（考虑子视图的外边距）。
 * <p>
 * 布局变化时通过 OnLineChangeListener 告诉页面：flags 为 FLAG_HEIGHT 时 line 是本布局新的高度（像素，
 * 含内边距，不小于 minHeight）；flags 为 FLAG_LINES 时 line 是现在的行数（没有子视图时为 0）。
 * 两者都只在数值变化时回调，第一次布局时各回调一次。
 */
public class FlowLayout extends ViewGroup {

	/** line 是新的高度 */
	public static final int FLAG_HEIGHT = 1;
	/** line 是新的行数 */
	public static final int FLAG_LINES = 2;

	/**
	 * 高度或行数变化的回调
	 */
	public interface OnLineChangeListener {
		void OnLineChange(int flags, int line);
	}

	private OnLineChangeListener listener;
	/**
	 * Starting at -1, which no measured height or row count equals, makes the first layout report
	 * both values.
	 */
	private int lastHeight = -1;
	private int lastLines = -1;
	/**
	 * Written by onMeasure and read by onLayout, so the row count reported is the one from the
	 * latest measure pass.
	 */
	private int lines = 0;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(OnLineChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit every child fits on one row.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int contentWidth = 0;
		int contentHeight = 0;
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The count > 0 test keeps the first child on the first row even when it is wider than
			// the limit, so no empty row is counted. Example: a limit of 300 and children 120, 120
			// and 120 wide give rows of 240 and 120, two lines and a content width of 240.
			if (count > 0 && lineWidth + cw > maxLineWidth) {
				contentWidth = Math.max(contentWidth, lineWidth);
				contentHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
				// count is the number of rows: it becomes 1 at the first visible child and rises
				// by one at each wrap, so it stays 0 when every child is GONE.
				count++;
			} else if (count == 0) {
				count = 1;
			}
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		// The last row is never closed inside the loop, so its width and height are added here.
		contentWidth = Math.max(contentWidth, lineWidth);
		contentHeight += lineHeight;
		lines = count;

		int width = resolveSize(Math.max(contentWidth + getPaddingLeft() + getPaddingRight(),
				getSuggestedMinimumWidth()), widthMeasureSpec);
		int height = resolveSize(Math.max(contentHeight + getPaddingTop() + getPaddingBottom(),
				getSuggestedMinimumHeight()), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		boolean first = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same wrap rule as onMeasure, with the limit taken from the laid-out width.
			if (!first && x + cw > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			first = false;
			// The margins offset the child inside its slot, and x then advances by the full slot
			// width including both margins.
			child.layout(x + lp.leftMargin, y + lp.topMargin,
					x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
			x += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		// The content height, which the page may use for the box around this layout.
		int height = Math.max(y + lineHeight + getPaddingBottom(), getSuggestedMinimumHeight());
		if (listener != null) {
			if (height != lastHeight) {
				lastHeight = height;
				listener.OnLineChange(FLAG_HEIGHT, height);
			}
			if (lines != lastLines) {
				lastLines = lines;
				listener.OnLineChange(FLAG_LINES, lines);
			}
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Only MarginLayoutParams pass, so the casts in onMeasure and onLayout hold; other params
		// are converted by generateLayoutParams.
		return p instanceof MarginLayoutParams;
	}
}
