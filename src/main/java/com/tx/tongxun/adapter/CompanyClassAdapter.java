package com.tx.tongxun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.entity.ClassesBean;

import java.util.List;

/**
 * 班级相册的班级列表（老师、园长）。The rows set no listeners of their own, so a tap reaches the
 * ListView's item click, which opens the class at that position.
 */
public class CompanyClassAdapter extends BaseAdapter {

	private List<ClassesBean> list;
	private LayoutInflater inflater;

	public CompanyClassAdapter(Context context, List<ClassesBean> list) {
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_company_class, null);
		}
		((TextView) convertView.findViewById(R.id.class_name)).setText(list.get(position).getClass_name());
		return convertView;
	}
}
