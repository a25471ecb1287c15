/*
 * Shows one row per WorkInfoTlEntity, using a ViewHolder so that recycled rows skip the
 * findViewById lookups. Each bind sets the row's click listener again, so the listener carries the
 * entity now in that row and the single date given to the constructor. A click opens
 * WorkInfoTlDetailActivity with that date, the class uid and the back-button title.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.entity.WorkInfoTlEntity;
import com.tx.tongxun.ui.WorkInfoTlDetailActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 考勤统计的班级列表：每行是班级名和当天未入园、在园、已出园的人数，点一行进入该班当天的考勤详情
 */
public class WorkInfoTlAdapter extends BaseAdapter {

	private List<WorkInfoTlEntity> data;
	private Context context;
	private LayoutInflater inflater;
	// 所选的日期，带给详情页
	private Date d;

	public WorkInfoTlAdapter(Context context, List<WorkInfoTlEntity> data, Date d) {
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (data != null)
			this.data = data;
		else
			this.data = new ArrayList<>();
		this.context = context;
		this.d = d;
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

	/**
	 * Caches the four TextViews of one row and is stored as that row's tag.
	 */
	class ViewHolder {
		TextView className;
		TextView notIn;
		TextView in;
		TextView leave;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated once and its views are looked up once; a recycled row brings its
		// holder back through the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_workinfo_tl, null);
			holder.className = (TextView) view.findViewById(R.id.item_workinfo_tl_className);
			holder.notIn = (TextView) view.findViewById(R.id.item_workinfo_tl_notin);
			holder.in = (TextView) view.findViewById(R.id.item_workinfo_tl_in);
			holder.leave = (TextView) view.findViewById(R.id.item_workinfo_tl_leave);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final WorkInfoTlEntity info = getItem(position);
		holder.className.setText(info.getClass_Name());
		// Each count is appended to its label; for example, a getNoInCount() of 3 shows as 未入园 3.
		holder.notIn.setText("未入园 " + info.getNoInCount());
		holder.in.setText("在园 " + info.getComeCount());
		holder.leave.setText("已出园 " + info.getLeaveCount());
		// The listener is replaced on every bind, so a recycled row opens the class it now shows,
		// not the one it was created for.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WorkInfoTlDetailActivity.class);
				Bundle bundle = new Bundle();
				// The Date goes in as a Serializable under "date", next to the class uid under
				// "id".
				bundle.putSerializable("date", d);
				bundle.putString("id", info.getClass_Uid());
				bundle.putString("lastPageTitle", "考勤统计");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return view;
	}
}
