/*
 * Sums the entries, then draws one filled wedge per entry in list order, each taking its share of
 * 360 degrees, and labels each non-zero wedge with its rounded percentage of the total.
 */
package com.tx.tongxun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import java.util.List;

/**
 * 饼图：第 i 块的大小按 percent.get(i) 占总数的比例，颜色取 COLORS[i]，与统计页图例的颜色一致。
 * 块内写出百分比。
 */
public class PieChart01View extends TouchView {

	/** The legend colours of the statistics screens (ChartCompanyActivity.clo, ChartTeacherActivity.clo). */
	public static final int[] COLORS = { -10298526, -11491877, -12550016, -1528519, -38277, -7225199,
			-13408074, -12550069, -1548743, -829250, -5531833, -14762606, -9415772, -8478545, -7314583,
			-8679576, -4653172, -10976087, -10970110, -1362121 };

	private final List<Integer> percent;
	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public PieChart01View(Context context, List<Integer> percent) {
		super(context);
		this.percent = percent;
		slicePaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics()));
	}

	@Override
	protected void render(Canvas canvas, int width, int height) {
		int total = 0;
		for (Integer p : percent) {
			total += p;
		}
		// An empty list or a zero total draws nothing, which also keeps the divisions below from
		// dividing by zero.
		if (total <= 0) {
			return;
		}
		float r = Math.min(width, height) / 2f;
		float cx = width / 2f;
		float cy = height / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		// Slices start at 12 o'clock and go clockwise in list order.
		float start = -90;
		for (int i = 0; i < percent.size(); i++) {
			// Example: entries 30 and 10 make a total of 40, sweeps of 270 and 90 degrees, and
			// labels 75% and 25%.
			float sweep = 360f * percent.get(i) / total;
			// Colours repeat from the start when there are more entries than COLORS.
			slicePaint.setColor(COLORS[i % COLORS.length]);
			canvas.drawArc(oval, start, sweep, true, slicePaint);
			if (percent.get(i) > 0) {
				double mid = Math.toRadians(start + sweep / 2);
				// Labels sit at 60% of the radius on the wedge's middle angle; subtracting half of
				// ascent plus descent centres the text vertically on that point.
				float tx = (float) (cx + r * 0.6 * Math.cos(mid));
				float ty = (float) (cy + r * 0.6 * Math.sin(mid)) - (textPaint.ascent() + textPaint.descent()) / 2;
				canvas.drawText(Math.round(100f * percent.get(i) / total) + "%", tx, ty, textPaint);
			}
			start += sweep;
		}
	}
}
