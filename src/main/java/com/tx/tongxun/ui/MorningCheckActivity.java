/*
 * Shows a month calendar of morning-check records, colours each recorded day and counts the
 * abnormal days. When the calendar listener reports a month change, getData fetches that month's
 * entries on the "load" worker pool and replaces infos. The worker then posts to the handler, and
 * setSelectedDates rebuilds infomap, the day colours and the count on the UI thread. Picking a day
 * opens MorningCheckInfoActivity with that day formatted as yyyy-MM-dd. initView must run before
 * the fragment transaction and setupListener, since it creates caldroidFragment and the handler
 * they use.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.WorkInfoEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.NetWorkUtil;
import com.tx.tongxun.util.ThreadManager;
import com.tx.tongxun.view.CaldroidFragment;
import com.tx.tongxun.view.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class MorningCheckActivity extends FragmentActivity implements
		View.OnClickListener {

	private LinearLayout back;
	private TextView title;
	private TextView backTv;
	private CaldroidFragment caldroidFragment;
	/**
	 * Maps each entry's date string to its entry. It is cleared and refilled on every
	 * setSelectedDates pass, so a date that appears twice keeps the later entry.
	 */
	private Map<String, WorkInfoEntity> infomap;
	private List<WorkInfoEntity> infos;
	private TextView leavecount;
	private TextView latecount;

	private DatabaseService dbService;
	private Calendar c;
	private String currentMemberId;

	/**
	 * Number of entries in the shown month whose card status is not "0"; reset to 0 at the start
	 * of each setSelectedDates pass.
	 */
	private int leCount;
	private int laCount;

	private InternetService internetService;
	/**
	 * Message code the worker sends after a successful fetch; the code 99 marks a failed fetch.
	 */
	private final int infoloadcomplete = 0x01;

	private ProgressBar loading;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_morning_check);
		initView();
		MyApplication.getInstance().addActivity(this);

		// The fragment is placed in the calendar1 container first. The listener and the first
		// setSelectedDates pass run after it, on the empty list created just below, so the count
		// starts at 0.
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();
		infos = new ArrayList<WorkInfoEntity>();
		setupListener();
		setSelectedDates();
		c = Calendar.getInstance();

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	public void initView() {
		dbService = new DatabaseService(this);
		infomap = new HashMap<String, WorkInfoEntity>();
		latecount = (TextView) this.findViewById(R.id.workinfo_latecount);
		leavecount = (TextView) this
				.findViewById(R.id.workinfo_leaveearlycount);
		title = (TextView) this.findViewById(R.id.title_name);
		back = (LinearLayout) this.findViewById(R.id.title_back_btn);
		backTv = (TextView) this.findViewById(R.id.back_tv);
		backTv.setText(BaseActivity.getLastPageTitle(this));
		title.setText("晨检报表");
		back.setOnClickListener(this);
		backTv.setText(BaseActivity.getLastPageTitle(this));
		caldroidFragment = new CaldroidFragment();
		internetService = new InternetService(this);
		loading = (ProgressBar) this.findViewById(R.id.loading_title);
		// Runs on the main thread, so view updates from worker results happen here; the progress
		// bar is hidden for every message before its code is checked.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				loading.setVisibility(View.GONE);
				switch (msg.what) {
				case infoloadcomplete:
					setSelectedDates();
					break;
				case 99:
					checkNetWork();
					showMsgShort("加载数据失败,请重试");
					break;
				default:
					break;
				}
			};
		};
	}

	public void showMsgShort(String message) {
		Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Acts only when no network is connected: the dialog's 设置 button opens the system settings and
	 * its 取消 button just closes the dialog.
	 */
	public void checkNetWork() {
		if (!NetWorkUtil.isNetworkConnected(this)) {
			new AlertDialog.Builder(this)
					.setTitle("网络错误")
					.setMessage("无可用网络连接")
					.setIcon(android.R.drawable.ic_delete)
					.setNegativeButton("设置", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent wifiSettingsIntent = new Intent(
									Settings.ACTION_SETTINGS);
							startActivity(wifiSettingsIntent);
						}
					}).setPositiveButton("取消", null).show();

		}
	}

	/**
	 * Clears infos at once, so a redraw before the fetch returns shows no entries. The old "load"
	 * pool is shut down before the task for the new month is submitted. The worker replaces infos
	 * with the service result and posts infoloadcomplete, or posts 99 when the call throws.
	 */
	public void getData(final String year, final String month) {
		loading.setVisibility(View.VISIBLE);
		infos = new ArrayList<WorkInfoEntity>();
		shutdown();
		ThreadManager.getSinglePool("load").execute(new Runnable() {
			@Override
			public void run() {
				try {
					infos = internetService.getMorningCheckInfo(year, month);
					handler.obtainMessage(infoloadcomplete).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(99).sendToTarget();
				}
			}
		});

	}

	protected void shutdown() {
		ThreadManager.getSinglePool("load").shutdown();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ThreadManager.getSinglePool().shutdown();
	}

	private void setSelectedDates() {
		// Example: three entries with statuses "0", "1" and "2" give one normal day and two
		// late-coloured days, so leCount is 2 and the label reads 本月异常次数 2 次. Any status other
		// than "0" counts as abnormal.
		leCount = 0;
		laCount = 0;
		infomap.clear();
		for (int i = 0; i < infos.size(); i++) {
			Date d = StringToDate(infos.get(i).getTimeDate());
			infomap.put(infos.get(i).getTimeDate(), infos.get(i));
			int color = 0;

			if (infos.get(i).getCardStatus().equals("0")) {
				color = R.color.info_nor;
			} else {
				color = R.color.info_late;
				leCount++;
			}
			if (caldroidFragment != null) {
				caldroidFragment.setBackgroundResourceForDate(color, d);
				caldroidFragment.setTextColorForDate(R.color.white, d);
			}
		}
		SpannableString s2 = new SpannableString("本月异常次数 " + leCount + " 次");
		// Index 7 is the first character after "本月异常次数 ", which is the first digit of the count.
		// Every digit of the count turns red.
		s2.setSpan(new ForegroundColorSpan(Color.RED), 7,
				7 + String.valueOf(leCount).length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		leavecount.setText(s2);
		caldroidFragment.refreshView();

	}

	public void setupListener() {
		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// The date sent here is the value MorningCheckInfoActivity splits on "-" to build
				// its title.
				Intent intent = new Intent(MorningCheckActivity.this,
						MorningCheckInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", currentMemberId);
				bundle.putString("date", DateToString(date));
				bundle.putString("lastPageTitle", "考勤统计");
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void onChangeMonth(int month, int year) {
				getData(year + "", month + "");
			}

			@Override
			public void onLongClickDate(Date date, View view) {

			}

			@Override
			public void onCaldroidViewCreated() {

			}

		};
		caldroidFragment.setCaldroidListener(listener);

	}

	/**
	 * Returns null when the text is not in yyyy-MM-dd form; the stack trace is printed and no
	 * exception reaches the caller.
	 */
	public Date StringToDate(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public String DateToString(Date time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String date = formatter.format(time);
		return date;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn: {
			this.finish();
		}
			break;
		}
	}
}
