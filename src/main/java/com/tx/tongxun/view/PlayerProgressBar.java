/*
 * setProgress clamps and stores a percentage, then requests a redraw; onDraw derives the ring from
 * the padded size and draws a faint full track, a white arc over it and the number in the centre.
 * onMeasure asks for a 48dp square unless the parent imposes a size.
 */
package com.tx.tongxun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 播放器缓冲进度：一个圆环，按百分比画出已缓冲的弧，中间写出百分比。
 */
public class PlayerProgressBar extends View {

	/**
	 * Always within 0..100 because setProgress clamps it; for example 150 is kept as 100 and -5 as
	 * 0.
	 */
	private int mProgress = 0;
	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public PlayerProgressBar(Context context) {
		super(context);
		init();
	}

	public PlayerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayerProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeWidth(stroke);
		mTrackPaint.setColor(0x66FFFFFF);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(stroke);
		mArcPaint.setColor(Color.WHITE);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/**
	 * 设置缓冲百分比（0～100）。播放器的回调可能不在主线程，所以用 postInvalidate 重画。
	 */
	public void setProgress(int percent) {
		mProgress = Math.max(0, Math.min(100, percent));
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps 48dp unless the parent gives an EXACTLY size or a smaller AT_MOST
		// limit, which then wins.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mArcPaint.getStrokeWidth() / 2;
		float r = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - half;
		if (r <= 0) {
			return;
		}
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
		// Starts at 12 o'clock and goes clockwise; 25% sweeps 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mArcPaint);
		// Subtracting half of ascent plus descent puts the text's vertical middle on cy.
		canvas.drawText(mProgress + "%", cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
	}
}
