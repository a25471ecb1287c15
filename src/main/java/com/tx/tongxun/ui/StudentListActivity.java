/*
 * Shows a teacher's students for a chosen teaching week and class, sorted by the pinyin initial of
 * each name, with popup lists for picking the week and the class. Users whose role is "student"
 * are sent straight to WatchAppraiseActivity instead. Otherwise loading runs as a chain:
 * getWeekNumber fills the week list, setDate picks the current week and calls getInfonByUser for
 * the classes, the first class's students are fetched, and filledData sorts them and binds an
 * STAdapter. Each step's Runnable reports back by posting a message code to the one Handler, and
 * the Handler starts the next step. Several fields are static, so every instance shares the
 * services, the class list, the student list and the last created activity.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.STAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassesBean;
import com.tx.tongxun.entity.ContactEntity;
import com.tx.tongxun.entity.WeekNumberEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.view.CharacterParser;
import com.tx.tongxun.view.PinyinComparator;
import com.tx.tongxun.view.SortModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StudentListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Static, so each onCreate replaces the service used by every instance, including Runnables
	 * still pending from an earlier one.
	 */
	private static InternetService internetService;
	private static DatabaseService dbHandler;
	private ProgressBar loading;
	private LinearLayout dialogLayout;
	private Object[] obj;
	private LayoutInflater inflater;
	private static String roleName = null;
	/**
	 * Filled from obj[0] by getInfonByUser; classArraylist and the class popup index into it by
	 * the same position.
	 */
	private static List<ClassesBean> clist = null;
	private TextView title;
	private LinearLayout back;
	private TextView title_edit;
	private ListView stListView;
	private ProgressBar pb;
	private myAdapter myadapter;
	private PopupWindow pop;
	public int screenWidth;
	public int screenHeight;
	private ListView listView;
	/**
	 * Static and shared; select-all changes the status of its entries, and filledData reads it to
	 * build the sorted list.
	 */
	private static List<ContactEntity> studentList = null;
	private TextView showClass, weekNumber, backTv;
	private List<String> classArraylist = null;
	/**
	 * Codes for the Handler; codes 5 to 8 are used as bare numbers further down.
	 */
	private final int GET_STUDENT_INFO_SUCCESS = 1;
	private final int GETMESSAGE_FAIL = 0;// 获取数据问题
	private final int GET_STUDENT_LIST_SUCCESS = 2;
	private final int GETMESSAGE_FAILCLASS = 3;// 获取班级信息问题
	/**
	 * Holds the most recently created instance; intentClass starts activities from it, so it must
	 * be set before anything else runs.
	 */
	private static StudentListActivity context = null;
	private TextView selectAll;
	private boolean isCheckAll = false;
	private CharacterParser characterParser;
	private List<SortModel> SourceDateList = null;
	private PinyinComparator pinyinComparator;
	private STAdapter Adapter;
	private Dialog dialog;
	/**
	 * One flag for the single shared pop field, which is reused by both the week popup and the
	 * class popup.
	 */
	private boolean isShow = false;
	private Calendar ca;
	private List<WeekNumberEntity> weekList;
	private SimpleDateFormat dateFormat;
	/**
	 * Week number as text; it is sent to the server and passed to STAdapter whenever the list is
	 * rebound.
	 */
	private String week = "1";
	private weekAdapter weekadapter;
	/**
	 * The selected class; null until the first class list arrives, then kept across week changes
	 * and reloads.
	 */
	private String classID = null, className = null;
	/**
	 * True until the first class list is handled; after that, reloads keep the chosen class
	 * instead of jumping back to the first one.
	 */
	boolean firsth = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		MyApplication.getInstance().addActivity(context);
		internetService = new InternetService(this);
		dbHandler = new DatabaseService(this);
		// The role decides which screen this activity shows, so it is read before any layout is
		// set.
		roleName = getUser_2().getRoleName();
		inflater = LayoutInflater.from(this);
		dialog = new AlertDialog.Builder(this).create();
		Adapter = new STAdapter(this);
		dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		// The dialog and adapter are created before this branch, but for students the activity
		// finishes without ever showing the dialog.
		if (this.roleName.equals("student")) {
			Intent intent = new Intent();
			intent.setClass(context, WatchAppraiseActivity.class);
			Bundle b = new Bundle();
			b.putString("lastPageTitle", getLastPageTitle(this));
			intent.putExtras(b);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_student_list);
			MyApplication.getInstance().addActivity(this);
			this.initData();
			this.setListener();
			weekadapter = new weekAdapter();
			// The loading dialog covers the whole chain of requests started by getWeekNumber; the
			// Handler dismisses it once classes load or a load fails.
			showDialogInit();
			getWeekNumber();
		}
	}

	private void initData() {
		loading = (ProgressBar) findViewById(R.id.loading_title);
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		listView = new ListView(context);
		// Same view as loading, since both use R.id.loading_title.
		pb = (ProgressBar) findViewById(R.id.loading_title);
		showClass = (TextView) findViewById(R.id.show_student_for_class);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth(); // 屏幕宽
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		// The class label gets half the screen width; for a 1080-pixel screen that is 540.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		showClass.setLayoutParams(params);
		stListView = (ListView) findViewById(R.id.st_lsitview);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		selectAll = (TextView) findViewById(R.id.select_all);
		weekNumber = (TextView) findViewById(R.id.week_number);
		title_edit = (TextView) findViewById(R.id.title_edit);
		title_edit.setVisibility(View.VISIBLE);
		title_edit.setText("点评");
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		title = (TextView) findViewById(R.id.title_name);
		title.setText("学生列表");
	}

	private void setListener() {
		showClass.setOnClickListener(context);
		selectAll.setOnClickListener(this);
		title_edit.setOnClickListener(this);
		back.setOnClickListener(this);
		weekNumber.setOnClickListener(this);
	}

	/**
	 * 获取所有的班级
	 * 
	 * @param weekNumber
	 */
	public void getInfonByUser(final String weekNumber) {
		// These controls stay disabled until the Handler has handled any message, because its last
		// lines re-enable them after every case.
		this.weekNumber.setEnabled(false);
		title_edit.setEnabled(false);
		selectAll.setEnabled(false);
		pb.setVisibility(View.VISIBLE);
		try {
			doSomethingInWorkThread(new Runnable() {
				@Override
				public void run() {
					try {
						// A null result is reported as a general failure and an empty class list
						// as "no class"; only a non-empty list moves on to loading students.
						obj = internetService.getInfoByUser(weekNumber);
						if (obj != null) {
							clist = (List<ClassesBean>) obj[0];
							if (clist.size() != 0) {
								handler.obtainMessage(
										StudentListActivity.this.GET_STUDENT_INFO_SUCCESS)
										.sendToTarget();
							} else {
								handler.obtainMessage(
										StudentListActivity.this.GETMESSAGE_FAILCLASS)
										.sendToTarget();
							}
						} else {
							handler.obtainMessage(
									StudentListActivity.this.GETMESSAGE_FAIL)
									.sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(
								StudentListActivity.this.GETMESSAGE_FAIL)
								.sendToTarget();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据班级ID获取学生列表
	 * 
	 * @param classID
	 */
	public void getStudentByClassID(final String classID) {
		// The list is replaced at once, so select-all pressed during the request only touches this
		// empty list.
		studentList = new ArrayList<ContactEntity>();
		try {
			doSomethingInWorkThread(new Runnable() {
				@Override
				public void run() {
					try {
						// No null check here; if the service returns null, filledData throws when
						// reading the size, catches it, and posts code 6.
						studentList = internetService
								.getStudentByClassID(classID);
						handler.obtainMessage(
								StudentListActivity.this.GET_STUDENT_LIST_SUCCESS)
								.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(
								StudentListActivity.this.GETMESSAGE_FAIL)
								.sendToTarget();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity, and
	 * every case runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_STUDENT_INFO_SUCCESS:
				// 获取该用户下的班级
				if (firsth) {
					if (classArraylist == null) {
						getClassList();
					}
					showClass.setText(clist.get(0).getClass_name());
					classID = clist.get(0).getClass_uid();
					getStudentByClassID(classID);
					firsth = false;
				} else {
					getStudentByClassID(classID);
					if (className != null) {
						showClass.setText(className);
					}
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case GETMESSAGE_FAIL:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(StudentListActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			// Does not bind anything itself; filledData posts 5 when sorting succeeds or 6 when it
			// fails.
			case GET_STUDENT_LIST_SUCCESS:
				filledData();
				break;
			case GETMESSAGE_FAILCLASS:
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				showClass.setText("暂无班级");
				break;
			// A new adapter is made each time, carrying the current week and the number of weeks,
			// so a change of week or of selection shows up in the list.
			case 5:
				Adapter = new STAdapter(SourceDateList, context, null, week,
						weekList.size());
				stListView.setAdapter(Adapter);
				break;
			// Sorting failed, possibly because a name produced no pinyin letter, so a failure
			// message is shown.
			case 6:
				Toast.makeText(StudentListActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			// Sent only when the service returned at least one week, which setDate relies on when
			// it falls back to entry 0.
			case 7:
				setDate();
				weekadapter.notifyDataSetChanged();
				break;
			// Reached when the week list is empty or the request threw; the alert asks for the
			// term's start and end dates, and weeks 1 to 30 are made up locally so the screen can
			// still load week 1.
			case 8:
				if (dialog != null) {
					AlertDialog builder = new AlertDialog.Builder(
							StudentListActivity.this)
							.setTitle("信息不完整")
							.setMessage("请在网页上先填写完本学期开始和结束日期")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
				weekList = new ArrayList<WeekNumberEntity>();
				for (int i = 1; i <= 30; i++) {
					WeekNumberEntity weekNumberEntity = new WeekNumberEntity();
					weekNumberEntity.setWeekNumber(i + "");
					weekList.add(weekNumberEntity);
				}
				weekadapter.notifyDataSetChanged();
				weekNumber.setText("第1周");
				getInfonByUser("1");
				break;

			default:
				break;
			}
			// Runs after every code, including unknown ones, so the controls disabled in
			// getInfonByUser always come back.
			title_edit.setEnabled(true);
			weekNumber.setEnabled(true);
			selectAll.setEnabled(true);
			pb.setVisibility(View.GONE);
		};
	};

	/**
	 * 获取所有班级名字
	 * 
	 * @return
	 */
	private List<String> getClassList() {
		// Names are added in clist order, so a row position in myAdapter also picks the matching
		// class in clist.
		classArraylist = new ArrayList<String>();
		for (int i = 0; i < clist.size(); i++) {
			classArraylist.add(clist.get(i).getClass_name());
		}
		return classArraylist;
	}

	private void filledData() {
		try {
			doSomethingInWorkThread(new Runnable() {
				@Override
				public void run() {
					// Each contact gets the first letter of its name's pinyin in upper case, or
					// "#" when that letter is not A to Z; for a spelling such as "zhangsan" the
					// key is "Z".
					List<SortModel> mSortList = new ArrayList<SortModel>();
					try {
						List<ContactEntity> Datalist = studentList;
						for (int i = 0; i < Datalist.size(); i++) {
							SortModel sortModel = new SortModel();
							sortModel.setContact(Datalist.get(i));
							Datalist.get(i).getRealName();
							// An empty spelling makes substring throw; the catch then leaves
							// SourceDateList empty and posts code 6.
							String pinyin = characterParser.getSelling(
									Datalist.get(i).getRealName()).substring(0,
									1).toUpperCase();
							if (pinyin.matches("[A-Z]")) {
								sortModel.setSortLetters(pinyin.toUpperCase());
							} else {
								sortModel.setSortLetters("#");
							}
							mSortList.add(sortModel);
						}
						// Assigned before sorting; Collections.sort then orders this same list in
						// place.
						SourceDateList = mSortList;
						Collections.sort(SourceDateList, pinyinComparator);
						handler.obtainMessage(5).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						SourceDateList = new ArrayList<SortModel>();
						handler.obtainMessage(6).sendToTarget();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取周次
	 */
	private void getWeekNumber() {
		loading.setVisibility(View.VISIBLE);
		// A null week list from the service throws on size(), which the catch turns into code 8,
		// the same path as an empty list.
		doSomethingInWorkThread1(new Runnable() {
			@Override
			public void run() {
				try {
					weekList = internetService.getWeekNumber();
					if (weekList.size() > 0) {
						handler.obtainMessage(7).sendToTarget();
					} else {
						handler.obtainMessage(8).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(8).sendToTarget();
				}
			}

		});
	}

	public void showDialogInit() {
		// The dialog is shown first and its window content is then replaced with the inflated
		// layout, so the progress text is set on that layout.
		dialog.show();
		dialog.getWindow().setContentView(dialogLayout);
		TextView mes = (TextView) dialogLayout
				.findViewById(R.id.message_progress);
		mes.setText("加载中 ...");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Tapping while either popup is open only closes it, because the class popup shares the
		// same pop and isShow. The width is a third of the screen minus 84, so 276 pixels on a
		// 1080-pixel screen.
		case R.id.week_number:
			if (pop == null) {
				listView = new ListView(context);
				pop = new PopupWindow(listView, screenWidth / 3 - 84,
						screenHeight / 4);
				listView.setAdapter(weekadapter);
				pop.showAsDropDown(weekNumber, 10, 0);
				isShow = true;
			} else if (isShow) {
				pop.dismiss();
				isShow = false;
			} else if (!isShow) {
				listView = new ListView(context);
				pop = new PopupWindow(listView, screenWidth / 3 - 84,
						screenHeight / 4);
				listView.setAdapter(weekadapter);
				pop.showAsDropDown(weekNumber, 10, 0);
				isShow = true;
			}
			break;
		case R.id.show_student_for_class:
			// classArraylist is built only after a non-empty class list has loaded, so until then
			// the user just sees a "no class" notice.
			if (classArraylist == null) {
				showMsgShort("暂无班级");
			} else {
				if (pop == null) {
					if (myadapter == null) {
						listView = new ListView(context);
						pop = new PopupWindow(listView, screenWidth / 2 - 84,
								screenHeight / 4);
						listView.setAdapter(new myAdapter());
						pop.showAsDropDown(showClass, 10, 0);
						isShow = true;
					}
				} else if (isShow) {
					pop.dismiss();
					isShow = false;
				} else if (!isShow) {
					listView = new ListView(context);
					pop = new PopupWindow(listView, screenWidth / 2 - 84,
							screenHeight / 4);
					listView.setAdapter(new myAdapter());
					pop.showAsDropDown(showClass, 10, 0);
					isShow = true;
				}
			}
			break;
		// Toggles every student's status between 1 and 0, switches the label between select all
		// and invert, and re-runs filledData so the rebuilt adapter shows the new states.
		case R.id.select_all:
			if (studentList != null) {
				if (!isCheckAll) {
					selectAll.setText("反选");
					isCheckAll = true;
					for (int i = 0; i < studentList.size(); i++) {
						studentList.get(i).setStatus(1);
					}
				} else {
					selectAll.setText("全选");
					isCheckAll = false;
					for (int i = 0; i < studentList.size(); i++) {
						studentList.get(i).setStatus(0);
					}
				}
				filledData();
			}
			break;
		case R.id.title_edit:
			STAdapter.sendIntent();
			break;
		default:
			break;
		}
	}

	/**
	 * Lists class names in the popup; a tap selects the class at the same position in clist and
	 * reloads its students.
	 */
	class myAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public myAdapter() {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// classArraylist is non-null here because onClick opens this popup only after the
			// class list has been built.
			return classArraylist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			String name = classArraylist.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.popup, null);
				holder = new Holder();
				holder.view = (TextView) convertView.findViewById(R.id.mQQ);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (holder != null) {
				convertView.setId(position);
				holder.setId(position);
				holder.view.setText(name);
				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						pop.dismiss();
						isShow = false;
						// The position also indexes clist, which relies on getClassList keeping
						// the two lists in the same order.
						classID = clist.get(position).getClass_uid();
						className = clist.get(position).getClass_name();
						getStudentByClassID(classID);
						showClass.setText(className);
					}
				});
			}
			return convertView;
		}

		class Holder {
			TextView view;
			ImageButton button;

			void setId(int position) {
				try {
					view.setId(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Lists the weeks in the popup; a tap sets the label and week, then reloads the classes for
	 * that week.
	 */
	class weekAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public weekAdapter() {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns zero before the weeks arrive, so the popup can be opened early without
			// failing.
			return weekList != null ? weekList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.popup, null);
				holder = new Holder();
				holder.view = (TextView) convertView.findViewById(R.id.mQQ);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (holder != null) {
				convertView.setId(position);
				holder.setId(position);
				holder.view.setText("第" + weekList.get(position).getWeekNumber()
						+ "周");
				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						pop.dismiss();
						isShow = false;
						weekNumber.setText("第"
								+ weekList.get(position).getWeekNumber() + "周");
						// week is updated before the reload, so the adapter built later in case 5
						// receives the newly chosen week.
						week = weekList.get(position).getWeekNumber() + "";
						getInfonByUser(weekList.get(position).getWeekNumber());
					}
				});
			}
			return convertView;
		}

		class Holder {
			TextView view;
			ImageButton button;

			void setId(int position) {
				view.setId(position);
			}
		}
	}

	/**
	 * Finds the week whose range contains today and loads it; requires a non-empty weekList and
	 * start and end dates in yyyy-MM-dd form.
	 */
	private void setDate() {
		Boolean flag = false;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		ca = Calendar.getInstance();
		ca.setTime(new Date());
		String day = dateFormat.format(ca.getTime());
		for (int i = 0; i < weekList.size(); i++) {
			String str1[] = weekList.get(i).getWeekStartTime().split("-");
			String str2[] = weekList.get(i).getWeekEndTime().split("-");
			String str3[] = day.split("-");
			// Turning year, month and day into year*10000+month*100+day keeps calendar order as
			// integer order; month 3, day 5 adds 305 to year*10000.
			int start = Integer.parseInt(str1[0]) * 10000
					+ Integer.parseInt(str1[1]) * 100
					+ Integer.parseInt(str1[2]);
			int end = Integer.parseInt(str2[0]) * 10000
					+ Integer.parseInt(str2[1]) * 100
					+ Integer.parseInt(str2[2]);
			int now = Integer.parseInt(str3[0]) * 10000
					+ Integer.parseInt(str3[1]) * 100
					+ Integer.parseInt(str3[2]);
			// The loop does not stop at a match, so overlapping week ranges each start a request,
			// and the last match sets the label and week.
			if (start <= now && now <= end) {
				week = weekList.get(i).getWeekNumber();
				weekNumber.setText("第" + week + "周");
				getInfonByUser(week);
				flag = true;
			}
		}
		// When today falls in no range, the first week in the list is used.
		if (!flag) {
			week = weekList.get(0).getWeekNumber();
			weekNumber.setText("第" + week + "周");
			getInfonByUser(week);
		}
	}

	/**
	 * Static, so callers need no reference to the activity; it uses the last created instance and
	 * request code 1002, and the result comes back to onActivityResult.
	 */
	public static void intentClass(Intent intent) {
		Bundle b = new Bundle();
		b.putString("lastPageTitle", "学生列表");
		intent.putExtras(b);
		context.startActivityForResult(intent, 1002);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any result that carries isEdit=true reloads the current
		// week, and because firsth is already false the chosen class is kept.
		if (data != null) {
			boolean edit = data.getBooleanExtra("isEdit", false);
			if (edit) {
				getInfonByUser(week);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Set to null after dismissal so that Handler cases arriving later skip the dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

}
