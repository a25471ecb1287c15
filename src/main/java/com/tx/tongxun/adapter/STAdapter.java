/*
 * Each row's checkbox writes straight into its ContactEntity's status, and sendIntent() later
 * scans the same static list for status 1. The selection therefore lives in the data rather than
 * in the views, and it survives rows being rebuilt. A row tap and sendIntent() both funnel into
 * appraise(), which packs parallel lists of ids and names plus the week values into one Intent and
 * hands it to StudentListActivity.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.entity.ContactEntity;
import com.tx.tongxun.ui.StudentListActivity;
import com.tx.tongxun.ui.WatchAppraiseActivity;
import com.tx.tongxun.view.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 每周点评的学生列表（StudentListActivity）：头像、姓名、本周是否已点评（ContactEntity的phone存的是
 * CommentStatus）和勾选框（ContactEntity的status，1为选中）。点一行点评这个学生，标题栏的“点评”
 * 通过sendIntent()点评所有勾选的学生，都打开WatchAppraiseActivity。
 * 列表、周次放在静态变量里，sendIntent()读的是最近创建的这个adapter的数据。
 */
public class STAdapter extends BaseAdapter {

	private static Context context;
	private static List<SortModel> list = new ArrayList<SortModel>();
	private static String week;
	private static int weekCount;
	private DisplayImageOptions option;
	private ImageLoader loader;

	/** 学生还没取到时的空列表 */
	public STAdapter(Context context) {
		// This constructor still overwrites the statics, with an empty list, week "1" and
		// weekCount 0. A sendIntent() call before the full constructor runs therefore finds
		// nothing ticked.
		this(new ArrayList<SortModel>(), context, null, "1", 0);
	}

	/**
	 * @param option 头像的显示选项，null时用默认的
	 * @param week 所点评的周次
	 * @param weekCount 本学期的周数，点评页面在其中选周
	 */
	public STAdapter(List<SortModel> list, Context context, DisplayImageOptions option, String week, int weekCount) {
		// Every construction replaces these statics, including the context used for the toast and
		// the Intent.
		STAdapter.context = context;
		STAdapter.list = list;
		STAdapter.week = week;
		STAdapter.weekCount = weekCount;
		this.option = option != null ? option : new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultpic).showImageForEmptyUri(R.drawable.defaultpic)
				.showImageOnFail(R.drawable.defaultpic).cacheInMemory(true).cacheOnDisk(true).build();
		loader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactEntity student = getItem(position).getContact();
		// A fresh row is inflated on every call and convertView is ignored, so the listeners below
		// are always attached to new views.
		View view = LayoutInflater.from(context).inflate(R.layout.item_st, null);
		loader.displayImage(student.getHeadPath(), (ImageView) view.findViewById(R.id.st_head), option,
				new AnimateFirstDisplayListener());
		((TextView) view.findViewById(R.id.st_name)).setText(student.getRealName());
		((TextView) view.findViewById(R.id.st_comment_status)).setText("1".equals(student.getPhone()) ? "已点评" : "未点评");
		CheckBox check = (CheckBox) view.findViewById(R.id.st_check);
		// The state is restored from the entity before the listener is attached, so this call does
		// not itself write status back.
		check.setChecked(student.getStatus() == 1);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The entity, not the CheckBox, holds the selection that sendIntent() reads.
				student.setStatus(isChecked ? 1 : 0);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row tap appraises only this student, whatever the checkboxes show.
				List<ContactEntity> one = new ArrayList<ContactEntity>();
				one.add(student);
				appraise(one);
			}
		});
		return view;
	}

	/** 点评勾选的学生 */
	public static void sendIntent() {
		List<ContactEntity> checked = new ArrayList<ContactEntity>();
		for (SortModel m : list) {
			if (m.getContact().getStatus() == 1) {
				checked.add(m.getContact());
			}
		}
		// With nothing ticked, only a toast appears and no page opens.
		if (checked.size() == 0) {
			Toast.makeText(context, "请先选择要点评的学生", Toast.LENGTH_SHORT).show();
			return;
		}
		appraise(checked);
	}

	/** 打开点评页面，结果回到StudentListActivity */
	private static void appraise(List<ContactEntity> students) {
		// uids and names are parallel, so index i of each belongs to the same student; the id
		// comes from getTeacherId().
		ArrayList<String> uids = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		for (ContactEntity s : students) {
			uids.add(s.getTeacherId());
			names.add(s.getRealName());
		}
		Intent intent = new Intent(context, WatchAppraiseActivity.class);
		intent.putStringArrayListExtra("students", uids);
		intent.putStringArrayListExtra("names", names);
		intent.putExtra("week", week);
		intent.putExtra("weekCount", weekCount);
		// The Intent is not started here; StudentListActivity.intentClass receives it.
		StudentListActivity.intentClass(intent);
	}
}
