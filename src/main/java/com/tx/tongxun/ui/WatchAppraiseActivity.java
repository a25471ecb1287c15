/*
 * Loads the appraisal items of one week, lets the user set the stars and comment of their own
 * side, and posts everything back. Worker runnables call InternetService and report through
 * handler with a WHAT_ code. The handler runs on the main thread, hides the spinner and updates
 * the views. The fields week, students and items are shared: showWeek sets week and reloads items,
 * ItemAdapter writes star edits into the items, and commit sends every item for every student.
 * Submit is disabled while a load or a post is running.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.AppraiseBean;
import com.tx.tongxun.entity.WeekNumberEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.ListViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 家长查看每周评价
 * <p>
 * 一周的评价项目，每项有在园表现（老师打的星）和在家表现（家长打的星），以及老师评语和家长寄语。
 * 家长（StudentListActivity转来，不带参数）看自己孩子的评价，从学期的周次中选周，写在家的部分；
 * 老师和园长从STAdapter打开（students：学生的uid，names：姓名，week，weekCount），写在园的部分，
 * 一个学生时显示他已有的评价，多个学生时从空白的项目开始一起点评。提交成功后带isEdit返回。
 */
@SuppressLint("HandlerLeak")
public class WatchAppraiseActivity extends BaseActivity {

	/**
	 * Message codes for handler. WHAT_WEEKS carries Object[]{week numbers, current week},
	 * WHAT_LOADED the item list, and WHAT_EXCEPTION puts 1 in arg1 for a failed item load.
	 */
	private static final int WHAT_WEEKS = 1;
	private static final int WHAT_LOADED = 2;
	private static final int WHAT_SAVED = 3;
	private static final int WHAT_FAIL = 4;
	private static final int WHAT_EXCEPTION = 5;

	private InternetService internetService;
	/** 家长写在家的部分，其他角色写在园的部分 */
	private boolean isParent;
	/**
	 * User IDs of the students being rated. On the parent path it holds only the user's own ID, so
	 * its size chooses between the per-student request and the item-list request.
	 */
	private ArrayList<String> students;
	private List<String> weeks = new ArrayList<String>();
	/**
	 * Current week number. showWeek sets it, and getAppraise and commit read it when their worker
	 * runs.
	 */
	private String week;
	/**
	 * Shared with ItemAdapter, whose rating listeners write the edited stars into these beans.
	 * commit reads the stars from here.
	 */
	private List<AppraiseBean> items = new ArrayList<AppraiseBean>();

