/*
 * Shows one row per student from the teacher's morning check: the name, a label for the health
 * status code and a summary of the check entries. Students with a medication reminder get a blue
 * name and a visible icon; tapping the icon opens AfterRemindActivityTeach with the student's
 * member uid. Other students get a black name and an invisible icon, which still keeps its space
 * in the layout. Views are recycled through a ViewHolder, so colour and icon visibility are set in
 * both branches.
 */
package com.tx.tongxun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.entity.MorningCheckInfoTeacherEntity;
import com.tx.tongxun.ui.AfterRemindActivityTeach;

import java.util.List;

public class ExcepitonAdapterTeacher extends BaseAdapter {
	private List<MorningCheckInfoTeacherEntity>	list;
	private Context						context;
	
	public List<MorningCheckInfoTeacherEntity> getList() {
		return list;
	}

	/**
	 * Replaces the backing list without notifying, so call notifyDataSetChanged afterwards for the
	 * list to redraw with the new rows.
	 */
	public void setList(List<MorningCheckInfoTeacherEntity> list) {
		this.list = list;
	}

	public ExcepitonAdapterTeacher(List<MorningCheckInfoTeacherEntity> classExceList,
			Context context) {
		this.list = classExceList;
		this.context = context;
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
		TextView name;
		TextView ex;
		TextView st;
		ImageView talk;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 定义ViewHolder对象
		ViewHolder holder;
		// 判断convertView是否为空
		if (convertView == null) {
			holder = new ViewHolder();
			// 通过inflate方法初始化布局
			convertView = inflater.inflate(R.layout.health_item_exception, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.ex = (TextView) convertView.findViewById(R.id.ex);
			holder.st = (TextView) convertView.findViewById(R.id.status);
			holder.talk = (ImageView) convertView.findViewById(R.id.talk_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getStuName());
		
		System.out.println("服药talk"+list.get(position).getStatusRemind());
		//如果是服药状态
		if(list.get(position).getStatusRemind()){
			holder.name.setTextColor(context.getResources().getColor(R.color.txt_blue));
			holder.talk.setVisibility(View.VISIBLE);	
			// A new listener is set on each bind so the tap uses this row's position.
			holder.talk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//服药按钮事件
					Intent intent=new Intent();
					intent.setClass(context, AfterRemindActivityTeach.class);
					Bundle bundle=new Bundle();
					bundle.putString("memberUid",list.get(position).getStudentMemberUid() );
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}else{		
			holder.talk.setVisibility(View.INVISIBLE);
			holder.name.setTextColor(context.getResources().getColor(R.color.black));
		}
		//老师端晨检信息，健康状态1重点观察，2家长带回，3.服药中
		if(list.get(position).getHealthStatus().equals("1")){
			holder.st.setText("重点观察");
		}else if(list.get(position).getHealthStatus().equals("2")){
			holder.st.setText("家长带回");
		}else if(list.get(position).getHealthStatus().equals("3")){
			holder.st.setText("服药中");
		}
		
		// A null or empty entry list clears the text. Each entry map must hold a non-null "title".
		if (list.get(position).getList() != null && list.get(position).getList().size()!=0) {
			StringBuffer sb = new StringBuffer();
			int a = 0;
			for (int i = 0; i < list.get(position).getList().size(); i++) {
				a++;
				// A temperature entry gets a degree Celsius sign after its content: title 体温 with
				// content 37.5 gives "体温37.5℃". Other entries join title and content directly.
				if(list.get(position).getList().get(i).get("title").equals("体温")){
					sb.append(list.get(position).getList().get(i).get("title")
							+ list.get(position).getList().get(i).get("content")
							+ "℃");
				}else
				{
					sb.append(list.get(position).getList().get(i).get("title")
							+ list.get(position).getList().get(i).get("content"));
				}
				
				// a is always i+1, so the separator goes after every entry but the last.
				if(a<list.get(position).getList().size())
				{
					sb.append("、");
				}
			}
			holder.ex.setText(sb.toString());
		} else {
			holder.ex.setText("");
		}
			
		System.out.println(list.get(position).getStuName()+"生病学生的名字");
		return convertView;
	}

}
