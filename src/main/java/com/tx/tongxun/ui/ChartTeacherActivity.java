/*
 * Shows a teacher a week of morning and noon check counts as a line chart plus a pie chart of
 * counts per type, with arrows to move between weeks. onCreate asks a worker thread for the term's
 * week list, and the handler then picks the week that contains today. Each week change fills the
 * seven day labels and fetches that week's counts on a worker thread; the handler then rebuilds
 * both charts from countList, typeList, date and count. The handler turns worker results into UI
 * calls on the main thread, and hides the progress bar after each one.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.HistoryCountEntity;
import com.tx.tongxun.entity.WeekNumberEntity;
import com.tx.tongxun.service.InternetService;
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
 * 晨午检管理统计（历史统计）
 */
public class ChartTeacherActivity extends BaseActivity implements OnClickListener {
	private Calendar ca;
	private SimpleDateFormat dateFormat;
	private TextView time;
	private ImageView left, right;
	private List<WeekNumberEntity> weekList;
	private String startTiem, endTime;
	private View view;
	private TextView dialogTitle, dialogMessage;
	private Button confirmButton;
	/**
	 * Maps worker results to UI work: 1 means the week list arrived, 2 means statistics arrived, 3
	 * means the week list is empty, and 0 means a request failed. Any exception from these calls
	 * is printed, so the rest of the message handling still runs.
	 */
	private Handler handler = new Handler() {
		@Override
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
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The spinner is hidden after every message type, so it is hidden even after a
			// failure.
			loading.setVisibility(View.GONE);
		};
	};

	/**
	 * Finds the week whose start and end dates contain today, shows its label, and loads that
	 * week. It needs weekList to be non-empty, which getWeekNumber checks before sending message
	 * 1.
	 */
	private void setDate() {
		Boolean flag =false;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		ca = Calendar.getInstance();
		ca.setTime(new Date());
		// Formats today the same way as the week dates (year-month-day with dashes), so all three
		// strings split into the same three parts.
		String day = dateFormat.format(ca.getTime());
		for (int i = 0; i < weekList.size(); i++) {
			String[] str1 = weekList.get(i).getWeekStartTime().split("-");
			String[] str2 = weekList.get(i).getWeekEndTime().split("-");
			String[] str3 = day.split("-");
			// Turns each date into one integer, year*10000 + month*100 + day, so date order
			// matches number order: for year Y, month 3 day 7 gives Y*10000+307, which is less
			// than month 3 day 12 at Y*10000+312.
			int start = Integer.parseInt(str1[0]) * 10000 + Integer.parseInt(str1[1]) * 100 + Integer.parseInt(str1[2]);
			int end = Integer.parseInt(str2[0]) * 10000 + Integer.parseInt(str2[1]) * 100 + Integer.parseInt(str2[2]);
			int now = Integer.parseInt(str3[0]) * 10000 + Integer.parseInt(str3[1]) * 100 + Integer.parseInt(str3[2]);
			if (start <= now && now <= end) {
				weekNumber = Integer.parseInt(weekList.get(i).getWeekNumber());
				time.setText("第" + weekNumber + "周(" + weekList.get(i).getWeekStartTime().substring(5) + "至"
						+ weekList.get(i).getWeekEndTime().substring(5) + ")");
				// The fetch result comes back as a message on this same main thread, and it is
				// only handled after setDate returns. So setDateData below has already filled date
				// before initActivity reads it.
				getHistoricalStatistics(weekList.get(i).getWeekStartTime(), weekList.get(i).getWeekEndTime());
				setDateData(weekList.get(i).getWeekStartTime(), weekList.get(i).getWeekEndTime());
				flag = true;
			}
		}
		// When today falls in no listed week, for example outside the term, the first entry in
		// weekList is shown.
		if(!flag){
			weekNumber = Integer.parseInt(weekList.get(0).getWeekNumber());
			time.setText("第" + weekNumber + "周(" + weekList.get(0).getWeekStartTime().substring(5) + "至"
					+ weekList.get(0).getWeekEndTime().substring(5) + ")");
			getHistoricalStatistics(weekList.get(0).getWeekStartTime(), weekList.get(0).getWeekEndTime());
			setDateData(weekList.get(0).getWeekStartTime(), weekList.get(0).getWeekEndTime());
		}
	}

	private List<HistoryCountEntity> countList;
	private List<HistoryCountEntity> typeList;
	private AlertDialog d;
	private InternetService internetService;
	private TouchView[] mCharts;
	private LinearLayout glu_chart, back;
	private LinearLayout glu_chart1;
	private RelativeLayout relative;
	private String[] yScase;
	/**
	 * The week number shown now; the arrow buttons change it, and getWeek looks it up in weekList
	 * by its string form.
	 */
	private int weekNumber = 1;// 当前周数
	public static int screenWidth;
	private TextView backTv;
	private ProgressBar loading;
	private TextView title;
	ChartView myView;
	// 日期横坐标
	private String[] date = new String[7];
	/**
	 * The counts shown for each of the seven days, at the same index as the matching label in
	 * date; setCountData writes into it and getWeek clears it before each new week.
	 */
	private String[] count = new String[7];
	// 饼状图各分类数据
	private List<Integer> percent = new ArrayList<Integer>();
	/**
	 * Packed Android color ints; the legend row for typeList entry i is drawn in clo[i].
	 */
	public static int[] clo = { -10298526, -11491877, -12550016, -1528519, -38277, -7225199, -13408074, -12550069,
			-1548743, -829250, -5531833, -14762606, -9415772, -8478545, -7314583, -8679576, -4653172, -10976087,
			-10970110, -1362121 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myView = new ChartView(this);// 初始化主控件
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_charts);
		initView();
		// Starts the load chain: the week list arrives first, and only then are statistics
		// requested.
		getWeekNumber();
	}

	private void initView() {
		internetService = new InternetService(this);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		time = (TextView) findViewById(R.id.time);
		left = (ImageView) findViewById(R.id.left);
		right = (ImageView) findViewById(R.id.right);
		title = (TextView) findViewById(R.id.title_name);
		title.setText("历史统计");
		loading = (ProgressBar) findViewById(R.id.loading_title);
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		glu_chart = (LinearLayout) findViewById(R.id.gluc_glulay);
		glu_chart1 = (LinearLayout) findViewById(R.id.gluc_ydslays);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		relative = (RelativeLayout) findViewById(R.id.relative);
		relative.setVisibility(View.GONE);
		back.setOnClickListener(this);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	/**
	 * 初始化页面内容
	 */
	@SuppressLint("NewApi")
	private void initActivity() {
		// Rebuilds the legend and both charts from the last fetched countList and typeList.
		LinearLayout layout = (LinearLayout) findViewById(R.id.item_c);
		layout.removeAllViews();
		percent = new ArrayList<Integer>();
		try {
			// Any exception, such as a count that is not a number or more types than there are
			// colors in clo, ends this loop quietly. The rows and percent values added before it
			// are kept.
			for (int i = 0; i < typeList.size(); i++) {
				View view = LayoutInflater.from(ChartTeacherActivity.this).inflate(R.layout.health_item_colors, null);
				DrawCircleView colors = (DrawCircleView) view.findViewById(R.id.cor);
				colors.setColor(clo[i]);
				TextView type = (TextView) view.findViewById(R.id.type);
				TextView count = (TextView) view.findViewById(R.id.count);
				colors.setPadding(5, 5, 5, 5);
				count.setText(typeList.get(i).getCount_s() + "人次");
				type.setText(typeList.get(i).getTypeName());
				layout.addView(view);
				percent.add(Integer.parseInt(typeList.get(i).getCount_s()));
			}
		} catch (Exception e) {
		}
		myView = new ChartView(ChartTeacherActivity.this);
		// The x labels come from date and the y scale from the highest daily count. Day values
		// that have no record stay null in count.
		myView.SetInfo(date, getYscase(getMaxNumber(countList)), setCountData(countList), "");
		mCharts = new TouchView[] { new PieChart01View(this, percent), };
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Both charts are sized from 90% of the screen; the pie gets half of that width and
		// height.
		int scrWidth = (int) (dm.widthPixels * 0.9);
		int scrHeight = (int) (dm.heightPixels * 0.9);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scrWidth, ChartView.YLength + myView.getYScale());
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(scrWidth / 2, scrHeight / 2);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams1.topMargin = 0;
		// With no type data the pie area is hidden, but an empty pie view is still added to it.
		if (percent.size() == 0) {
			glu_chart1.setVisibility(View.GONE);
		} else
			glu_chart1.setVisibility(View.VISIBLE);
		glu_chart.removeAllViews();
		glu_chart1.removeAllViews();
		glu_chart.addView(myView, layoutParams);
		glu_chart1.addView(mCharts[0], layoutParams1);
	}

	/**
	 * 获取历史晨午检统计
	 */
	private void getHistoricalStatistics(final String startTime, final String endTime) {
		doSomethingInWorkThread1(new Runnable() {
			@Override
			public void run() {
				try {
					// The result must hold the daily totals at index 0 and the per-type totals at
					// index 1. For a null or empty result no message is sent, so the spinner stays
					// visible.
					Object[] obj = internetService.getHistoricalStatistics(startTime, endTime);
					if (obj != null && obj.length > 0) {
						countList = (List<HistoryCountEntity>) obj[0];
						typeList = (List<HistoryCountEntity>) obj[1];
						handler.obtainMessage(2).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the charts are redrawn empty (message 2) and then the network
					// error is shown (message 0).
					countList = new ArrayList<HistoryCountEntity>();
					typeList = new ArrayList<HistoryCountEntity>();
					handler.obtainMessage(2).sendToTarget();
					handler.obtainMessage(0).sendToTarget();
				}
			}
		});
	}

	/**
	 * 获取周次和开始、结束日期
	 */
	private void getWeekNumber() {
		loading.setVisibility(View.VISIBLE);
		doSomethingInWorkThread1(new Runnable() {
			@Override
			public void run() {
				try {
					weekList = internetService.getWeekNumber();
					// An empty list leads to the prompt asking for the term's start and end dates
					// to be set.
					if (weekList.size() > 0)
						handler.obtainMessage(1).sendToTarget();
					else
						handler.obtainMessage(3).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(0).sendToTarget();
				}
			}
		});
	}

	private void showPrompt() {
		view = View.inflate(ChartTeacherActivity.this, R.layout.customdialog, null);
		dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
		dialogMessage = (TextView) view.findViewById(R.id.dialogMessage);
		confirmButton = (Button) view.findViewById(R.id.confirm_btn);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setView(view);
		dialogTitle.setText("信息不完整");
		dialogMessage.setText("需先填写完整本学期开始和结束日期才能使用此页面功能");
		d = b.create();
		d.setCancelable(false);
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		confirmButton.setText("确定");
		confirmButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * 设置统计总次数
	 */
	private String[] setCountData(List<HistoryCountEntity> list) {
		// Puts each record's count under the day label that matches its date without the year
		// (month-dd). Records whose day is not in date are skipped, and slots with no record keep
		// their old value.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < date.length; j++) {
				String ss = list.get(i).getMorningCheckDate().substring(5);
				if (ss.equals(date[j])) {
					count[j] = list.get(i).getCount_s();
				}
			}
		}
		return count;
	}

	/**
	 * 设置日期
	 */
	private String[] setDateData(String start, String end) {
		// Fills date with seven month-dd labels ending at end. It walks backward from the end day.
		// Once that passes day 1, it fills the remaining slots forward from the start day with the
		// start's month.
		String[] e = end.split("-");
		String[] s = start.split("-");
		int en = Integer.parseInt(e[2]);
		int st = Integer.parseInt(s[2]);
		int x = 0;
		// The inner loop lowers i seven times, from 6 to -1, so the outer loop body runs just
		// once.
		for (int i = 6; i >= 0;) {
			for (int j = 0; j < 7; j++) {
				if (en >= 1) {
					if (en < 10) {
						date[i] = e[1] + "-" + "0" + en;
					} else {
						date[i] = e[1] + "-" + en;
					}
				} else if (en < 1) {
					date[x] = s[1] + "-" + st;
					x++;
					st++;
				}
				i--;
				en--;
			}
		}
		return date;
	}

	/**
	 * Returns the highest daily count. An empty list gives 8, so the axis still has a scale; a
	 * list of zero counts gives 0.
	 */
	private int getMaxNumber(List<HistoryCountEntity> list) {
		int temp = 0;
		for (int i = 0; i < list.size(); i++) {
			int max = Integer.parseInt(list.get(i).getCount_s());
			if (max > temp) {
				temp = max;
			}
		}
		if (list.size() == 0)
			temp = 8;// 默认坐标轴如果无数据的话
		return temp;
	}

	/**
	 * 取出Y轴刻度
	 */
	private String[] getYscase(int max) {
		// Builds y labels in steps of 2 below 10 and steps of 5 from 10 up, always ending at or
		// above max. Examples: 8 gives 0 to 8, 7 gives 0 to 8, 0 gives 0 and 2, 20 gives 0 to 20,
		// and 23 gives 0 to 25.
		if (max < 10) {
			if (max % 2 == 0) {
				int num = max / 2;
				if (max < 2) {
					yScase = new String[num + 2];
				} else {
					yScase = new String[num + 1];
				}
				for (int i = 0; i < yScase.length; i++) {
					yScase[i] = i * 2 + "";
				}
			} else {
				int num = max / 2;
				yScase = new String[num + 2];
				for (int i = 0; i < yScase.length; i++) {
					yScase[i] = i * 2 + "";
				}
			}
		} else if (max >= 10) {
			if (max % 5 == 0) {
				int num = max / 5;
				yScase = new String[num + 1];
				for (int i = 0; i < yScase.length; i++) {
					yScase[i] = i * 5 + "";
				}
			} else {
				int num = max / 5;
				yScase = new String[num + 2];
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
			if (weekList != null && weekList.size() != 0) {
				// Week 1 is the lowest week, so the left arrow does nothing there.
				if (weekNumber == 1) {
				} else {
					weekNumber--;
					getWeek(weekNumber);
				}
			}
			break;
		case R.id.right:
			// The right arrow stops at the week number of the last entry in weekList.
			if (weekList != null && weekList.size() != 0
					&& weekNumber != Integer.parseInt(weekList.get(weekList.size() - 1).getWeekNumber())) {
				weekNumber++;
				getWeek(weekNumber);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the week whose number equals num: it resets the counts, starts the fetch, fills the
	 * day labels and updates the header.
	 */
	private void getWeek(int num) {
		for (int i = 0; i < weekList.size(); i++) {
			if (weekList.get(i).getWeekNumber().equals(String.valueOf(num))) {
				// A new array, so counts from the previous week do not stay on days that have no
				// record this week.
				count = new String[7];
				startTiem = weekList.get(i).getWeekStartTime();
				endTime = weekList.get(i).getWeekEndTime();
				getHistoricalStatistics(startTiem, endTime);
				setDateData(startTiem, endTime);
				time.setText("第" + weekNumber + "周(" + startTiem.substring(5) + "至" + endTime.substring(5) + ")");
			}
		}
	}

}
