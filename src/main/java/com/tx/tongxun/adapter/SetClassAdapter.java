/*
 * Shows classes as a grid of toggle labels and keeps the ticked ones in a static selection list.
 * getPublishClassID turns that list into a comma-separated id string. Both list and selectlist are
 * static, so every instance shares them, and constructing an adapter empties the selection. A tap
 * flips the class's check flag, adds the class to or removes it from the selection, and redraws.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.entity.ClassesBean;

import java.util.ArrayList;
import java.util.List;

public class SetClassAdapter extends BaseAdapter {
	private Context context;
	private static List<ClassesBean> list;
	private int screenWidth;
	private static List<ClassesBean> selectlist;
	LayoutInflater inflater;
	public SetClassAdapter(Context context, List<ClassesBean> list, int screenWidth) {
		this.context = context;
		this.list = list;
		this.screenWidth = screenWidth;
		this.inflater = LayoutInflater.from(context);
		selectlist = new ArrayList<ClassesBean>();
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

	class ViewHolder {
		TextView showText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_class_by_gridview,
					null);
			holder.showText = (TextView) convertView
					.findViewById(R.id.show_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/3-2, 80);
		holder.showText.setText(list.get(position).getClass_name());
		// Checked classes get border_btn_style1 and unchecked ones border_btn_style2; a recycled
		// label is restyled on every bind.
		if(list.get(position).isCheck()){
			holder.showText.setBackgroundResource(R.drawable.border_btn_style1);
		}else{
			holder.showText.setBackgroundResource(R.drawable.border_btn_style2);
		}
		holder.showText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(list.get(position).isCheck()){
					list.get(position).setCheck(false);
					// Unticking drops the selection entry whose class_uid matches this class.
					if(selectlist.size() != 0){
						for(int i=0;i<selectlist.size();i++){
							if(list.get(position).getClass_uid().equals(selectlist.get(i).getClass_uid())){
								selectlist.remove(i);
							}
						}
					}
				}else{
					list.get(position).setCheck(true);
					selectlist.add(list.get(position));
				}
				// Redraws the grid so the label picks up its new background.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Joins the uids of checked selection entries. A comma follows each uid while the running
	 * count a is below the selection size, so three checked classes with uids A, B and C build
	 * "A,", then "A,B,", then "A,B,C". Returns null when nothing was appended.
	 */
	public static String getPublishClassID(){
		StringBuffer buffer = new StringBuffer();
		if(selectlist != null){
			int a = 0;
			for(int i=0;i<selectlist.size();i++){
				if(selectlist.get(i).isCheck()){
					a += 1;
					buffer.append(selectlist.get(i).getClass_uid());
					if(a < selectlist.size()){
						buffer.append(",");
					}
				}	
			}
		}
		return (buffer.length() == 0)? null : buffer.toString();
	}
}
