/*
 * Shows grades as single-choice labels. Tapping an unticked grade ticks only that grade and stores
 * its id in the static gradeUid for other code to read. It also clears the class name in
 * TeacherRegisterActivity and hands over that grade's class list. Tapping the ticked grade only
 * redraws. The list is static, so all instances use the list of the last adapter constructed.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.entity.Grade;
import com.tx.tongxun.ui.TeacherRegisterActivity;

import java.util.List;

public class SetGradeAdapter extends BaseAdapter {
	private Context context;
	private static List<Grade> list;
	/**
	 * Id of the grade last ticked; null until the first tap.
	 */
	public static String gradeUid = null;
	LayoutInflater inflater;
	public SetGradeAdapter(Context context, List<Grade> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup g) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_grade,
					null);
			holder.showText = (TextView) convertView
					.findViewById(R.id.show_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.showText.setText(list.get(position).getGradeName());
		if(list.get(position).isCheck()){
			holder.showText.setBackgroundResource(R.drawable.border_btn_style5);
		}else{
			holder.showText.setBackgroundResource(R.drawable.border_btn_style6);
		}
		holder.showText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!list.get(position).isCheck()){
					// Walks the whole list so exactly one grade stays ticked.
					for(int i=0;i<list.size();i++){
						if(i == position){
							list.get(i).setCheck(true);
							gradeUid = list.get(i).getGradeId();
						}else{
							list.get(i).setCheck(false);
						}
					}
					// Runs only when the choice changes, so tapping the current grade again keeps
					// the shown class list.
					TeacherRegisterActivity.checkClassName(false);
					TeacherRegisterActivity.setClassData(list.get(position).getClassList());
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
