/*
 * Shows one row per class with its name, its abnormal count, and a bar whose colour and width
 * follow that count as a percentage of a fixed 30. The percentage is computed at bind time. The
 * bar width and the label position wait for a one-shot layout callback, which works from the
 * screen width left after the class name and a 20 dp gap.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.entity.ClassExceptoinEntity;
import com.tx.tongxun.util.ScreenTools;

import java.math.BigDecimal;
import java.util.List;

public class ClassExceptionAdapter extends BaseAdapter {

	private List<ClassExceptoinEntity>	list;
	private Context						context;
	private LayoutInflater				inflater;

	public ClassExceptionAdapter(List<ClassExceptoinEntity> list,
			Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_statistics, null);
			holder.className = (TextView) convertView
					.findViewById(R.id.item_statistics_className);
			holder.progressTv = (TextView) convertView
					.findViewById(R.id.item_statistics_progress);
			holder.progressPic = (ImageView) convertView
					.findViewById(R.id.item_statistics_progress_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TextView className = holder.className;
		final ImageView progressPic = holder.progressPic;
		final TextView progressTv = holder.progressTv;
		className.setText(list.get(position).getClassName());
		// getCount_s must be an integer string, because this parse sits outside the catch in
		// caculateProgress. A count of 12 gives 12/30 = 0.40, so progress is 40, which picks the
		// middle background below (31 to 80). Counts above 30 give progress above 100.
		final int progress = caculateProgress(Integer.parseInt(list.get(position)
				.getCount_s()), 30);
		progressTv.setText("异常人数："+list.get(position).getCount_s());
		if (progress <= 30) {
			progressPic.setBackgroundResource(R.drawable.work_info_notin_bg);
		} else if (progress > 30 && progress <= 80) {
			progressPic.setBackgroundResource(R.drawable.work_info_in_bg);
		} else if (progress > 80) {
			progressPic.setBackgroundResource(R.drawable.work_info_out_bg);
		}

		ViewTreeObserver vto = className.getViewTreeObserver();
		// The width is computed in a global-layout callback because className has its measured
		// width by then. The listener removes itself, so it runs once for each time it is added.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed first, because setLayoutParams below triggers another layout pass that
				// would otherwise call this again.
				className.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

				// For example, a 1080 px screen, a 280 px name and 20 dp at density 2 (40 px)
				// leave 760 px, so progress 40 gives a 304 px bar.
				int caculateWidth = caculateWidth(
						progress,
						ScreenTools.instance(context).getScreenWidth()
								- className.getWidth() - dip2px(context, 20));

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(caculateWidth,
						FrameLayout.LayoutParams.MATCH_PARENT);
				progressPic.setLayoutParams(params);
				FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				// A label narrower than the bar sits inside it, ending 20 px before the bar's end;
				// otherwise it starts 10 px past the end. Both offsets are raw pixels, not dp.
				if (caculateWidth > progressTv.getMeasuredWidth()) {
					p.setMargins(caculateWidth - progressTv.getMeasuredWidth()
							- 20, 0, 0, 0);
				} else {
					p.setMargins(caculateWidth + 10, 0, 0, 0);
				}
				progressTv.setLayoutParams(p);

			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView	className;
		ImageView	progressPic;
		TextView	progressTv;
	}

	/**
	 * Computes y*x/100 rounded to two decimals with mode 6 (ROUND_HALF_EVEN), then keeps only the
	 * integer part. For example, x=40 and y=760 give 304.00, so the result is 304.
	 */
	public int caculateWidth(int x, int y) {
		String r = new BigDecimal(new BigDecimal("" + y)
				.multiply(new BigDecimal("" + x)).toString()).divide(
				new BigDecimal("100"), 2, 6).toString();
		// 只取整数部分
		int index = r.indexOf(".");
		return index != -1 ? Integer.parseInt(r.substring(0, index)) : Integer.parseInt(r);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Rounds x/y to two decimals (half-even), multiplies by 100 and keeps the integer part, so 1/3
	 * gives 0.33 and then 33. A zero y returns 0. A result too large for an int also returns 0,
	 * because its parse failure is caught.
	 */
	public int caculateProgress(int x, int y) {
		int p = 0;

		try {
			if (y != 0) {
				String r = new BigDecimal(
						new BigDecimal("" + x).divide(new BigDecimal("" + y), 2,
								6).toString()).multiply(new BigDecimal("100"))
						.toString();
				int index = r.indexOf(".");
				if (index != -1)
					p = Integer.parseInt(r.substring(0, index));
				else
					p = Integer.parseInt(r);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return p;
	}
}
