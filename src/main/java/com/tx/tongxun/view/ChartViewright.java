/*
 * Draws a line chart with a horizontal grid line for each YLabel row, plus a vertical grid line, a
 * label and a dot for each XLabel column. It also draws segments joining the valid points, an
 * x-axis with an arrowhead, and the title. YCoord parses each Data entry and maps it to a pixel
 * height, using Yvalue as the value per grid step. Entries that fail to parse become -999 and are
 * left out of the joined line. Data needs at least as many entries as XLabel, since onDraw indexes
 * it by column.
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

public class ChartViewright extends View {
	
	//画x轴原点
	public int XPoint = DensityUtil.dip2px(getContext(), -3);
	//画y轴原点
	public int YPoint = DensityUtil.dip2px(getContext(), 180);
	//x轴之间的间隔
	public int XScale = DensityUtil.dip2px(getContext(), 40);
	//y轴之间的间隔
	public int YScale = DensityUtil.dip2px(getContext(), 40);
	//刻画y的直线的长度
	public int length1 = DensityUtil.dip2px(getContext(), 3);
	//刻画标签文字的长度(刻在x上)
	public int length2 = DensityUtil.dip2px(getContext(), 20);
	//刻画y轴箭头的长度
	public int length3 = DensityUtil.dip2px(getContext(), 10);
	//刻画x箭头的长度
	public int length4 = DensityUtil.dip2px(getContext(), 30);
	//x轴总长度
	public int XLength = DensityUtil.dip2px(getContext(), 280);
	//y轴总长度
	public static int YLength = 340;
	
	public float getYvalue() {
		return Yvalue;
	}

	/**
	 * Sets how many data units one grid step stands for, so a larger value flattens the curve. A
	 * zero value makes YCoord divide by zero, giving infinite or NaN heights rather than an
	 * exception.
	 */
	public void setYvalue(float yvalue) {
		Yvalue = yvalue;
	}
	//y轴真实的数字代表值
	public float Yvalue = 2.0f;
	//x轴标签
	public String[] XLabel = {"2015-5","2015-6","2015-7","2015-8","2015-9","2015-10","2015-11"};
	//y轴标签
	private String[] YLabel = {"<12.5KG","14.5KG","16.5KG","18.5KG","20.5KG","22.5KG",">24.5KG"};
	//数据
	public String[] Data = {"2.5","4","7.5","8.3","8.7","9.4","14",};
	
	/**
	 * Drawn last, at the fixed pixel position (150, 50).
	 */
	public String Title = "";
	public ChartViewright(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChartViewright(Context context) {
		super(context);
	}

	public ChartViewright(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Replaces labels, data and title, then sets YLength and YPoint to YScale times the row count.
	 * YLength is static, so this value is shared by every ChartViewright instance.
	 */
	public void SetInfo(String[] XLabels,String[] YLabels,String[] AllData,String strTitle) {
		XLabel = XLabels;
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
	 * Stores XScale and YScale along with the labels, but leaves YLength and YPoint unchanged.
	 */
	public void SetInfo(String[] XLabels,String[] YLabels,String[] AllData,String strTitle,int XScale,int YScale,int X_Scale,int Y_Scale) {
		XLabel = XLabels;
		YLabel = YLabels;
		Data = AllData;
		Title = strTitle;
		this.XScale = XScale;
		this.YScale = YScale;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		//轴线画笔
		Paint paint1 =new Paint();
		paint1.setStyle(Style.STROKE);
		paint1.setAntiAlias(true);// 设置画笔的锯齿效果
		paint1.setColor(getResources().getColor(R.color.aacc));
		Paint paint3 = new Paint();
		paint3.setStyle(Style.STROKE);
		paint3.setAntiAlias(true);// 设置画笔的锯齿效果
		paint3.setColor(getResources().getColor(R.color.ablue));
		paint1.setTextSize(DensityUtil.dip2px(getContext(), 10));
		canvas.drawColor(Color.WHITE);
		//画点的画笔
		Paint paint2 = new Paint();
		paint2.setStyle(Style.STROKE);
		// A 4 px stroke used for both the dots and the joining segments.
		paint2.setStrokeWidth(4);
		paint2.setAntiAlias(true);// 设置画笔的锯齿效果
		paint2.setColor(getResources().getColor(R.color.blue));
		
		// The x-axis sits at (nY + 1) * YScale and runs to (nX + 2) * XScale, where the arrowhead
		// tip is drawn below.
		canvas.drawLine(XPoint, (YLabel.length+1)*YScale, (XLabel.length+2)*XScale, (YLabel.length+1)*YScale, paint1);
		//画横向网格线
		for(int i =0;i<YLabel.length;i++){
			// Grid rows sit at (nY - i) * YScale, matching ChartViewleft's ticks, and end one
			// column past the last data column.
			canvas.drawLine(XPoint, (YLabel.length-i)*YScale, XScale*(XLabel.length + 1) + XPoint, (YLabel.length-i)*YScale, paint1);
		}
		
		float x1 = 0,y1=0;
		for(int i =0;i<XLabel.length;i++){
			// Column i sits at x = (i + 1) * XScale, and its line runs from the axis up to YScale,
			// the top grid row.
			canvas.drawLine((i + 1) * XScale, (YLabel.length+1)*YScale, (i + 1) * XScale, YScale, paint1);
			// The label is shifted length2 to the left of its column and length2 below the axis.
			canvas.drawText(XLabel[i], (i + 1) * XScale - length2, (YLabel.length+1)*YScale + length2, paint1);
			//到这个点刻点
			canvas.drawCircle((i + 1) * XScale, YCoord(Data[i]), DensityUtil.dip2px(getContext(), 1), paint2);
			
			// x1 stays 0 until a valid point is seen, because every column x is (i + 1) * XScale
			// and so non-zero for a positive scale. An entry that fails to parse gets its dot at y
			// = -999, above the view, and no segment. The next valid point then joins back to the
			// last valid one.
			if (x1 !=0 && YCoord(Data[i]) != -999) {
				canvas.drawLine(x1, y1, (i + 1) * XScale, YCoord(Data[i]),
						paint2);
			}
			// Records this point as the start of the next segment.
			if (YCoord(Data[i]) != -999) {
				x1 = (i + 1) * XScale;
				y1 = YCoord(Data[i]);
			}
		}
		//画箭头
		canvas.drawLine(XScale * (XLabel.length + 2), (YLabel.length+1)*YScale, XScale * (XLabel.length + 2) - length1,(YLabel.length +1)*YScale - length1, paint1);
		// Together with the stroke above, this forms the arrowhead: two strokes reaching back
		// length1 from the tip, one above and one below the axis.
		canvas.drawLine(XScale * (XLabel.length + 2), (YLabel.length+1)*YScale, XScale * (XLabel.length + 2) - length1,(YLabel.length+1)*YScale + length1, paint1);
		// 16 raw pixels, unlike the dp-scaled size used for the column labels.
		paint1.setTextSize(16);
		canvas.drawText(Title, 150, 50, paint1);
	}
	/**
	 * Takes the parent's size when it is exact. Otherwise the width is (nX + 2) * XScale and the
	 * height is (nY + 2) * YScale, each plus padding; 7 columns at 40 px give a width of 360.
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
			width = (int) ((XLabel.length+2)*XScale + getPaddingLeft() + getPaddingRight());
		}
		
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = (int) ((YLabel.length+2)*YScale + getPaddingTop() + getPaddingBottom());
		}
			
		setMeasuredDimension(width, height);
	}

	/**
	 * Maps a value v to y = ((nY + 1) - v / Yvalue) * YScale. With 7 rows, Yvalue 2 and YScale 40,
	 * "4" gives (8 - 2) * 40 = 240, "0" lands on the axis at 320, and "14" lands on the top row at
	 * 40. Text that fails to parse, including null, returns -999.
	 */
	private float YCoord(String Xdate) {
		float y = -999;
		try {

			y = Float.parseFloat(Xdate);
			y = ((YLabel.length+1) - y / Yvalue) * YScale;
		} catch (Exception e) {
		}
		return y;
	}
}
