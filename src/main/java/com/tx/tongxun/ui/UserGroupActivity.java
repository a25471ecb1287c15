/*
 * Lets the user pick recipients for a group text message from a list whose first group holds
 * teachers and whose other groups are classes, and returns the selection to the caller. The static
 * classList and list are parallel: group i of the adapter is classList.get(i) and its children are
 * list.get(i). Both come from the starting intent, or, when that has no class list, from one
 * background request for the teacher and class groups. A class's students are fetched only when
 * its group is first tapped. A separate background request loads the remaining message balance,
 * which confirming compares with the selected count.
 */
package com.tx.tongxun.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.entity.ClassGroupEntity;
import com.tx.tongxun.entity.ClassGroupEntityResult;
import com.tx.tongxun.entity.MessageCountEntity;
import com.tx.tongxun.entity.MessageCountEntityResult;
import com.tx.tongxun.entity.StudentEntity;
import com.tx.tongxun.entity.TeacherGroupEntity;
import com.tx.tongxun.entity.TeacherGroupEntityResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Background results reach the UI only through handler, so every change to classList, list,
 * classUidList and the adapter happens on the main thread.
 */
public class UserGroupActivity extends BaseActivity {
	private ExpandableListView studnetlistview;
	/**
	 * Static so the adapter, the handlers and setResult all see one list; onDestroy replaces it
	 * with an empty list.
	 */
	private static List<ClassGroupEntity> classList = null;
	/**
	 * Holds a group's students at the same index as the group in classList; a null entry means
	 * that class has not been fetched yet.
	 */
	private static List<List<StudentEntity>> list = null;
	private List<StudentEntity> studentList = null;
	public static int fg = 1;
	private LinearLayout back;// 返回
	private ProgressBar pb;// 菊花图
	private TextView titleOk, titleName;// 保存按钮、标题、
	private Context context;
	private TeacherGroupEntityResult teacherGroup;
	private ClassGroupEntityResult classGroup;
	private ImageView checkboxAll;
	public static String classUid = null;// 现在正在获取学生的班级uid
	/**
	 * Holds the uid of each class whose students were requested, so tapping the group again only
	 * toggles it; allowRefetch removes a uid when its fetch fails.
	 */
	public static List<String> classUidList = null;// 存储以及获取学生班级uid，避免重复请求
	private studentGroup adapter = null;
	private TextView backTv;
	private String editType = "";
	private boolean allCheck = false;// 全选
	/**
	 * messageCount is the remaining balance from the server and userCount is the recipient total
	 * last computed by getCount; confirming needs messageCount >= userCount.
	 */
	private int messageCount = 0, userCount = 0;
	private List<StudentEntity> teacherList = new ArrayList<StudentEntity>();// 老师列表

