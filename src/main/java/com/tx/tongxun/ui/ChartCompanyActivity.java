/*
 * Shows a week's health-check statistics: a chart of daily counts, a pie chart with a color legend
 * of exception types, and a list of flagged people. getWeekNumber loads the term's week list off
 * the main thread, setDate picks the week containing today, and getHistoricalStatistics fetches
 * that week's data. Worker runnables only post codes to the handler: 1 weeks loaded, 2 statistics
 * ready, 3 no weeks, 0 request failed. Worker results pass to the main thread through the static
 * lists and the date/count arrays. The left and right buttons step weekNumber and repeat the fetch
 * through getWeek.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.ClassExceptionAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassExceptoinEntity;
import com.tx.tongxun.entity.HistoryCountEntity;
import com.tx.tongxun.entity.WeekNumberEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.ListViewUtil;
import com.tx.tongxun.view.ChartView;
import com.tx.tongxun.view.DrawCircleView;
import com.tx.tongxun.view.PieChart01View;
import com.tx.tongxun.view.TouchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @description 学生健康统计页面
 */
public class ChartCompanyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The instance made in onCreate is never attached; initActivity replaces it with a fresh
	 * ChartView each time statistics arrive.
	 */
	ChartView myView;
	public static int screenWidth;
	private TextView backTv;
	private int mSelected = 0;
	private List<WeekNumberEntity> weekList;
	private SimpleDateFormat dateFormat;
	/**
	 * Parallel to count: date[j] is an "MM-dd" label and count[j] is that day's count, slot 0
	 * being the week's first day.
	 */
	private String[] date = new String[7]; // 要显示的日期数组
	private String[] count = new String[7]; // 每天的人次
	private Calendar ca;

	/**
	 * Only a default; getYscase replaces it with ticks sized to the week's largest count.
	 */
	private String[] yScase = new String[] { "", "10", "20" };
	private InternetService internetService;
	/**
	 * Written by the worker thread in getHistoricalStatistics and read on the main thread in
	 * initActivity once message 2 arrives.
	 */
	private static List<HistoryCountEntity> countList;

	/**
	 * Twenty color ints passed to DrawCircleView.setColor; the type at index i of typeList takes
	 * clo[i].
	 */
	public static int[] clo = new int[] { -10298526, -11491877, -12550016,
			-1528519, -38277, -7225199, -13408074, -12550069,
			-1548743, -829250, -5531833, -14762606, -9415772,
			-8478545, -7314583, -8679576, -4653172, -10976087,
			-10970110, -1362121 };
	// 异常类型列表
	private static List<HistoryCountEntity> typeList;
	// 异常人员列表
	private static List<ClassExceptoinEntity> exList;
	private TextView time;
	private ImageView left;
	private ImageView right;
	private List<Integer> percent = new ArrayList<Integer>();

	private LinearLayout glu_chart;
	private LinearLayout glu_chart1;

	private TouchView[] mCharts;

	private ProgressBar loading;

	private LinearLayout back;

	private LinearLayout class_ex_count;

	private ListView listview;

	private String startTiem;

	private String endTime;

	private RelativeLayout relative;

	private TextView title;

	private View view;

	private LinearLayout layout;

	private AlertDialog dialog;

	private Button confirmButton;

	private TextView dialogMessage;

	private TextView dialogTitle;

	private ZoomControls mZoomControls;

	/**
	 * Week shown on screen, taken from weekList in setDate and changed by the arrow buttons; left
	 * stops at 1, right at the last listed week.
	 */
	private int weekNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myView = new ChartView(this);
		setContentView(R.layout.activity_charts);
		// Must run before getWeekNumber, which uses the loading bar and internetService that
		// initView creates.
		initView();
		getWeekNumber();
		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views while the
	 * fetches run elsewhere.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					setDate();
					break;
				case 2:
					initActivity();
					break;
				case 3:
					showPrompt();
					break;
				case 0:
					showNetwrokException();
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Runs after every message, even when its branch threw, so the spinner shown by
			// getWeekNumber is always hidden.
			loading.setVisibility(View.GONE);
		}
	};

	/**
	 * Converts each yyyy-MM-dd date to the number year*10000 + month*100 + day, which sorts like
	 * the calendar, and finds the week whose range contains today.
	 */
	private void setDate() {

		Boolean flag = false;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		ca = Calendar.getInstance();// 得到当前的时间
		ca.setTime(new Date());
		String day = dateFormat.format(ca.getTime()); // 此为取当前日期
		for (int i = 0; i < weekList.size(); i++) {
			String startTime[] = weekList.get(i).getWeekStartTime()
					.split("-");
			String endTime[] = weekList.get(i).getWeekEndTime().split("-");
			String nowTime[] = day.split("-");
			int startTime1 = Integer.parseInt(startTime[0]) * 10000
					+ Integer.parseInt(startTime[1]) * 100
					+ Integer.parseInt(startTime[2]);
			int endTime1 = Integer.parseInt(endTime[0]) * 10000
					+ Integer.parseInt(endTime[1]) * 100
					+ Integer.parseInt(endTime[2]);
			int nowTime1 = Integer.parseInt(nowTime[0]) * 10000
					+ Integer.parseInt(nowTime[1]) * 100
					+ Integer.parseInt(nowTime[2]);

			// Both ends are inclusive; every matching week starts its own fetch and the label
			// shows the last match.
			if (nowTime1 >= startTime1 && nowTime1 <= endTime1) {
				weekNumber = Integer.parseInt(weekList.get(i).getWeekNumber());
				// substring(5) drops the "yyyy-" prefix, leaving "MM-dd".
				time.setText("第" + weekNumber
						+ "周(" + weekList.get(i).getWeekStartTime().substring(5)
						+ "至" + weekList.get(i).getWeekEndTime().substring(5)
						+ ")");
				getHistoricalStatistics(weekList.get(i).getWeekStartTime(), weekList.get(i).getWeekEndTime());
				// Fills date on the main thread right away, so the labels exist before
				// initActivity matches counts to them.
				setDateData(weekList.get(i).getWeekStartTime(),weekList.get(i).getWeekEndTime());
				flag = true;
			} 
		}
		// When today lies in no listed week, the first week is shown; message 1 is only sent for a
		// non-empty list, so index 0 exists.
		if(!flag){
			weekNumber = Integer.parseInt(weekList.get(0).getWeekNumber());
			time.setText("第" + weekNumber
					+ "周(" + weekList.get(0).getWeekStartTime().substring(5)
					+ "至" + weekList.get(0).getWeekEndTime().substring(5)
					+ ")");
			getHistoricalStatistics(weekList.get(0).getWeekStartTime(), weekList.get(0).getWeekEndTime());
			setDateData(weekList.get(0).getWeekStartTime(),weekList.get(0).getWeekEndTime());
		}
		}

	private void initView() {
		internetService = new InternetService(this);
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		time = (TextView) findViewById(R.id.time);
		left = (ImageView) findViewById(R.id.left);
		right = (ImageView) findViewById(R.id.right);

		title = (TextView) findViewById(R.id.title_name);
		layout = (LinearLayout) findViewById(R.id.top);
		relative = (RelativeLayout) findViewById(R.id.relative);

		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.requestFocus();
		title.setText("历史统计");
		loading = (ProgressBar) findViewById(R.id.loading_title);
		glu_chart = (LinearLayout) findViewById(R.id.gluc_glulay);
		glu_chart1 = (LinearLayout) findViewById(R.id.gluc_ydslays);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		listview = (ListView) findViewById(R.id.listview);

		back.setOnClickListener(this);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	/**
	 * Rebuilds the legend, the line chart, the pie chart and the list from the static lists; old
	 * child views are removed first so switching weeks replaces content.
	 */
	private void initActivity() {
		LinearLayout item_chart = (LinearLayout) findViewById(R.id.item_c);
		item_chart.removeAllViews();

		percent = new ArrayList<Integer>();
		try {
			// A null typeList or an unparsable count ends the legend loop silently and leaves
			// percent with the entries gathered so far.
			for (int i = 0; i < typeList.size(); i++) {
				LayoutInflater flater = LayoutInflater.from(this);
				View view = flater.inflate(R.layout.health_item_colors, null);
				DrawCircleView view1 = (DrawCircleView) view
						.findViewById(R.id.cor);
				view1.setColor(clo[i]);
				TextView type = (TextView) view.findViewById(R.id.type);
				TextView count = (TextView) view.findViewById(R.id.count);
				view1.setPadding(5, 5, 5, 5);
				count.setText(typeList.get(i).getCount_s() + "人次");
				type.setText(typeList.get(i).getTypeName());
				item_chart.addView(view);
				percent.add(Integer.parseInt(typeList.get(i).getCount_s()));
			}
		} catch (Exception ex) {
		}

		myView = new ChartView(ChartCompanyActivity.this);
		myView.SetInfo(date, getYscase(getMaxNumber(countList)),
				setCountData(countList), "");
		mCharts = new TouchView[] { new PieChart01View(this, percent) };
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Charts are sized from 90% of the screen; the pie gets half that width and height.
		int scrWidth = (int) (dm.widthPixels * 0.9);
		int scrHeight = (int) (dm.heightPixels * 0.9);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				scrWidth, ChartView.YLength + myView.getYScale());
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				scrWidth / 2, scrHeight / 2);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams1.topMargin = 0;
		glu_chart.removeAllViews();
		glu_chart1.removeAllViews();
		glu_chart.addView(myView, layoutParams);
		glu_chart1.addView(mCharts[0], layoutParams1);
		// With no exception types the pie area is hidden and the container padding adjusted.
		if (percent.size() == 0) {
			glu_chart1.setVisibility(View.GONE);
			relative.setPadding(10, 10, 10, 0);
		} else {
			glu_chart1.setVisibility(View.VISIBLE);
		}
		listview.setAdapter(new ClassExceptionAdapter(exList,
				ChartCompanyActivity.this));
		ListViewUtil.setListViewHeightBasedOnChildren(listview);
	}

	/**
	 * 为了不让主线程阻塞，放在工作线程中获取统计数据
	 */
	private void getHistoricalStatistics(final String startTime, final String endTime) {
		doSomethingInWorkThread1(new Runnable() {
			@Override
			public void run() {
				try {
					Object[] obj = internetService
							.getHistoricalStatistics1(startTime, endTime);
					// A null or empty result posts nothing, so the page keeps the previous week's
					// content.
					if (obj != null && obj.length > 0) {
						// Result slots are fixed: 0 daily counts, 1 counts per exception type, 2
						// flagged people.
						countList = (List<HistoryCountEntity>) obj[0];
						typeList = (List<HistoryCountEntity>) obj[1];
						exList = (List<ClassExceptoinEntity>) obj[2];
						handler.obtainMessage(2).sendToTarget();
					} 
				} catch (Exception ex) {
					ex.printStackTrace();
					// Empty lists let initActivity still draw an empty chart (getMaxNumber gives 8
					// for an empty list) before message 0 reports the failure; the handler
					// processes 2 before 0 in sending order.
					countList = new ArrayList<HistoryCountEntity>();
					typeList = new ArrayList<HistoryCountEntity>();
					exList = new ArrayList<ClassExceptoinEntity>();
					handler.obtainMessage(2).sendToTarget();
					handler.obtainMessage(0).sendToTarget();
				}
			}
		});

	}
	
	private void getWeekNumber() {
		loading.setVisibility(View.VISIBLE);
		doSomethingInWorkThread1(new Runnable() {
			@Override
			public void run() {
				try {
					weekList = internetService.getWeekNumber();
					// A null weekList throws here and is reported through message 0.
					if(weekList.size()>0){
						handler.obtainMessage(1).sendToTarget();
					}else{
						// An empty week list means the term dates are not set, so a prompt is
						// shown instead of data. If the request throws, an empty message is sent so
						// the spinner is hidden.
						handler.obtainMessage(3).sendToTarget();
					}
				}catch (Exception ex) {
					ex.printStackTrace();
					handler.obtainMessage(0).sendToTarget();
				}
			}
		});
	}
	
	private void showPrompt() {
		view = View.inflate(this, R.layout.customdialog, null);
		dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
		dialogMessage = (TextView) view.findViewById(R.id.dialogMessage);
		confirmButton = (Button) view.findViewById(R.id.confirm_btn);
		AlertDialog.Builder builder = new AlertDialog.Builder(ChartCompanyActivity.this);
		builder.setView(view);

		dialogTitle.setText("信息不完整");
		dialogMessage.setText("需先填写完整本学期开始和结束日期才能使用此页面功能");
		dialog = builder.create();
		// Not cancelable, so only the confirm button closes the dialog.
		dialog.setCancelable(false);
		dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		confirmButton.setText("确定");
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 按日期把每天的人次填入数组
	private String[] setCountData(List<HistoryCountEntity> list) {
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < date.length; j++) {
				String time = list.get(i).getMorningCheckDate().substring(5);
				if (time.equals(date[j])) {
					count[j] = list.get(i).getCount_s();
				}
			}
		}
		return count;
	}

	/**
	 * 设置日期数组中的数据
	 * 
	 * @param startTime
	 *            周开始日期
	 * @param endTime
	 *            周结束日期
	 * @return
	 */
	private String[] setDateData(String startTime, String endTime) {
		
		// The variable month holds the end day and monthStart the start day, both parsed from the
		// third field.
		String[] end = endTime.split("-");
		String[] start = startTime.split("-");

		int month = Integer.parseInt(end[2]);
		int monthStart = Integer.parseInt(start[2]);
		int j = 0;
		int k = 6;
		
		// Fills slots backward from the end day; once that day passes 1 the week began in the
		// previous month, so the remaining front slots are filled forward from the start day.
		// Example: start day 28, end day 3 gives slots 6..4 as end-month 03, 02, 01 and slots 0..3
		// as start-month 28 to 31.
		for (int i = 0; i < 7; i++) {
			if(month >=1){
				if (month < 10) {
					date[k] = end[1] + "-0" + month;
				} else {
					date[k] = end[1] + "-" + month;
				}
			}else if(month <1){
				date[j] = start[1] +"-"+monthStart;
				j++;
				monthStart++;
			}		
			k--;
			month--;
		}
		
		return date;
	}

	// 得到最大的人次数
	private int getMaxNumber(List<HistoryCountEntity> list) {
		int maxNumber = 0;
		for (int i = 0; i < list.size(); i++) {
			int number = Integer.parseInt(list.get(i).getCount_s());
			if (number > maxNumber) {
				maxNumber = number;
			}
		}
		if (list.size() == 0) {
			maxNumber = 8;
		}
		return maxNumber;
	}

	/**
	 * 根据最大人次数，得到y轴的刻度列表
	 * 
	 * @param maxNumber
	 * @return 返回y轴刻度数组
	 */
	private String[] getYscase(int maxNumber) {
		if (maxNumber < 10) {
			if (maxNumber % 2 == 0) {
				int j = maxNumber / 2;
				if (maxNumber < 2) {
					yScase = new String[j + 2];
				} else {
					yScase = new String[j + 1];
				}
				for (int i = 0; i < yScase.length; i++) {
					yScase[i] = i * 2 + "";
				}
			} else {
				int j = maxNumber / 2;
				yScase = new String[j + 2];
				for (int i = 0; i < yScase.length; i++) {
					yScase[i] = i * 2 + "";
				}
			}
		} else if (maxNumber >= 10) {
			if ((maxNumber % 5) == 0) {
				int j = maxNumber / 5;
				yScase = new String[j + 1];
				for (int i = 0; i < yScase.length; i++) {
					yScase[i] = i * 5 + "";
				}
			} else {
				int j = maxNumber / 5;
				yScase = new String[j + 2];
				for (int i = 0; i < yScase.length; i++) {
					yScase[i] = i * 5 + "";
				}
			}
		}
		return yScase;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {		
		case R.id.left:
			//往左遍历
			  if(weekNumber != 1){
				  weekNumber--;
				  getWeek(weekNumber);
			  }
			break;
		case R.id.right:
			//往右遍历
			if(weekList != null && weekList.size()!=0 && weekNumber != Integer.parseInt(weekList.get(weekList.size()-1).getWeekNumber())){
				weekNumber++;
				getWeek(weekNumber);
			}
			break;
		default:
			break;
		}
	}
	
	//点击左右按钮之后根据周次号查找开始时间和结束时间
	private void getWeek(int number) {
		for (int i = 0; i < weekList.size(); i++) {
			if(weekList.get(i).getWeekNumber().equals(String.valueOf(number))){
				count = new String[7];
				startTiem = weekList.get(i).getWeekStartTime();
				endTime = weekList.get(i).getWeekEndTime();
				getHistoricalStatistics(startTiem, endTime);
				setDateData(startTiem,endTime);
				time.setText("第" + weekNumber
						+ "周(" + startTiem.substring(5)
						+ "至" + endTime.substring(5)
						+ ")");
			}
		}
	}
}
