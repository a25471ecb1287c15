package com.tx.tongxun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图例用的实心圆点，颜色由 setColor 设置，圆在内边距之内居中。
 */
public class DrawCircleView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawCircleView(Context context) {
		super(context);
		paint.setColor(Color.GRAY);
	}

	public DrawCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
	}

	public DrawCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.GRAY);
	}

	/**
	 * 设置圆点颜色（颜色值，不是资源id）
	 */
	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float r = Math.min(w, h) / 2f;
		if (r <= 0) {
			return;
		}
		canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, r, paint);
	}
}
