package com.tx.tongxun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.Arrays;

/**
 * 一个视图里的完整折线图：左边是 ChartViewleft 画的Y轴，右边是 ChartViewright 画的X轴、网格和折线，
 * 两者拼在一起，和成长报告页并排摆放的两个视图一样。
 * <p>
 * Y轴标签从"0"起等距排列（例如 "0","2","4"）。ChartViewright 把数值 0 画在X轴上、数值 Yvalue 画在
 * 最低一条网格线上，所以这里把"0"写在X轴旁，其余标签依次写在网格线上，并以标签的间距作为 Yvalue。
 * 宽度按视图的宽度均分给各天。
 */
public class ChartView extends ChartViewright {

	// 左边的Y轴
	private ChartViewleft axis;
	// 写在X轴旁的最低标签
	private String zeroLabel;
	// 网格线上的标签个数
	private int labelCount;

	public ChartView(Context context) {
		super(context);
		axis = new ChartViewleft(context);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		axis = new ChartViewleft(context);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		axis = new ChartViewleft(context);
	}

	@Override
	public void SetInfo(String[] XLabels, String[] YLabels, String[] AllData, String strTitle) {
		String[] labels = YLabels;
		zeroLabel = null;
		if (YLabels.length > 1) {
			try {
				float step = Float.parseFloat(YLabels[1]) - Float.parseFloat(YLabels[0]);
				if (step > 0) {
					Yvalue = step;
					zeroLabel = YLabels[0];
					labels = Arrays.copyOfRange(YLabels, 1, YLabels.length);
				}
			} catch (NumberFormatException e) {
				// Labels that are not numbers are drawn as they are, with the default Yvalue.
			}
		}
		labelCount = labels.length;
		super.SetInfo(XLabels, labels, AllData, strTitle);
		axis.SetInfo(XLabels, labels, AllData, strTitle);
		// Callers size the view as YLength + getYScale(); one more step leaves room for the X
		// labels drawn below the axis, the same height ChartViewright measures for itself.
		YLength = YScale * (labelCount + 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int axisX = axis.XPoint;
		XScale = Math.max(1, (getWidth() - axisX) / (XLabel.length + 2));
		// The grid part fills its area white, so it is clipped to the right of the Y axis and the
		// axis part is drawn after it, clipped to its left.
		canvas.save();
		canvas.clipRect(axisX, 0, getWidth(), getHeight());
		canvas.translate(axisX, 0);
		super.onDraw(canvas);
		canvas.restore();

		canvas.save();
		canvas.clipRect(0, 0, axisX + 1, getHeight());
		axis.onDraw(canvas);
		canvas.restore();
		// The right half of the arrow, which the clip above cut off.
		canvas.drawLine(axisX, axis.length3, axisX + 3, axis.length3 + axis.length1, axis.paint);
		if (zeroLabel != null) {
			canvas.drawText(zeroLabel, 0, (labelCount + 1) * YScale, axis.paint);
		}
	}
}
