/*
 * Shows a list of classes as tappable text cells whose background follows each item's check flag.
 * Tapping an unchecked cell checks it and unchecks every other item, stores its uid and name in
 * the static classUid and className, and calls TeacherRegisterActivity.checkClassName(true).
 * Tapping a checked cell unchecks it, clears both fields and calls checkClassName(false). Each tap
 * then redraws the list through notifyDataSetChanged.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.entity.ClassesBean;
import com.tx.tongxun.ui.TeacherRegisterActivity;

import java.util.List;

public class ClassAdapter extends BaseAdapter {

	private Context context;
	private List<ClassesBean> list;
	/**
	 * Static, so other classes can read them; they hold the class last checked by a tap and are
	 * null while none is chosen.
	 */
	public static String	classUid	= null;
	public static String	className	= null;
	LayoutInflater			inflater;			// 转换器

	public ClassAdapter(Context context, List<ClassesBean> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Each new adapter starts with no recorded class, whatever check flags the given items
		// already carry.
		classUid = null;
		className = null;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_grade, null);

			holder.showText = (TextView) convertView.findViewById(R.id.show_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.showText.setText(list.get(position).getClass_name());

		// The background is set on every bind because a recycled view still carries the previous
		// row's style.
		if (list.get(position).isCheck())
			holder.showText.setBackgroundResource(R.drawable.border_btn_style5);
		else
			holder.showText.setBackgroundResource(R.drawable.border_btn_style6);

		// A new listener is set on each bind so that the tap acts on this row's current position.
		holder.showText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (list.get(position).isCheck() == false) {
					for (int i = 0; i < list.size(); i++) {
						if (i == position) {
							list.get(i).setCheck(true);
							classUid = list.get(i).getClass_uid();
							className = list.get(i).getClass_name();
						} else
							list.get(i).setCheck(false);
					}
					TeacherRegisterActivity.checkClassName(true);
				} else {
					list.get(position).setCheck(false);
					TeacherRegisterActivity.checkClassName(false);
					classUid = null;
					className = null;

				}

				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {

		private TextView	showText;

	}

}
