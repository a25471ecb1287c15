/*
 * Shows one user's attendance entries for a single chosen day in a pull-to-refresh list, starting
 * with today. getData runs the network fetch on the pool named "get", replaces infos on success
 * and posts a message. The main-thread handler turns that message into a new adapter or, on
 * failure, a network check. The selected day d is shared state: initView sets it to today, picking
 * a day in the calendar dialog replaces it, and both pull-to-refresh and the statistics button
 * read it. initView must run before setupListener and getData, because they use the fragment,
 * views, handler and d that it creates.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.tx.tongxun.R;
import com.tx.tongxun.adapter.WorkInfoTlAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.WorkInfoTlEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.NetWorkUtil;
import com.tx.tongxun.util.ThreadManager;
import com.tx.tongxun.view.CaldroidFragment;
import com.tx.tongxun.view.CaldroidListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CheckWorkInfoTlActivity extends FragmentActivity implements View.OnClickListener{

	private TextView dateTv,title,noData,backTv,tongji;
	
	private ListView list;
	
	private DatabaseService dbService;

	private InternetService internetService;
	
	private List<WorkInfoTlEntity> infos;
	
	private CaldroidFragment dialogCaldroidFragment;
	
	private WorkInfoTlAdapter adapter;
	
	private LinearLayout back;
	
	private ProgressBar loading;
	
	private PtrClassicFrameLayout frame;
	
	private MaterialHeader header;
	
	private Handler handler;
	
	/**
	 * Success code for handler messages; failures are sent with the literal 99 instead.
	 */
	private final int dataloadcomplete  =1;
	
	/**
	 * Day whose entries are shown; the same value is handed to the adapter and to the statistics
	 * screen.
	 */
	private Date d;
	
	/**
	 * Set true only after the first fetch is queued and false in onDestroy, so checkNetWork shows
	 * its dialog only while the activity is alive.
	 */
	private boolean isRunning = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_checkwork_tl);
		MyApplication.getInstance().addActivity(this);
		initView();
		setupListener();
		// Relies on initView having set d to today; calling this earlier would format a null date.
		getData(DateToString(d));
		isRunning=true;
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
		title = (TextView)findViewById(R.id.title_name);
		backTv = (TextView)findViewById(R.id.back_tv);
		tongji = (TextView)findViewById(R.id.title_tongjibaobiao);
		back = (LinearLayout)findViewById(R.id.title_back_btn);
		dateTv = (TextView)findViewById(R.id.workinfo_tl_date);
		noData = (TextView)findViewById(R.id.workinfo_tl_noData);
		list = (ListView)findViewById(R.id.workinfo_tl_list);
		frame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame_workinfo_tl);
		loading = (ProgressBar)findViewById(R.id.loading_title);
		internetService = new InternetService(this);
		dbService = new DatabaseService(this);
		dialogCaldroidFragment = new CaldroidFragment();
		d=new Date();
		infos = new ArrayList<WorkInfoTlEntity>();
		tongji.setVisibility(View.VISIBLE);
		dateTv.setText("日期 : " + DateToString(new Date()));
		title.setText("考勤统计");
		backTv.setText(BaseActivity.getLastPageTitle(this));
		back.setOnClickListener(this);
		tongji.setOnClickListener(this);
		dateTv.setOnClickListener(this);
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header = new MaterialHeader(this);
        header.setColorSchemeColors(colors);
        // -1 and -2 are the MATCH_PARENT width and WRAP_CONTENT height constants.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, 10, 0, 20);
        header.setPtrFrameLayout(frame);
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
        frame.setKeepHeaderWhenRefresh(false);
        frame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	// Reloads the currently selected day, not today, so a refresh after a calendar
            	// pick keeps that day.
            	getData(DateToString(d));
            }
			@Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the list can no longer scroll up, that is, when it is
                // at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        handler = new Handler(){
        			@Override
            		public void handleMessage(Message msg) {
            			// Runs for every message, so both success and failure hide the spinner and
            			// end the pull animation.
            			loading.setVisibility(View.GONE);
            			frame.refreshComplete();
            			switch (msg.what) {
						case dataloadcomplete:
							// A fresh adapter is built each time because infos is a new list after
							// every successful fetch.
							adapter = new WorkInfoTlAdapter(CheckWorkInfoTlActivity.this, infos,d);
		    				list.setAdapter(adapter);
		    				// An empty result shows the no-data label instead of a blank list.
		    				noData.setVisibility(infos.size()==0?View.VISIBLE:View.GONE);
							break;
						case 99:
							// loading failed
							checkNetWork();
							break;
						default:
							break;
						}
					}
		        };
	}
	
	public void checkNetWork(){
		// Network failures with a connection still present show nothing; the dialog appears only
		// when offline and still running.
		if (!NetWorkUtil.isNetworkConnected(this)&&isRunning) {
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
	}
	
	/**
	 * Returns at once; the result arrives later through handler. On any exception infos keeps its
	 * previous list and only code 99 is sent.
	 */
	public void getData(final String date){
		loading.setVisibility(View.VISIBLE);
		ThreadManager.getSinglePool("get").execute(new Runnable() {
			
			@Override
			public void run() {
				try{
					// infos is replaced on the worker thread and read by handleMessage once the
					// message reaches the main thread.
					infos = internetService.getCheckWorkInfoTl(BaseActivity.getUser_2().getUserID(),date);
					handler.obtainMessage(dataloadcomplete).sendToTarget();
				}catch(Exception e){
					handler.obtainMessage(99).sendToTarget();
				}
			}
		});
	}
	
	
	public void setupListener(){
		
		
			 final CaldroidListener listener = new CaldroidListener() {

					@Override
					public void onSelectDate(Date date, View view) {
						// d is updated before getData, so a later refresh or statistics tap uses
						// the newly picked day.
						dialogCaldroidFragment.dismiss();
						dateTv.setText("日期 : " + DateToString(date));
						d=date;
						getData(DateToString(d));
					}
					
					@Override
					public void onLongClickDate(Date date, View view){
						
					}

					@Override
					public void onChangeMonth(int month, int year) {
						
					}

					@Override
					public void onCaldroidViewCreated() {
					
					}

				};

			
			dialogCaldroidFragment.setCaldroidListener(listener);
	}
	
	public void showDateDialog(){
		Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", "选择日期");
		
		dialogCaldroidFragment.setArguments(bundle);
		

		dialogCaldroidFragment.show(getSupportFragmentManager(),
				"CALDROID_DIALOG_FRAGMENT");
	}
	
	
	/**
	 * Parses the zero-padded year-month-day pattern; on malformed text it prints the trace and
	 * returns null.
	 */
	public Date StringToDate(String time){
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		Date date = null;
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
		
	}
	
	/**
	 * Formats in the default time zone with the same pattern used for the request and the date
	 * label.
	 */
	public String DateToString(Date time){
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		String ctime = formatter.format(time);
		
		return ctime;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.workinfo_tl_date:
			showDateDialog();
			break;
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.title_tongjibaobiao:
			Intent intent = new Intent();
			intent.setAction("youzi.activity.StatisticsActivity");
			Bundle b = new Bundle();
			// Sends the currently loaded list, which is the last successful result or the initial
			// empty list, with d to the screen opened by this implicit action.
			b.putSerializable("info", (Serializable)infos);
			b.putString("lastPageTitle", "考勤统计");
			b.putSerializable("date", d);
			intent.putExtras(b);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cleared before super so a failure message handled after this point shows no dialog.
		isRunning = false;
		super.onDestroy();
	}

}
