/*
 * Shows one row per class with its name, a summary of its abnormal entries, and its count followed
 * by a person unit. A new row is inflated on every call, so convertView is not reused.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.entity.ClassExceptoinEntity;

import java.util.List;

public class ExcepitonAdapter extends BaseAdapter {
	private List<ClassExceptoinEntity>	list;
	private Context						context;

	public ExcepitonAdapter(List<ClassExceptoinEntity> classExceList,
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.health_item_exception, null);
		TextView name = (TextView) layout.findViewById(R.id.name);
		TextView ex = (TextView) layout.findViewById(R.id.ex);
		TextView st = (TextView) layout.findViewById(R.id.status);
		name.setText(list.get(position).getClassName());
		StringBuffer sb = null;
		if (list.get(position).getList() != null) {
			int a = 0;
			sb = new StringBuffer();
			// Each entry adds its title, amount and a per-visit unit. A separator follows every
			// entry but the last, since a equals i+1: entries (A, 2) and (B, 1) give "A2人次、B1人次".
			// A null entry list leaves the text empty.
			for (int i = 0; i < list.get(position).getList().size(); i++) {
				a++;
				sb.append(list.get(position).getList().get(i).getTitle()
						+ list.get(position).getList().get(i).getAmount()
						+ "人次");
				if(a<list.get(position).getList().size())
				{
					sb.append("、");
				}
			}
		}

		
		ex.setText(sb == null ? "" : sb.toString());
		st.setText(list.get(position).getCount_s() + "人");
		return layout;
	}

}
