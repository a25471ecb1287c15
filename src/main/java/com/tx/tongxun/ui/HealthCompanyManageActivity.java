/*
 * Shows a school-wide morning health check summary for one date: counts per health status, each
 * class's exceptions and special case alerts. findview inflates a header into the exception list,
 * builds the popup menu and calls initData, which loads today. Each load, from initData or a date
 * picked in the Caldroid dialog, starts three background requests through InternetService. Each
 * request posts a Handler message (1 counts, 2 class exceptions, 3 special cases, 4 count
 * failure), and handleMessage updates the views on the main thread. The popup menu and onClick
 * open the chart history or add-symptom screens.
 */
package com.tx.tongxun.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.ExcepitonAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassExceptoinEntity;
import com.tx.tongxun.entity.MorningCheckCountEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.view.CaldroidFragment;
import com.tx.tongxun.view.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 健康管理首页
 */
public class HealthCompanyManageActivity extends FragmentActivity implements
		View.OnClickListener {
	private boolean isShow = false;
	private List<String> list = new ArrayList<String>();
	private View menueView;
	private ImageView right;
	private TextView title;
	private ListView listView;
	private TextView time_tv;
	
	private LinearLayout back;
	public int screenWidth;
	private PopupWindow pop;
	private ImageView op;
	private Date d;
	private LinearLayout layout;
	private CaldroidFragment dialogCaldroidFragment;

	private SimpleDateFormat dateFormat;
	private Calendar ca;
	private View head;
	private LinearLayout topTime, history, addSymptom;
	private InternetService internetService;
	private List<MorningCheckCountEntity> clist;
	private TextView unusual_type1, unusual_type2, unusual_type3;
	private LinearLayout type1, type2, type3, contentLayout;
	private ListView exceList;
	private List<ClassExceptoinEntity> classExceList;
	private static List<ClassExceptoinEntity> remindExceList;
	private TextView bactTv;

	/**
	 * The call order matters: findview creates history, addSymptom and dialogCaldroidFragment,
	 * which setListener and setupListener then use; findview also calls initData, so the first
	 * requests start before the listeners are attached.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_health_company_manage);
		MyApplication.getInstance().addActivity(this);
		findview();
		setListener();
		setupListener();
	}

	private void findview() {
		// InternetService must exist before initData at the end of this method, because the worker
		// runnables call it.
		internetService = new InternetService(this);
		head = LayoutInflater.from(this).inflate(R.layout.health_company_head,
				null);
		right = (ImageView) findViewById(R.id.right);
		time_tv = (TextView) findViewById(R.id.time);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		exceList = (ListView) findViewById(R.id.list_exception);
		bactTv =  (TextView) findViewById(R.id.back_tv);
		// The back label shows the title the previous screen passed in, the same way this screen
		// passes "健康管理" on when it opens another screen.
		bactTv.setText(BaseActivity.getLastPageTitle(this));
		unusual_type1 = (TextView) head.findViewById(R.id.unusual_type1);
		unusual_type2 = (TextView) head.findViewById(R.id.unusual_type2);
		unusual_type3 = (TextView) head.findViewById(R.id.unusual_type3);
		type1 = (LinearLayout) head.findViewById(R.id.linearLayoutType1);
		type2 = (LinearLayout) head.findViewById(R.id.linearLayoutType2);
		type3 = (LinearLayout) head.findViewById(R.id.linearLayoutType3);
		contentLayout = (LinearLayout) head.findViewById(R.id.contentLayout);
		layout = (LinearLayout) head.findViewById(R.id.list_head);

		op = (ImageView) findViewById(R.id.title_pics);
		title = (TextView) findViewById(R.id.title_name);
		title.setText("健康管理");
		topTime = (LinearLayout) findViewById(R.id.top_time);
		dialogCaldroidFragment = new CaldroidFragment();
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		op.setVisibility(View.VISIBLE);
		// The header is added as not selectable and before any adapter is set in message 2, so it
		// stays first in the list and ignores item clicks.
		exceList.addHeaderView(head, null, false);
		
		op.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMune();
			}
		});
		menueView = LayoutInflater.from(this).inflate(R.layout.popup_company,
				null);
		int width = screenWidth/3;
		// The popup is one third of the screen wide, for example 360 px on a 1080 px display,
		// wraps its height and is focusable.
		pop = new PopupWindow(menueView, width , ViewGroup.LayoutParams.WRAP_CONTENT, true);
		history = (LinearLayout) menueView.findViewById(R.id.history);
		addSymptom = (LinearLayout) menueView.findViewById(R.id.addSymptom);
		// Touching the menu view closes the popup; returning false lets the touch still reach the
		// history and addSymptom click listeners.
		menueView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				return false;
			}
		});
		initData();
	}

	private void setListener() {
		right.setOnClickListener(this);
		time_tv.setOnClickListener(this);
		back.setOnClickListener(this);
		topTime.setOnClickListener(this);
		history.setOnClickListener(this);
		addSymptom.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The date is formatted with the time and split at the space, which keeps the yyyy-MM-dd
		// part, the same form DateToString returns for picked dates.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ca = Calendar.getInstance();
		ca.setTime(new Date());
		String day = dateFormat.format(ca.getTime()).split(" ")[0];
		time_tv.setText(day);
		// The three requests run on their own worker tasks and report separately, so one can fail
		// while the others still update the screen; this catch covers only errors raised while
		// starting them.
		try {
			getClassMorningCheck(day);
			getCompanyDayMorningCheck(day);
			getEspeciallyMorningException(day);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(day);
	}

	/**
	 * The right arrow, the date text and the top time bar all open the same date dialog; both menu
	 * entries start their screen and then close the popup.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			ca.add(Calendar.DAY_OF_MONTH, -1);
			time_tv.setText(dateFormat.format(ca.getTime()).split(" ")[0]);
			break;
		case R.id.right:// 选择时间
			showDateDialog();
			break;
		case R.id.title_back_btn:// 返回
			finish();
			break;
		case R.id.time:
		case R.id.top_time:// 顶部时间选择框
			showDateDialog();
			break;
		case R.id.history:
			Intent intent1 = new Intent();
			intent1.putExtra("lastPageTitle", "健康管理");
			intent1.setClass(this, ChartCompanyActivity.class);
			startActivity(intent1);
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			break;
		case R.id.addSymptom:
			Intent intent2 = new Intent();
			intent2.putExtra("lastPageTitle", "健康管理");
			intent2.setClass(this, AddSymptomActivity.class);
			startActivity(intent2);
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The popup drops below the title image, shifted 200 px to the right.
	 */
	private void showMune() {
		if (pop != null) {
			pop.showAsDropDown(op,200,0);
		}
	}

	/**
	 * Binds the strings in list to popup rows; a tap on row 0 opens the chart screen, a tap on row
	 * 1 opens add symptom, and the popup is dismissed only when isShow is true.
	 */
	class MyAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public MyAdapter() {
			mInflater = LayoutInflater.from(HealthCompanyManageActivity.this);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			String name = list.get(position);

			Holder holder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.popup, null);

				holder = new Holder();
				holder.view = (TextView) convertView.findViewById(R.id.mQQ);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (holder != null) {
				// Both the row and its TextView take the row position as their view id.
				convertView.setId(position);
				holder.setId(position);
				holder.view.setText(name);
				holder.view.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						if (position == 0) {
							Intent intent1 = new Intent();
							intent1.putExtra("lastPageTitle", "健康管理");
							intent1.setClass(HealthCompanyManageActivity.this,
									ChartCompanyActivity.class);
							startActivity(intent1);
						} else if (position == 1) {
							Intent intent1 = new Intent();
							intent1.putExtra("lastPageTitle", "健康管理");
							intent1.setClass(HealthCompanyManageActivity.this,
									AddSymptomActivity.class);
							startActivity(intent1);
						}

						if (isShow) {

							pop.dismiss();
						}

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
	 * The Handler is created with the activity on the main thread, so every case below runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Every counter is first reset to zero and dimmed. A status missing from the result
			// then shows 0 instead of the previous date's value, so an empty list shows zero for all
			// three.
			case 1:// 全校各班晨检人数
				clist = (List<MorningCheckCountEntity>) msg.obj;
				if (clist != null) {
					unusual_type1.setText("0人");
					unusual_type2.setText("0人");
					unusual_type3.setText("0人");
					type1.setBackgroundResource(R.drawable.health_textview_bg_dim_style);
					type2.setBackgroundResource(R.drawable.health_textview_bg_dim_style);
					type3.setBackgroundResource(R.drawable.health_textview_bg_dim_style);
					for (int i = 0; i < clist.size(); i++) {
						System.out.println(clist.get(i).getTitle() + "==="
								+ clist.get(i).getTotality());
						// Status "1" fills the second counter, "3" the first and "2" the third;
						// for example status "3" with totality "4" shows "4人" and brightens type1,
						// while "0" leaves it dim. A non-numeric totality makes parseInt throw
						// NumberFormatException.
						if (clist.get(i).getMorningcheck_Health_Status()
								.equals("1")) {
							unusual_type2.setText(clist.get(i).getTotality()
									+ "人");
							if (Integer.parseInt(clist.get(i).getTotality()) > 0) {
								type2.setBackgroundResource(R.drawable.health_textview_bg_bright_style);
							}
						} else if (clist.get(i).getMorningcheck_Health_Status()
								.equals("3")) {
							unusual_type1.setText(clist.get(i).getTotality()
									+ "人");
							if (Integer.parseInt(clist.get(i).getTotality()) > 0) {
								type1.setBackgroundResource(R.drawable.health_textview_bg_bright_style);
							}
						} else if (clist.get(i).getMorningcheck_Health_Status()
								.equals("2")) {
							unusual_type3.setText(clist.get(i).getTotality()
									+ "人");
							if (Integer.parseInt(clist.get(i).getTotality()) > 0) {
								type3.setBackgroundResource(R.drawable.health_textview_bg_bright_style);
							}
						}
						// Padding is set again after the background changes, because
						// setBackgroundResource can replace the padding with the drawable's own.
						type1.setPadding(5, 10, 5, 10);
						type2.setPadding(5, 10, 5, 10);
						type3.setPadding(5, 10, 5, 10);
					}
				}
				break;
			case 2:// 异常信息
				// The list comes from the classExceList field that the worker filled, not from
				// msg.obj; a new adapter replaces the old rows even when the result is empty.
				exceList.setAdapter(new ExcepitonAdapter(classExceList,
						HealthCompanyManageActivity.this));
				if (classExceList.size() == 0) {
					Toast.makeText(getBaseContext(), "暂无异常信息",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:// 特殊异常信息
				remindExceList = (List<ClassExceptoinEntity>) msg.obj;
				// Old alert lines are removed first so that loading another date does not stack
				// new alerts under the old ones.
				contentLayout.removeAllViews();
				if (remindExceList.size() != 0) {
					layout.setVisibility(View.VISIBLE);
					for (int i = 0; i < remindExceList.size(); i++) {
						TextView content = new TextView(
								HealthCompanyManageActivity.this);
						// For example, count "3", illness "X" and class "C" give
						// "有3例疑似X病例出现，出现在C。".
						String str = "有"
								+ remindExceList.get(i).getCount_s()
								+ "例疑似" + remindExceList.get(i).getClassID()
								+ "病例出现，出现在" + remindExceList.get(i).getClassName()
								+ "。";
						SpannableStringBuilder style = new SpannableStringBuilder(
								str);
						// 例数部分标为橙色
						style.setSpan(
								new ForegroundColorSpan(
										getResources().getColor(R.color.orange)),
								1, remindExceList.get(i).getCount_s().trim()
										.length() + 2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						content.setText(style);
						contentLayout.addView(content);
					}
				} else {
					// With no special cases the list_head layout is hidden, but a notice line is
					// still added to contentLayout.
					layout.setVisibility(View.GONE);
					TextView content = new TextView(
							HealthCompanyManageActivity.this);
					content.setText("今天沒有特殊病例");
					contentLayout.addView(content);
				}
				break;
			case 4:// 晨检人数加载失败
				Toast.makeText(getBaseContext(), "晨检人数加载失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 全校各班晨检人数
	 * @param date
	 * @throws Exception
	 */
	private void getClassMorningCheck(final String date) throws Exception {
		// clist is set on the main thread from message 1. A null result sends nothing, so the
		// screen keeps its last state; an exception also shows a notice.
		BaseActivity.doSomethingInWorkThread("getMorningcheck", new Runnable() {
			@Override
			public void run() {
				try {
					List<MorningCheckCountEntity> result = internetService.getClassMorningCheck1(date);
					if (result != null) {
						handler.obtainMessage(1, result).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(4).sendToTarget();
				}
			}
		});

	}

	/**
	 * Sums the measured height of every adapter item plus one divider between each pair; for
	 * example 3 items of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px. Measuring with 0, 0
	 * lets each item take its natural size.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 弹出选择时间对话框
	 */
	public void showDateDialog() {
		// 设定日期框的内容
		Bundle bundle = new Bundle();
		bundle.putString("dialogTitle", "选择日期");
		// The same fragment instance is reused for every opening, and its arguments are replaced
		// each time.
		dialogCaldroidFragment.setArguments(bundle);
		dialogCaldroidFragment.show(getSupportFragmentManager(),
				"CALDROID_DIALOG_FRAGMENT");
	}

	/**
	 * 日期框监听事件
	 */
	public void setupListener() {
		// Picking a date closes the dialog, shows the date and reloads all three sections with the
		// yyyy-MM-dd string; the picked date is also kept in d.
		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				dialogCaldroidFragment.dismiss();
				time_tv.setText(DateToString(date));
				d = date;
				try {
					getClassMorningCheck(DateToString(date));
					getCompanyDayMorningCheck(DateToString(date));
					getEspeciallyMorningException(DateToString(date));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}

			@Override
			public void onCaldroidViewCreated() {
			}

		};
		dialogCaldroidFragment.setCaldroidListener(listener);
	}

	public String DateToString(Date time) {
		// A new formatter is built on each call, using the default time zone, so the day shown
		// matches the device's local date.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String ctime = formatter.format(time);
		return ctime;
	}

	/**
	 * 获取全校各个班级异常信息
	 * @param date
	 * @throws Exception
	 */
	private void getCompanyDayMorningCheck(final String date) throws Exception {
		BaseActivity.doSomethingInWorkThread("getcom", new Runnable() {
			@Override
			public void run() {
				try {
					// The result is stored in the shared field for message 2 to read; a null
					// result sends no message, and an exception is only logged, so the list keeps
					// its previous rows.
					classExceList = internetService
							.getCompanyDayMorningCheck(date);
					if (classExceList != null) {
						handler.obtainMessage(2).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 特殊异常信息提醒
	 * @param date
	 * @throws Exception
	 */
	private void getEspeciallyMorningException(final String date)
			throws Exception {
		BaseActivity.doSomethingInWorkThread("getesp", new Runnable() {
			@Override
			public void run() {
				try {
					List<ClassExceptoinEntity> result = internetService
							.getEspeciallyMorningException(date);
					if (result != null) {
						// The result travels in msg.obj; a null result or an exception leaves the
						// alert section unchanged, with no notice.
						handler.obtainMessage(3, result).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