	/**
	 * Order matters: findview creates the lists and views that the listeners and the handler later
	 * use, and the message-count request runs in parallel with any group request.
	 */
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_group);
		context = this;
		findview();
		setListener();
		getMessageCount();

	}

	/* 初始化控件 */
	private void findview() {
		// The static fields are reset here because they outlive a single instance of the activity.
		fg = 1;
		studentList = new ArrayList<StudentEntity>();
		classUidList = new ArrayList<String>();
		/* 初始化控件 */
		pb = (ProgressBar) findViewById(R.id.loading_title);
		checkboxAll = (ImageView) findViewById(R.id.check_all);
		titleOk = (TextView) findViewById(R.id.title_complete_btn);
		titleName = (TextView) findViewById(R.id.title_name);
		titleOk.setVisibility(View.VISIBLE);
		titleOk.setText("确定(0)");
		titleName.setText("选择收信人");

		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText("群发短信");

		back = (LinearLayout) findViewById(R.id.title_back_btn);

		studnetlistview = (ExpandableListView) findViewById(R.id.studentList);

		studnetlistview.setClipChildren(false);

		// Any exception while restoring or building the list is swallowed, which leaves the screen
		// with whatever views were already set up.
		try {
			// 获取初始化数据
			list = (List<List<StudentEntity>>) getIntent().getSerializableExtra(
					"choiseList");
			classList = (List<ClassGroupEntity>) getIntent()
					.getSerializableExtra("classList");
			// A class list in the intent is a previous selection, so it is shown with its check
			// and open states instead of fetching again.
			if (classList != null) {
				// 显示listview
				adapter = new studentGroup();
				studnetlistview.setAdapter(adapter);
				setOpenOrClose();// 根据数据设置展开状态
				getCount(list, classList);// 根据数据显示当前短信数量
				int count = 0;
				for (int i = 0; i < classList.size(); i++) {
					if (classList.get(i).isCheck()) {
						count++;
					}
				}
				// Select-all is shown checked only when every group is checked; for example, 3 of
				// 4 checked groups leave it unchecked.
				if (count == classList.size()) {
					allCheck = true;
				}
				if (allCheck == true) {
					checkboxAll
							.setImageResource(R.drawable.user_group_check_true);
				} else {

					checkboxAll
							.setImageResource(R.drawable.user_group_check_false);
				}
			} else {
				// Empty lists are created before the request so the adapter and getCount can read
				// them while it runs.
				classList = new ArrayList<ClassGroupEntity>();
				list = new ArrayList<List<StudentEntity>>();
				getUserGroup();

			}
		} catch (Exception e) {

		}
	}

	private boolean classGroupListShow = false;// 班级管理列表是否显示

	private void setListener() {
		titleOk.setOnClickListener(this);
		back.setOnClickListener(this);
		checkboxAll.setClickable(false);// 获取班级数据结束后才可以选择全部；
		checkboxAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// With no groups loaded the tap does nothing.
				if (classList.size() != 0) {
					if (allCheck == false) {
						for (int i = 0; i < classList.size(); i++) {
							classList.get(i).setCheck(true);
							// A class that was never opened has a null entry in list; only its
							// group flag changes, and getCount still counts it through the group's
							// own count.
							if (list.get(i) != null) {
								for (int j = 0; j < list.get(i).size(); j++) {
									list.get(i).get(j).setCheck(true);
								}
							}
						}
						allCheck = true;
					} else {
						for (int i = 0; i < classList.size(); i++) {
							classList.get(i).setCheck(false);
							if (list.get(i) != null) {
								for (int j = 0; j < list.get(i).size(); j++) {
									list.get(i).get(j).setCheck(false);
								}
							}
						}
						allCheck = false;
					}
					adapter.notifyDataSetChanged();
					getCount(list, classList);
					if (allCheck == true) {
						checkboxAll
								.setImageResource(R.drawable.user_group_check_true);
					} else {
						checkboxAll
								.setImageResource(R.drawable.user_group_check_false);
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.check_all_student_layout:

			if (classGroupListShow) {
				studnetlistview.setVisibility(View.GONE);// 关闭展开列表
				classGroupListShow = false;
			} else {
				studnetlistview.setVisibility(View.VISIBLE);// 打开展开列表
				classGroupListShow = true;
			}
			break;
		case R.id.title_complete_btn:

			// Confirming needs at least one recipient and enough balance; with 20 messages left
			// and 25 recipients selected, only the shortage message appears.
			if (getCount(list, classList) > 0) {
				if (messageCount >= userCount) {
					setResult();
				} else {

					showMsgShort("短信剩余条数不足");
				}
			} else {
				showMsgShort("请选择收信人");
			}
			break;
		}

	}

	/* 返回历界面设置 */
	private void setResult() {
		// Children of checked groups are cleared before returning, because the group flag alone
		// carries that selection back to the caller.
		for (int i = 0; i < classList.size(); i++) {

			if (classList.get(i).isCheck()) {
				if (list.get(i) != null) {
					for (int j = 0; j < list.get(i).size(); j++) {
						list.get(i).get(j).setCheck(false);
					}
				}
			}
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The caller receives both lists in a bundle, plus the two counts as strings, under result
		// code 1001; the "type" extra is set to "All" only when select-all is on.
		if (allCheck) {
			intent.putExtra("type", "All");
		}
		bundle.putSerializable("classList", (Serializable) classList);
		bundle.putSerializable("choiseList", (Serializable) list);
		intent.putExtra("messageCount", messageCount + "");
		intent.putExtra("userCount", userCount + "");

		intent.putExtras(bundle);
		setResult(1001, intent);
		finish();
	}

	/* 获取教师组、班级组 */
	private void getUserGroup() {
		pb.setVisibility(View.VISIBLE);
		doSomethingInWorkThread1(new Runnable() {

			@Override
			public void run() {
				try {
					Object[] result = getInternetService(context)
							.getUserGroupList();
					// Message 1 carries the two-element array that handleMessage reads as teacher
					// result then class result.
					if (result != null) {
						handler.obtainMessage(1, result).sendToTarget();
					} else {
						handler.obtainMessage(0, result).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(2).sendToTarget();
				}
			}
		});
	}

	/* 获取班级学生组 */
	private void getStudentGroup(final String classUid) {
		pb.setVisibility(View.VISIBLE);
		doSomethingInWorkThread1(new Runnable() {

			@Override
			public void run() {
				try {
					// The fetched list is handed to a posted runnable rather than written into
					// list here, so the shared list is changed only on the main thread.
					studentList = getInternetService(context)
							.getStudentGroupList(classUid);
					final List<StudentEntity> fetched = studentList;
					// This runnable is queued on the same handler before message 3, so the
					// students are in place when message 3 refreshes and expands the list.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The slot is found by uid rather than by position, so a change to
							// classList while the request ran does not put students under the
							// wrong class.
							for (int i = 0; i < classList.size(); i++) {
								if (classUid.equals(classList.get(i).getClass_Uid())) {
									list.remove(i);
									list.add(i, fetched);
								}
							}
						}
					});
					if (fetched != null) {
						handler.obtainMessage(3).sendToTarget();
					} else {
						// A null result clears the uid so tapping the group again requests it
						// again.
						allowRefetch(classUid);
						handler.obtainMessage(4).sendToTarget();
					}

				} catch (Exception e) {
					e.printStackTrace();
					allowRefetch(classUid);
					handler.obtainMessage(0).sendToTarget();
				}
			}
		});
	}

	/**
	 * Removal is posted so classUidList is only changed on the main thread, where the group click
	 * handler reads it.
	 */
	private void allowRefetch(final String uid) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				classUidList.remove(uid);
			}
		});
	}

	/**
	 * Attaching the adapter again rebuilds the list; then each group whose open flag is set is
	 * expanded, so the flags in classList decide what is open.
	 */
	public void setOpenOrClose() {
		try {

			studnetlistview.setAdapter(adapter);
			for (int i = 0; i < classList.size(); i++) {
				if (classList.get(i).isOpen()) {
					studnetlistview.expandGroup(i);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		classList = new ArrayList<ClassGroupEntity>();
		super.onDestroy();
	}

	/**
	 * Handles every background result on the main thread and always hides the progress bar
	 * afterwards, including for codes with no case such as 5.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showMsgShort("获取数据失败");
				break;
			case 1:

				Object[] result = (Object[]) msg.obj;
				checkboxAll.setClickable(true);

				// Each teacher becomes a StudentEntity so the teacher group can share the child
				// layout and selection logic with the classes.
				teacherGroup = (TeacherGroupEntityResult) result[0];
				if (teacherGroup.getMessage().size() != 0) {

					for (int i = 0; i < teacherGroup.getMessage().size(); i++) {

						teacherList.add(new StudentEntity("",
								teacherGroup.getMessage().get(i)
										.getTeacher_Name(), teacherGroup
										.getMessage().get(i).getTeacher_Uid(),
								teacherGroup.getMessage().get(i)
										.getTeacher_MemberUid(), teacherGroup
										.getMessage().get(i).getMember_Mp(),
								"", false));
					}
				}

				classGroup = (ClassGroupEntityResult) result[1];
				if (classGroup.getMessage().size() != 0) {
					classList = classGroup.getMessage();
				}
				// The teacher group goes in front of the classes, and its fifth argument is the
				// number of teachers, which getCount adds when the whole group is checked.
				classList.add(0, new ClassGroupEntity("", "老师", false,
						false, teacherGroup.getMessage().size(), ""));
				adapter = new studentGroup();
				studnetlistview.setAdapter(adapter);
				// One null placeholder is added for each group, then teacherList is inserted at
				// index 0, so list index 0 holds the teachers and index i holds class i once
				// fetched; list ends up one entry longer than classList.
				for (int i = 0; i < classList.size(); i++) {
					list.add(null);
				}
				classList.get(0).setCheck(false);
				list.add(0, teacherList);
				break;
			case 3:
				// Reached after a class's students are stored, so the new children appear and
				// every group flagged open is expanded.
				adapter.notifyDataSetChanged();
				for (int i = 0; i < classList.size(); i++) {
					if (classList.get(i).isOpen()) {
						studnetlistview.expandGroup(i);
					}
				}
				break;
			// Reads the balance from the message-count entity; if the object is missing or of
			// another type the exception is swallowed and the old value stays.
			case 4:
				try {
					MessageCountEntity entity = (MessageCountEntity) msg.obj;
					messageCount = entity.getCount();
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
			pb.setVisibility(View.GONE);
		};
	};

	/**
	 * Adapter over the static classList and list; its click listeners change the check and open
	 * flags directly and then redraw.
	 */
	class studentGroup extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPos, int childPos) {
			return list.get(groupPos).get(childPos);
		}

		@Override
		public long getChildId(int groupPos, int childPos) {
			return childPos;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean arg2,
				View convertView, ViewGroup arg4) {
			// Recycled rows reuse the inflated view, but the click listener is set again each time
			// so it always refers to the current group and child.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_user_group, null);
			ImageView box = (ImageView) convertView
					.findViewById(R.id.check_student);

			box.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Unchecking one child clears its group flag and select-all, so that group's
					// total is then counted child by child; checking a child never sets the group
					// flag.
					if (list.get(groupPosition).get(childPosition).isCheck()) {
						list.get(groupPosition).get(childPosition)
								.setCheck(false);
						classList.get(groupPosition).setCheck(false);
						checkboxAll
								.setImageResource(R.drawable.user_group_check_false);
						allCheck = false;
					} else {
						list.get(groupPosition).get(childPosition).setCheck(true);
					}
					notifyDataSetChanged();
					getCount(list, classList);// 根据数据显示当前短信数量
				}
			});
			// A checked group forces all its children checked whenever a child row is drawn, which
			// keeps the rows in step with a group checked before its students arrived.
			if(classList.get(groupPosition).isCheck()){
				for (int i = 0; i < list.get(groupPosition).size(); i++) {
					list.get(groupPosition).get(i).setCheck(true);
				}
			}
			if (list.get(groupPosition).get(childPosition).isCheck()) {
				box.setImageResource(R.drawable.user_group_check_true);
			} else {
				box.setImageResource(R.drawable.user_group_check_false);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.name);
			if (list.get(groupPosition) != null
					&& list.get(groupPosition).size() != 0) {
				textView.setText(TextUtils
						.isEmpty(list.get(groupPosition).get(childPosition)
								.getStudent_Name()) ? "空" : list
						.get(groupPosition).get(childPosition)
						.getStudent_Name());
			}

			return convertView;
		}

		/**
		 * A null or empty slot gives zero children, so groups not yet fetched show no rows.
		 */
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			if (list.get(groupPosition) == null) {
				count = 0;

			} else if (list.get(groupPosition).size() == 0) {
				count = 0;
			} else {
				count = list.get(groupPosition).size();
			}
			return count;
		}

		public Object getGroup(int groupPosition) {
			return classList.get(groupPosition);
		}

		public int getGroupCount() {
			return classList.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(final int groupPosition, boolean isExpanded, View v,
				ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
				v = LayoutInflater.from(context).inflate(
						R.layout.item_show_class, null);
				holder.box = (ImageView) v.findViewById(R.id.check_all_student);
				holder.className = (TextView) v.findViewById(R.id.name);
				holder.groupStatus = (ImageView) v
						.findViewById(R.id.check_all_student_status);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.className.setText(classList.get(groupPosition)
					.getClass_Name());
			// Checking a group checks its loaded children; unchecking also turns off select-all,
			// since not every group is then checked.
			holder.box.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (classList.get(groupPosition).isCheck() == false) {
						classList.get(groupPosition).setCheck(true);
						if (list.get(groupPosition) != null) {
							for (int i = 0; i < list.get(groupPosition).size(); i++) {
								list.get(groupPosition).get(i).setCheck(true);
							}
						}
					} else {
						classList.get(groupPosition).setCheck(false);
						checkboxAll
								.setImageResource(R.drawable.user_group_check_false);
						allCheck = false;
						if (list.get(groupPosition) != null) {
							for (int i = 0; i < list.get(groupPosition).size(); i++) {
								list.get(groupPosition).get(i).setCheck(false);
								checkboxAll
										.setImageResource(R.drawable.user_group_check_false);
								allCheck = false;
							}
						}
					}
					notifyDataSetChanged();
					getCount(list, classList);// 根据数据显示当前短信数量
				}
			});
			if (classList.get(groupPosition).isCheck()) {
				holder.box.setImageResource(R.drawable.user_group_check_true);
			} else {
				holder.box.setImageResource(R.drawable.user_group_check_false);
			}
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The teacher group is filled by the first request, so tapping it only toggles
					// open.
					if (groupPosition == 0) { // 老师组
						if (classList.get(groupPosition).isOpen()) {
							classList.get(0).setOpen(false);
						} else {
							classList.get(0).setOpen(true);
						}
						setOpenOrClose();
					} else {
						// The first tap on a class marks it open and fetches its students, and the
						// expansion then comes from message 3; later taps only flip the open flag.
						if (classUidList.contains(classList
								.get(groupPosition).getClass_Uid()) == false) {
							classUid = classList.get(groupPosition)
									.getClass_Uid();

							classUidList.add(classUid);
							classList.get(groupPosition).setOpen(true);
							getStudentGroup(classUid);
						} else {
							if (classList.get(groupPosition).isOpen()) {
								classList.get(groupPosition).setOpen(false);
							} else if (!classList.get(groupPosition).isOpen()) {
								classList.get(groupPosition).setOpen(true);
							} else {
								classList.get(groupPosition).setOpen(true);
							}

							setOpenOrClose();
						}
					}
				}

			});
			if (classList.get(groupPosition).isOpen()) {
				holder.groupStatus
						.setImageResource(R.drawable.user_group_open);
			} else {
				holder.groupStatus
						.setImageResource(R.drawable.user_group_close);
			}
			return v;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolder {
			ImageView box, groupStatus;
			TextView className;

		}
	}

	/**
	 * A checked group adds its count field as a whole; otherwise each checked loaded child adds
	 * one. For example, a checked class of 30 plus an unchecked class with 2 of 5 students checked
	 * gives 32 and the title "确定 (32)".
	 */
	private int getCount(List<List<StudentEntity>> slist,
			List<ClassGroupEntity> clist) {
		userCount = 0;
		for (int i = 0; i < clist.size(); i++) {
			if (clist.get(i).isCheck()) {
				userCount += clist.get(i).getCount();
			} else if (!(slist.size() == 0 || slist.get(i) == null)) {
				for (int j = 0; j < slist.get(i).size(); j++) {
					if (slist.get(i).get(j).isCheck()) {
						userCount++;
					}
				}
			}
		}
		titleOk.setText("确定 (" + userCount + ")");
		return userCount;
	}

	// 获取短信数量
	private void getMessageCount() {
		doSomethingInWorkThread1(new Runnable() {

			@Override
			public void run() {
				try {
					MessageCountEntityResult result = getInternetService(
							context).getMessageCount();
					// Message 4 carries the first balance entry; an empty list sends message 5,
					// which handleMessage has no case for.
					if (result.getMessage().size() != 0) {
						handler.obtainMessage(4, result.getMessage().get(0))
								.sendToTarget();
					} else {
						handler.obtainMessage(5, result.getResult())
								.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(0).sendToTarget();
				}
			}
		});
	}
}
