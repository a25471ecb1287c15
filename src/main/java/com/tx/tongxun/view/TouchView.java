/*
 * onDraw works out the area inside the padding, moves the canvas to its corner and calls render,
 * so subclasses draw from (0, 0).
 */
package com.tx.tongxun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图表视图的基类：子类在 render 中画出整张图，背景和内边距由这里处理。
 */
public abstract class TouchView extends View {

	public TouchView(Context context) {
		super(context);
	}

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 在内边距以内的区域作图，width、height 为该区域的大小
	 */
	protected abstract void render(Canvas canvas, int width, int height);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// render is skipped when padding leaves no room, e.g. width 100 with padding 60 and 50
		// gives -10.
		if (w <= 0 || h <= 0) {
			return;
		}
		// Saved and restored so the shift does not carry over to later drawing.
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		render(canvas, w, h);
		canvas.restore();
	}
}
