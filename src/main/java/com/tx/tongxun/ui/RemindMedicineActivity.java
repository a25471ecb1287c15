/*
 * Collects a medication reminder made of free-text content plus a start day and an end day, each
 * picked through one shared Caldroid calendar dialog. It submits the reminder to the server from a
 * worker thread. Two flags set by the calendar buttons tell the shared date listener which day to
 * fill. Commit first requires non-empty content and a start day not after the end day. It then
 * reports the server result through a Handler that shows a toast and closes the screen on success,
 * and the title button opens AfterRemindActivity.
 */
package com.tx.tongxun.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.view.CaldroidFragment;
import com.tx.tongxun.view.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 提醒用药
 */
public class RemindMedicineActivity extends FragmentActivity implements View.OnClickListener {
	private TextView backTv;
	private LinearLayout back;
	private EditText content;
	private Calendar ca;
	private TextView title;
	private TextView startDay;
	private TextView endDay;
	private TextView top_right;
	private ImageView getStartDay;
	private ImageView getEndDay;
	private String startTime;
	private String endTime;
	/**
	 * One calendar fragment serves both date buttons; isGetStartTime and isGetEndTime say which
	 * field its next selection goes to.
	 */
	private CaldroidFragment dialogCaldroidFragment;
	private boolean isGetStartTime;
	private boolean isGetEndTime;
	private InternetService internetService;
	SimpleDateFormat dateFormat;
	private Button commit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_remind_medicine);
		MyApplication.getInstance().addActivity(this);
		findview();
		setupListener();
	}

	private void findview() {
		internetService = new InternetService(this);
		top_right = (TextView) findViewById(R.id.title_complete_btn);
		top_right.setVisibility(View.VISIBLE);
		top_right.setText("往日提醒");
		endDay = (TextView) findViewById(R.id.day);
		startDay = (TextView) findViewById(R.id.startday);
		getEndDay = (ImageView) findViewById(R.id.getDay);
		getStartDay = (ImageView) findViewById(R.id.getStartDay);
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(BaseActivity.getLastPageTitle(this));
		title = (TextView) findViewById(R.id.title_name);
		title.setText("服药提醒");
		commit = (Button) findViewById(R.id.commit);
		content = (EditText) findViewById(R.id.content);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);
		getEndDay.setOnClickListener(this);
		getStartDay.setOnClickListener(this);
		dialogCaldroidFragment = new CaldroidFragment();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ca = Calendar.getInstance();
		ca.setTime(new Date());
		// Only the yyyy-MM-dd part of the current time is kept, so start and end both default to
		// today in the same form DateToString produces.
		startTime = dateFormat.format(ca.getTime()).split(" ")[0];
		endTime = startTime;
		endDay.setText(startTime);
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (checkString()) {
					// Equal start and end days pass. An end day before the start day, or a date
					// isDateBefore cannot parse, is refused with a toast.
					boolean isDateBefore = isDateBefore(startTime, endTime);
					if (isDateBefore) {
						commitContent();
					} else {
						Toast.makeText(RemindMedicineActivity.this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(RemindMedicineActivity.this, AfterRemindActivity.class);
				startActivity(intent);
				
			}
		});
	}

	/**
	 * 判断内容填写是否正确
	 */
	private boolean checkString() {
		boolean isTrue = false;
		// Content made only of spaces counts as empty.
		if (content.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请填写提醒内容", Toast.LENGTH_SHORT).show();
		} else {
			isTrue = true;
		}
		return isTrue;
	}

	/**
	 * 提交提醒
	 */
	private void commitContent() {
		BaseActivity.doSomethingInWorkThread1(new Runnable() {
			@Override
			public void run() {
				try {
					// A result of 1 means accepted and maps to message 1; any other value maps to
					// 0, and an exception to 2. The end day is cut at the first space, which
					// leaves a plain yyyy-MM-dd value unchanged.
					int request = internetService.commitRemind(content.getText().toString().trim(), startTime, endTime.split(" ")[0]);
					if (request == 1) {
						handler.obtainMessage(1).sendToTarget();
					} else {
						handler.obtainMessage(0).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(2).sendToTarget();
				}
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message codes from commitContent: 1 is success and closes the screen, 0 means the
			// server refused, and 2 means the request threw.
			case 1:
				Toast.makeText(RemindMedicineActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 0:
				Toast.makeText(RemindMedicineActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(RemindMedicineActivity.this, "网络异常，提交失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.getStartDay:
			// Exactly one flag is set before the dialog opens so onSelectDate knows which day to
			// update.
			isGetEndTime = false;
			isGetStartTime = true;
			showDateDialog();
			break;
		case R.id.getDay:
			isGetEndTime = true;
			isGetStartTime = false;
			showDateDialog();
			break;
		default:
			break;
		}

	}

	public void showDateDialog() {
		Bundle bundle = new Bundle();
		bundle.putString("dialogTitle", "选择日期");
		// Each opening reuses the one fragment and passes the dialog title through its arguments.
		dialogCaldroidFragment.setArguments(bundle);
		dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
	}

	public void setupListener() {
		final CaldroidListener listener = new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				// Any selection closes the dialog; if neither flag is set, the picked date is
				// dropped.
				dialogCaldroidFragment.dismiss();
				if (isGetEndTime) {
					endTime = DateToString(date);
					endDay.setText(endTime);
				} else if (isGetStartTime) {
					startTime = DateToString(date);
					startDay.setText(startTime);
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

	// 将date类型转化为string
	public String DateToString(Date time) {
		// Output uses the dash-separated year-month-day layout that isDateBefore splits on.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String ctime = formatter.format(time);
		return ctime;
	}

	// 判断时间大小
	public static boolean isDateBefore(String startTime, String endTime) {
		// Compares year, then month, then day, and returns true when start is on or before end.
		// With the same year and months 3 and 4 it returns true whatever the days are. With the
		// same year and month and days 15 and 15 it also returns true. A later start year leaves
		// false. Fewer than three parts or a non-number throws inside the try and yields false.
		boolean flag = false;
		try {
			String[] start = startTime.split("-");
			String[] end = endTime.split("-");
			if (Integer.parseInt(start[0]) < Integer.parseInt(end[0])) {
				flag = true;
			} else if (Integer.parseInt(start[0]) == Integer.parseInt(end[0])) {
				if (Integer.parseInt(start[1]) == Integer.parseInt(end[1])) {
					if (Integer.parseInt(start[2]) <= Integer.parseInt(end[2])) {
						flag = true;
					} else {
						flag = false;
					}
				} else {
					if (Integer.parseInt(start[1]) < Integer.parseInt(end[1])) {
						flag = true;
					} else {
						flag = false;
					}
				}
			}
		} catch (Exception e) {
			flag = false;
		}

		return flag;

	}
}
