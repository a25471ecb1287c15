package com.tx.tongxun.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.entity.ContactEntity;
import com.tx.tongxun.ui.ContactParentsActivity;
import com.tx.tongxun.view.CharacterParser;
import com.tx.tongxun.view.PinyinComparator;
import com.tx.tongxun.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人分组列表：每组一个班级，组内按拼音排序。
 * <p>
 * Staff (teacher, head) see each class as one grid of the children's heads and names
 * (GridViewAdapter) per first letter, under the letter; a tap opens the child's details. From
 * 联系老师 the first group is the teachers, shown as TeacherAdapter rows (chat, call, SMS); a
 * parent's classmates are StudentAdapter rows (add a friend, or chat with one), both with their
 * letter headers.
 */
public class ParentsAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groupNames;
	/** each group's contacts in pinyin order */
	private List<List<SortModel>> groups = new ArrayList<List<SortModel>>();
	/** each group's rows: the teachers' or a parent's class's adapter; null for a staff's class grids */
	private List<BaseAdapter> rows = new ArrayList<BaseAdapter>();
	/** staff: each class's children in runs of the same first letter */
	private List<List<List<SortModel>>> letters = new ArrayList<List<List<SortModel>>>();

	public ParentsAdapter(Context context, List<String> groupNames, List<List<ContactEntity>> students) {
		this.context = context;
		this.groupNames = groupNames;
		boolean parent = BaseActivity.getUser_2().getRoleName().equals("student");
		boolean teachers = ((ContactParentsActivity) context).teachers();
		for (int i = 0; i < students.size(); i++) {
			List<SortModel> models = sort(students.get(i));
			groups.add(models);
			rows.add(teachers && i == 0 ? new TeacherAdapter(context, models)
					: parent ? new StudentAdapter(context, models) : null);
			List<List<SortModel>> runs = new ArrayList<List<SortModel>>();
			for (int j = 0; j < models.size(); j++) {
				if (j == 0 || !models.get(j).getSortLetters().equals(models.get(j - 1).getSortLetters())) {
					runs.add(new ArrayList<SortModel>());
				}
				runs.get(runs.size() - 1).add(models.get(j));
			}
			letters.add(runs);
		}
	}

	/** The contacts with the first letter of their name's pinyin ("#" for others), sorted by it */
	private static List<SortModel> sort(List<ContactEntity> contacts) {
		List<SortModel> models = new ArrayList<SortModel>();
		for (ContactEntity contact : contacts) {
			String pinyin = CharacterParser.getInstance().getSelling(contact.getRealName()).toUpperCase();
			SortModel model = new SortModel();
			model.setContact(contact);
			model.setSortLetters(pinyin.matches("[A-Z].*") ? pinyin.substring(0, 1) : "#");
			models.add(model);
		}
		Collections.sort(models, new PinyinComparator());
		return models;
	}

	@Override
	public int getGroupCount() {
		return groupNames.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return rows.get(groupPosition) != null ? groups.get(groupPosition).size() : letters.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return rows.get(groupPosition) != null ? groups.get(groupPosition).get(childPosition)
				: letters.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_parents_group, null);
		((TextView) view.findViewById(R.id.parents_group_name)).setText(groupNames.get(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup viewGroup) {
		if (rows.get(groupPosition) != null) {
			return rows.get(groupPosition).getView(childPosition, null, viewGroup);
		}
		List<SortModel> run = letters.get(groupPosition).get(childPosition);
		final List<ContactEntity> children = new ArrayList<ContactEntity>();
		for (SortModel model : run) {
			children.add(model.getContact());
		}
		View view = LayoutInflater.from(context).inflate(R.layout.item_parents_grid, null);
		((TextView) view.findViewById(R.id.parents_letter)).setText(run.get(0).getSortLetters());
		GridView grid = (GridView) view.findViewById(R.id.parents_grid);
		grid.setAdapter(new GridViewAdapter(context, children));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				Intent intent = new Intent("youzi.activity.ContactParentDetailActivity");
				intent.putExtra("chatId", children.get(position).getTeacherId());
				intent.putExtra("chatName", children.get(position).getRealName());
				intent.putExtra("lastPageTitle", "联系家长");
				context.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
