// Stand-in for org.xclcharts.common.DensityUtil of the XCL-Charts library, which no registry
// serves: only dip2px, the one member the chart views call.
package org.xclcharts.common;

import android.content.Context;

/**
 * Converts between dp and pixels for the current screen density.
 */
public class DensityUtil {

	/**
	 * dp to pixels, rounded to the nearest pixel: 40 dp at density 1.5 gives 60.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