	private ProgressBar loading;
	private TextView weekView, submit;
	private ListView list;
	private EditText schoolContent, homeContent;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Every message ends a request, so the spinner is hidden before the code is checked.
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			case WHAT_WEEKS:
				weeks = (List<String>) ((Object[]) msg.obj)[0];
				showWeek((String) ((Object[]) msg.obj)[1]);
				break;
			case WHAT_LOADED:
				items = (List<AppraiseBean>) msg.obj;
				list.setAdapter(new ItemAdapter());
				setListViewHeightBasedOnChildren(list);
				// Both comment fields are taken from the first item. With no items they are
				// cleared.
				schoolContent.setText(items.size() > 0 ? items.get(0).getProgress_school_content() : "");
				homeContent.setText(items.size() > 0 ? items.get(0).getProgress_home_content() : "");
				// With no items there is nothing to post, so submit stays disabled.
				submit.setEnabled(items.size() > 0);
				break;
			case WHAT_SAVED:
				showMsgShort("提交成功");
				Intent data = new Intent();
				data.putExtra("isEdit", true);
				// The result reaches the opening page only if that page started this one for a
				// result.
				setResult(RESULT_OK, data);
				finish();
				break;
			case WHAT_FAIL:
				showMsgShort("提交失败");
				submit.setEnabled(true);
				break;
			case WHAT_EXCEPTION:
				showNetwrokException();
				// Only getAppraise sets arg1 to 1, so a failed item load keeps submit disabled.
				// Failures of the week list or of a post leave arg1 at 0 and enable submit again.
				submit.setEnabled(msg.arg1 == 0);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_appraise);
		MyApplication.getInstance().addActivity(this);
		internetService = new InternetService(this);
		// The role name student marks the parent account, which rates the home side. Every other
		// role rates the school side.
		isParent = getUser_2().getRoleName().equals("student");
		((TextView) findViewById(R.id.back_tv)).setText(getLastPageTitle(this));
		findViewById(R.id.title_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_name)).setText("每周评价");
		loading = (ProgressBar) findViewById(R.id.loading_title);
		submit = (TextView) findViewById(R.id.title_edit);
		submit.setOnClickListener(this);
		submit.setEnabled(false);
		weekView = (TextView) findViewById(R.id.appraise_week);
		weekView.setOnClickListener(this);
		list = (ListView) findViewById(R.id.appraise_list);
		schoolContent = (EditText) findViewById(R.id.appraise_school_content);
		homeContent = (EditText) findViewById(R.id.appraise_home_content);
		// Each side can edit only its own comment field, in line with the rating bars in
		// ItemAdapter.
		schoolContent.setEnabled(!isParent);
		homeContent.setEnabled(isParent);

		students = getIntent().getStringArrayListExtra("students");
		ArrayList<String> names = getIntent().getStringArrayListExtra("names");
		TextView who = (TextView) findViewById(R.id.appraise_students);
		if (names != null) {
			who.setText(TextUtils.join("、", names));
		} else {
			who.setVisibility(View.GONE);
		}
		// No students extra means the parent path: the user's own ID is the only student and the
		// week list comes from the server. Otherwise the weeks run from 1 to weekCount, e.g.
		// weekCount 3 gives 1, 2 and 3, and a missing weekCount gives an empty list.
		if (students == null) {
			// 家长：自己孩子的评价，周次向服务器取
			students = new ArrayList<String>();
			students.add(getUser_2().getUserID());
			getWeeks();
		} else {
			int count = getIntent().getIntExtra("weekCount", 0);
			for (int i = 1; i <= count; i++) {
				weeks.add(String.valueOf(i));
			}
			showWeek(getIntent().getStringExtra("week"));
		}
	}

	/** 学期的周次，默认今天所在的那周，没有时第一周 */
	private void getWeeks() {
		loading.setVisibility(View.VISIBLE);
		doSomethingInWorkThread1(new Runnable() {
			@Override
			public void run() {
				try {
					List<WeekNumberEntity> list = internetService.getWeekNumber();
					List<String> numbers = new ArrayList<String>();
					// Dates are compared as text. In the zero-padded yyyy-MM-dd form, text order
					// matches date order, as long as the server's start and end times use the same
					// form.
					String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
					String current = null;
					for (WeekNumberEntity w : list) {
						numbers.add(w.getWeekNumber());
						// The first week whose inclusive start-to-end range holds today is chosen;
						// later matches are ignored.
						if (current == null && w.getWeekStartTime().compareTo(today) <= 0
								&& today.compareTo(w.getWeekEndTime()) <= 0) {
							current = w.getWeekNumber();
						}
					}
					if (current == null) {
						// When no week holds today, the first listed week is used, or 1 when the
						// server lists none.
						current = numbers.size() > 0 ? numbers.get(0) : "1";
					}
					handler.obtainMessage(WHAT_WEEKS, new Object[] { numbers, current }).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(WHAT_EXCEPTION).sendToTarget();
				}
			}
		});
	}

	private void showWeek(String week) {
		// week must be set before getAppraise runs, because its worker reads the field.
		this.week = week;
		weekView.setText("第" + week + "周");
		getAppraise();
	}

	/** 一个学生：他这周的评价；多个学生：这周的评价项目 */
	private void getAppraise() {
		loading.setVisibility(View.VISIBLE);
		// Disabled so that no post can go out while items still hold the previous week.
		submit.setEnabled(false);
		doSomethingInWorkThread1(new Runnable() {
			@Override
			public void run() {
				try {
					// With one student, the request returns that student's saved appraisal for the
					// week. With several, it returns the week's item list for the current user's
					// ID.
					List<AppraiseBean> result = students.size() == 1
							? internetService.getWeekAppraiseDetial(week, students.get(0))
							: internetService.getWeekAppraise(week, getUser_2().getUserID());
					handler.obtainMessage(WHAT_LOADED, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(WHAT_EXCEPTION, 1, 0).sendToTarget();
				}
			}
		});
	}

	/** 每个学生的每一项的星级，连同评语一起提交 */
	private void commit() throws Exception {
		JSONArray json = new JSONArray();
		// One object per student and item, all with the same stars: 3 students and 4 items give 12
		// objects.
		for (String student : students) {
			for (AppraiseBean item : items) {
				JSONObject o = new JSONObject();
				o.put("Student_MemberUid", student);
				o.put("Progress_Uid", item.getProgress_Uid());
				o.put("Detail_School_Star", item.getDetail_school_star());
				o.put("Detail_Home_Star", item.getDetail_home_star());
				json.put(o);
			}
		}
		final String jsonText = json.toString();
		// The text fields are read here on the main thread, and the runnable only gets these
		// strings.
		final String school = schoolContent.getText().toString();
		final String home = homeContent.getText().toString();
		submit.setEnabled(false);
		loading.setVisibility(View.VISIBLE);
		doSomethingInWorkThread1(new Runnable() {
			@Override
			public void run() {
				try {
					int result = internetService.editAppraiseDetial(jsonText, week, school, home);
					// A reply of 1 counts as saved. Any other value is reported as a failure and
					// enables submit again.
					handler.obtainMessage(result == 1 ? WHAT_SAVED : WHAT_FAIL).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(WHAT_EXCEPTION).sendToTarget();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_edit:
			try {
				commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.appraise_week:
			// The dialog lists the weeks in the order held in weeks. Picking one reloads that week
			// through showWeek.
			String[] labels = new String[weeks.size()];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = "第" + weeks.get(i) + "周";
			}
			new AlertDialog.Builder(this).setItems(labels, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showWeek(weeks.get(which));
				}
			}).show();
			break;
		}
	}

	/** 一个评价项目：名称、内容、在园和在家的星级，只有自己那一边可以打星 */
	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public AppraiseBean getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AppraiseBean item = getItem(position);
			// A new row is inflated on every call, so the rating bars and their listeners always
			// belong to the bean at this position.
			View view = LayoutInflater.from(WatchAppraiseActivity.this).inflate(R.layout.item_appraise, null);
			((TextView) view.findViewById(R.id.appraise_item_name)).setText(item.getProgress_type_name());
			((TextView) view.findViewById(R.id.appraise_item_content)).setText(item.getProgress_content());
			RatingBar school = (RatingBar) view.findViewById(R.id.appraise_school_star);
			RatingBar home = (RatingBar) view.findViewById(R.id.appraise_home_star);
			// Stars are held as strings in the bean and parsed to floats for display.
			school.setRating(Float.parseFloat(item.getDetail_school_star()));
			home.setRating(Float.parseFloat(item.getDetail_home_star()));
			// Only the user's own side takes touches: a parent can change the home stars, and
			// other roles the school stars.
			school.setIsIndicator(isParent);
			home.setIsIndicator(!isParent);
			school.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// Stores whole stars only; the cast drops any fraction, e.g. 3.5 is stored as
					// 3.
					item.setDetail_school_star(String.valueOf((int) rating));
				}
			});
			home.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					item.setDetail_home_star(String.valueOf((int) rating));
				}
			});
			return view;
		}
	}

	/** 按全部子项的高度展开ListView */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListViewUtil.setListViewHeightBasedOnChildren(listView);
	}
}
