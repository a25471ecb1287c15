/*
 * Shows a month calendar of attendance in which each day's cell is coloured by its status, with
 * late and early-leave counts for the month beneath it. When the calendar reports a month change,
 * getData fetches that month on the pool named "load" and the handler repaints through
 * setSelectedDates. Tapping a day opens the detail screen for that date and the member chosen in
 * initView. infos is shared between the worker and the UI: the worker replaces it and
 * setSelectedDates reads it. onCreate calls setSelectedDates once while infos is still empty, so
 * the counts show zero until data arrives.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
public class CheckworkActivity extends FragmentActivity implements
		View.OnClickListener {

	private LinearLayout back;
	
	private TextView title,backTv,latecount,leavecount;

	private CaldroidFragment caldroidFragment;
	
	private InternetService internetService;
	
	private Context context;
	
	private DatabaseService dbService;
	
	private List<WorkInfoEntity> infos;
	
	/**
	 * Keyed by the entry's date string and rebuilt on every repaint; a later entry with the same
	 * date replaces an earlier one.
	 */
	private Map<String, WorkInfoEntity> infomap;
	
	private Handler handler;
	
	private Calendar c;
	
	private ProgressBar loading;
	
	/**
	 * Reset to zero on every repaint, so they always reflect only the current infos.
	 */
	private int leCount,laCount;
	
	/**
	 * Comes from the "id" extra, or the logged-in user when that extra is absent; it is only
	 * forwarded to the detail screen and is not part of the monthly fetch.
	 */
	private String currentMemberId;

	private final int infoloadcomplete  =1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_checkwork);
		initView();
		MyApplication.getInstance().addActivity(this);
		FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		// Puts the calendar created in initView into the layout container, so initView must run
		// first.
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();
		infos = new ArrayList<WorkInfoEntity>();
		context = this;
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
	
	public void initView(){
		dbService = new DatabaseService(this);
		// Requires the launching intent to carry an extras bundle, even if it has no "id".
		currentMemberId = getIntent().getExtras().getString("id");
		if(currentMemberId==null)
			currentMemberId = BaseActivity.getUser_2().getUserID();
		infomap = new HashMap<String, WorkInfoEntity>();
		latecount = (TextView)findViewById(R.id.workinfo_latecount);
		leavecount = (TextView)findViewById(R.id.workinfo_leaveearlycount);
		title = (TextView)findViewById(R.id.title_name);
		back = (LinearLayout)findViewById(R.id.title_back_btn);
		backTv = (TextView)findViewById(R.id.back_tv);
		backTv.setText(BaseActivity.getLastPageTitle(this));
		title.setText("考勤统计");
		back.setOnClickListener(this);
		backTv.setText(BaseActivity.getLastPageTitle(this));
		caldroidFragment = new CaldroidFragment();
		internetService = new InternetService(this);
		loading = (ProgressBar)findViewById(R.id.loading_title);
		handler = new Handler(){
			
			@Override
			public void handleMessage(android.os.Message msg) {
				loading.setVisibility(View.GONE);
				switch (msg.what) {
				case infoloadcomplete:
					// Repaints from the freshly assigned infos.
					setSelectedDates();
					break;
				case 99:
					// loading failed
					checkNetWork();
					// The toast appears on every failure; the dialog only when there is no
					// connection.
					showMsgShort("加载数据失败,请重试");
					break;
				default:
					break;
				}
			};
		};

	}
	
	public void showMsgShort(String message){
		Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	public void checkNetWork(){
		if (!NetWorkUtil.isNetworkConnected(this))
			new AlertDialog.Builder(this).setTitle("网络错误").setMessage("无可用网络连接")
		
			.setIcon(android.R.drawable.ic_delete)
			.setNegativeButton("设置",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent wifiSettingsIntent = new Intent(
									"android.settings.SETTINGS");
							startActivity(wifiSettingsIntent);
						}
					}).setPositiveButton("取消", null).show();
	}
	
	
	public void getData(final String year,final String month){
		loading.setVisibility(View.VISIBLE);
		// Cleared before the fetch; a failed fetch triggers no repaint, so the calendar keeps the
		// previous month's colours.
		infos = new ArrayList<WorkInfoEntity>();
		shutdown();
		ThreadManager.getSinglePool("load").execute(new Runnable() {
			
			@Override
			public void run() {
				try{
					infos = internetService.getCheckWorkInfo(year, month);
					handler.obtainMessage(infoloadcomplete).sendToTarget();
				}catch(Exception e){
					handler.obtainMessage(99).sendToTarget();
				}
				
			}
		});
	}
	protected void shutdown(){
		ThreadManager.getSinglePool("load").shutdown();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ThreadManager.getSinglePool().shutdown();
	}
	
	/**
	 * Walks infos once, counting lates and early leaves and choosing a colour per day from its
	 * status.
	 */
	private void setSelectedDates() {
		leCount = 0;
		laCount = 0;
		infomap.clear();
		for(int i =0 ;i<infos.size();i++){
			Date d = StringToDate(infos.get(i).getTimeDate());
			infomap.put(infos.get(i).getTimeDate(),infos.get(i));
			// Blue is the fallback for any status that matches none of the four checks below.
			int color = R.color.blue;
			if(infos.get(i).getCardStatus().equals(WorkInfoEntity.status_nor)){
				color = R.color.info_nor;
			}else if(infos.get(i).getCardStatus().equals(WorkInfoEntity.status_late)){
				color = R.color.info_late;
				laCount++;
			}else if(infos.get(i).getCardStatus().equals(WorkInfoEntity.status_leave_early)){
				color = R.color.info_leace_early;
				leCount++;
			}else if(infos.get(i).getCardStatus().equals("异常")){
				color = R.color.exception;
			}	
			if(caldroidFragment != null){
                // White text is set on every coloured day so it stays readable on any of the
                // backgrounds.
                caldroidFragment.setBackgroundResourceForDate(color, d);
                caldroidFragment.setTextColorForDate(R.color.white, d);
			}
		}
		// For laCount 12 the text holds "12" at index 7, so the span runs from 7 to 9 and covers
		// both digits.
		SpannableString s1 = new SpannableString("本月迟到次数 "+laCount+" 次");
		SpannableString s2 = new SpannableString("本月早退次数 "+leCount+" 次");
		// The span starts at index 7, right after the six-character label and a space, and
		// covers every digit of the count.
		s1.setSpan(new ForegroundColorSpan(Color.RED), 7, 7 + String.valueOf(laCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		s2.setSpan(new ForegroundColorSpan(Color.RED), 7, 7 + String.valueOf(leCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		latecount.setText(s1);
		leavecount.setText(s2);
		// Colours set per date take effect only after this redraw.
		caldroidFragment.refreshView();
		
	}

	public void setupListener() {

		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// Sends the member id, the tapped day as year-month-day text and the back-label
				// title.
				Intent intent = new Intent(context,CheckWorkDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", currentMemberId);
				bundle.putString("date", DateToString(date));
				bundle.putString("lastPageTitle", "考勤统计");
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void onChangeMonth(int month, int year) {
				// Values are passed as plain decimal strings with no padding, so month 3 becomes
				// "3".
				getData(year+"", month+"");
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
	 * Returns null on malformed text after printing the trace, and that null then reaches the
	 * calendar colour calls.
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

	/**
	 * Uses the same pattern as StringToDate, so a formatted day parses back to midnight of that
	 * day.
	 */
	public String DateToString(Date time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String ctime = formatter.format(time);

		return ctime;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
