/*
 * Draws a fixed vertical axis on a white background, with one short tick and one text label for
 * each entry of YLabel and a vertical line with an arrowhead at the top. SetInfo replaces the
 * labels, data and title. onDraw and onMeasure both read YLabel and YScale, so these should be set
 * before layout if the measured height is to match them. Tick rows fall at (n - i) * YScale, the
 * same heights at which ChartViewright draws its horizontal grid lines. With equal label counts
 * and scales, the two views can line up side by side.
 */
package com.tx.tongxun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.tx.tongxun.R;

import org.xclcharts.common.DensityUtil;

public class ChartViewleft extends View {
	
	//画x轴原点
	public int XPoint = DensityUtil.dip2px(getContext(), 40);
	//画y轴原点
	public int YPoint = DensityUtil.dip2px(getContext(), 180);
	//y轴之间的间隔
	public int YScale = DensityUtil.dip2px(getContext(), 40);
	//刻画y的直线的长度
	public int length1 = DensityUtil.dip2px(getContext(), 3);
	//刻画标签文字的长度(刻在y上)
	public int length2 = DensityUtil.dip2px(getContext(), 20);
	//刻画y轴箭头的长度
	public int length3 = DensityUtil.dip2px(getContext(), 10);
	//刻画x箭头的长度
	public int length4 = DensityUtil.dip2px(getContext(), 30);
	
	//y轴总长度
	public static int YLength = 340;

	//y轴标签
	private String[] YLabel = {"<12.5KG","14.5KG","16.5KG","18.5KG","20.5KG","22.5KG",">24.5KG"};
	//数据
	public String[] Data ;
	
	public String Title = "显示的标题";
	public ChartViewleft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChartViewleft(Context context) {
		super(context);
	}

	public ChartViewleft(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Replaces labels, data and title, then sets YLength and YPoint to YScale times the label
	 * count, so 7 labels at 40 px give 280. YLength is static, so this value is shared by every
	 * ChartViewleft instance.
	 */
	public void SetInfo(String[] XLabels,String[] YLabels,String[] AllData,String strTitle) {
		YLabel = YLabels;
		Data = AllData;
		Title = strTitle;
		YLength = YScale*YLabels.length;
		YPoint = YScale*YLabels.length;
	}
	public int getYScale() {
		return YScale;
	}

	public void setYScale(int yScale) {
		YScale = yScale;
	}
	/**
	 * Like the four-argument form, but takes YScale from the caller and leaves YLength and YPoint
	 * as they were.
	 */
	public void SetInfo(String[] XLabels,String[] YLabels,String[] AllData,String strTitle,int XScale,int YScale,int X_Scale,int Y_Scale) {
		YLabel = YLabels;
		Data = AllData;
		Title = strTitle;
		this.YScale = YScale;
	}
	/**
	 * Recreated on every onDraw call and holds the stroke, text size and color for that pass.
	 */
	Paint paint;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		//轴线画笔
		paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(true);// 设置画笔的锯齿效果
		paint.setTextSize(DensityUtil.dip2px(getContext(), 10));
		paint.setColor(getResources().getColor(R.color.aacc));
		//画y轴的坐标标签
		for(int i =0;i<YLabel.length;i++){
			// The tick for label i runs length1 to the right of the axis at y = (n - i) * YScale,
			// so label 0 sits lowest. With 7 labels and YScale 40 px, the ticks fall at 280, 240,
			// and so on up to 40.
			canvas.drawLine(XPoint, (YLabel.length-i)*YScale, XPoint+length1, (YLabel.length-i)*YScale, paint);
			//将文字放到Y轴的末尾 省的在顶上和下面划

			try {
				// Text starts at x = 0 with its baseline on the tick's y, and both branches give
				// (n - i) * YScale. An exception while drawing, such as a null label, is swallowed
				// so the remaining labels still draw.
				if(i==0) canvas.drawText(YLabel[i], 0, YLabel.length*YScale, paint);
				else canvas.drawText(YLabel[i], 0, (YLabel.length-i)*YScale, paint);
			} catch (Exception e) {
			}
		}
		// The axis runs from length3 at the top down to (n + 1) * YScale, one step below the
		// lowest tick, which is the height of ChartViewright's x-axis.
		canvas.drawLine(XPoint, length3, XPoint, (YLabel.length+1)*YScale, paint);
		//画箭头
		canvas.drawLine(XPoint, length3, XPoint-3, length3+length1, paint);
		// Together with the stroke above, this forms the arrowhead: two strokes 3 px either side
		// of the tip, each ending length1 lower.
		canvas.drawLine(XPoint, length3, XPoint+3, length3+length1, paint);
		
	}
	/**
	 * Takes the parent's size when it is exact. Otherwise the width is XPoint + 3 plus padding and
	 * the height is (n + 2) * YScale plus padding; for example, 7 labels at 40 px give 360 px.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		 int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		 int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		 int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		 
		 int width;   
		 int height;
		 //计算自定义的view在wrap_content的情况下的合适大小
		 
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			width = (int) (XPoint+3 + getPaddingLeft() + getPaddingRight());
		}
		
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = (int) ((YLabel.length+2)*YScale + getPaddingTop() + getPaddingBottom());
		}
			
		setMeasuredDimension(width, height);
	}

	/**
	 * Sums each character's width rounded up, so widths 5.2 and 6.1 give 6 + 7 = 13. Null or empty
	 * text gives 0.
	 */
	public int getTextWidth(Paint paint, String str) {
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}
}
