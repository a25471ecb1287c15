/*
 * Lists attendance per class as a text rate and a horizontal bar. getView computes the rate with
 * caculateProgress and picks the bar's background by band. Once className has been laid out, it
 * sizes the bar with caculateWidth against the screen width left beside the class name and places
 * the rate text inside the bar or just past its end. Each ViewHolder keeps its last layout
 * listener so a recycled row can cancel it.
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
import com.tx.tongxun.entity.WorkInfoTlEntity;
import com.tx.tongxun.util.ScreenTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StatisticsAdapter extends BaseAdapter {

	private List<WorkInfoTlEntity> data;
	private Context context;
	private LayoutInflater inflater;

	public StatisticsAdapter(Context context, List<WorkInfoTlEntity> data){
		if(data != null)
			this.data = data;
		else
			this.data = new ArrayList<>();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public WorkInfoTlEntity getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder{
		TextView className;
		TextView progressTv;
		ImageView progressPic;
		/**
		 * Last layout listener registered for this row.
		 */
		ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	}
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		if(view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_statistics, null);
			holder.className = (TextView) view.findViewById(R.id.item_statistics_className);
			holder.progressTv = (TextView) view.findViewById(R.id.item_statistics_progress);
			holder.progressPic = (ImageView) view.findViewById(R.id.item_statistics_progress_pic);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		final TextView className = holder.className;
		final ImageView progressPic = holder.progressPic;
		final TextView progressTv = holder.progressTv;
		className.setText(getItem(position).getClass_Name());
		//计算出勤率
		final int progress = caculateProgress(getItem(position).getLeaveCount()+getItem(position).getComeCount(), 
				getItem(position).getComeCount()+getItem(position).getNoInCount()+getItem(position).getLeaveCount());
		holder.progressTv.setText("出勤率"+progress+"%");
		// Bands: 1–30 uses work_info_notin_bg, 31–80 uses work_info_in_bg and above 80 uses
		// work_info_out_bg; 0 sets no background.
		if(progress <= 30 && progress > 0){
			holder.progressPic.setBackgroundResource(R.drawable.work_info_notin_bg);
		}else if(progress > 30 && progress <= 80){
			holder.progressPic.setBackgroundResource(R.drawable.work_info_in_bg);
		}else if(progress > 80){
			holder.progressPic.setBackgroundResource(R.drawable.work_info_out_bg);
		}
		final ViewTreeObserver vto = holder.className.getViewTreeObserver();
		// Sizing waits for the next layout pass, when className has a measured width. The
		// listener removes itself, so it runs once per bound view.
		if(holder.layoutListener != null){
			vto.removeGlobalOnLayoutListener(holder.layoutListener);
		}
		holder.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				className.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Bar width is the progress percent of the screen width left after the class name
				// and a 20dp gap.
				int width = caculateWidth(progress, ScreenTools.instance(context).getScreenWidth()-className.getWidth()-dip2px(context, 20));
				android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						width,
						ViewGroup.LayoutParams.MATCH_PARENT);
				progressPic.setLayoutParams(params);
				android.widget.FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				// A bar wider than the text holds the text with its right edge 20px before the
				// bar's end: width 468 and text 150 give a left margin of 298. A narrower bar puts
				// the text 10px past its end.
				if(width > progressTv.getMeasuredWidth()){
					p.setMargins(width-progressTv.getMeasuredWidth()-20, 0, 0, 0);
				}else{
					p.setMargins(width+10, 0, 0, 0);
				}
				progressTv.setLayoutParams(p);
			}
		};
		vto.addOnGlobalLayoutListener(holder.layoutListener);

		return view;
	}
	
	/**
	 * Divides to two decimals with half-even rounding, scales by 100 and keeps the integer part:
	 * 1/8 is 0.125, which rounds to 0.12 and gives 12. A zero total returns 0.
	 */
	public int caculateProgress(int current, int totle){
		int i = 0;
		if(totle != 0){
			try{
				String s = new BigDecimal(new BigDecimal(""+current).divide(new BigDecimal(""+totle), 2, BigDecimal.ROUND_HALF_EVEN).toString()).multiply(new BigDecimal("100")).toString();
				int j = s.indexOf(".");
				if(j != -1){
					i = Integer.parseInt(s.substring(0, j));
				}else{
					i = Integer.parseInt(s);
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return i;
	}
	
	/**
	 * Takes the progress percent of width and truncates it: width 600 at 78 gives 468.00, returned
	 * as 468.
	 */
	public int caculateWidth(int progress, int width){
		String s = new BigDecimal(new BigDecimal(""+width).multiply(new BigDecimal(""+progress)).toString()).divide(new BigDecimal("100"), 2, BigDecimal.ROUND_HALF_EVEN).toString();
		int j = s.indexOf(".");
		if(j != -1){
			return Integer.parseInt(s.substring(0, j));
		}else{
			return Integer.parseInt(s);
		}
	}

	/**
	 * Scales dp by display density and adds 0.5 before the int cast to round: 15dp at density 1.5
	 * is 22.5, which becomes 23.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The inverse of dip2px, rounded the same way: 45px at density 1.5 gives 30.
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
