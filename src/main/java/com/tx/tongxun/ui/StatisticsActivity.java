/*
 * Shows one day's attendance details in a pull-to-refresh list, with a calendar dialog for
 * choosing the day. Records come from the "info" extra or, when it is missing, are fetched for the
 * "date" extra (today if that is missing too) as a yyyy-MM-dd string. Fetches run on a
 * ThreadManager pool, replace infos and post a code to a main-thread Handler. On success the
 * Handler rebuilds the adapter; on failure it offers network settings. Pulling down reloads the
 * date held in d, and picking a date updates the label and d, then reloads.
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
import com.tx.tongxun.adapter.StatisticsAdapter;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class StatisticsActivity extends FragmentActivity implements View.OnClickListener {
	private LinearLayout back;
	private TextView title;
	private TextView backTv;
	private TextView dateTv;
	private TextView noData;
	private MaterialHeader header;
	private PtrClassicFrameLayout frame;
	private CaldroidFragment dialogCaldroidFragment;
	private ListView list;
	private StatisticsAdapter adapter;
	private ProgressBar loading;
	private List<WorkInfoTlEntity> infos; // 考勤详情
	private DatabaseService dbService;
	private Handler handler;
	private InternetService internetService;

	// data update complete
	private final int dataloadcomplete = 1;
	// data update fail(system)
	private final int dataloadfail = 2;
	/**
	 * The day currently shown; the pull-to-refresh handler reads it, so it must change whenever a
	 * new date is picked.
	 */
	private Date d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_statistics);
		initView();
		MyApplication.getInstance().addActivity(this);
		setupListener();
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
		// getExtras is assumed non-null; infos stays null when the "info" extra is absent, which
		// triggers a fetch below.
		infos = (List<WorkInfoTlEntity>) this.getIntent().getExtras().getSerializable("info");
		title = (TextView) findViewById(R.id.title_name);
		backTv = (TextView) findViewById(R.id.back_tv);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		dateTv = (TextView) findViewById(R.id.statistics_date);
		noData = (TextView) findViewById(R.id.statistics_noData);
		list = (ListView) findViewById(R.id.statistics_list);
		frame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame_statistics);
		loading = (ProgressBar) findViewById(R.id.loading_title);
		internetService = new InternetService(StatisticsActivity.this);

		dbService = new DatabaseService(this);
		dialogCaldroidFragment = new CaldroidFragment();
		// A missing "date" extra falls back to the current time.
		d = (Date) this.getIntent().getExtras().getSerializable("date");
		if (d == null) {
			d = new Date();
		}
		dateTv.setText("日期 : " + DateToString(d));
		title.setText("统计报表");
		backTv.setText(BaseActivity.getLastPageTitle(this));
		back.setOnClickListener(this);
		dateTv.setOnClickListener(this);
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header = new MaterialHeader(StatisticsActivity.this);
		header.setColorSchemeColors(colors);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0, 10, 0, 20);
		header.setPtrFrameLayout(frame);
		frame.setHeaderView(header);
		frame.addPtrUIHandler(header);
		frame.setKeepHeaderWhenRefresh(false);
		frame.setPtrHandler(new PtrHandler() {

			public void onRefreshBegin(PtrFrameLayout frame) {
				getData(DateToString(d));
			}

			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh is allowed only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				loading.setVisibility(View.GONE);
				// refreshComplete runs for every message, including loads not started by a pull.
				frame.refreshComplete();
				switch (msg.what) {
				case dataloadcomplete:
					// A new adapter is built over the latest infos each time, whether it came from
					// the intent or from the network.
					adapter = new StatisticsAdapter(StatisticsActivity.this, infos);
					list.setAdapter(adapter);
					break;
				case dataloadfail:
					// A failure shows a dialog only when no network is connected; otherwise
					// nothing visible happens.
					checkNetWork();
					break;
				default:
					break;
				}
			}

		};
		// Without passed records an empty list is used and a fetch begins; the message below is
		// posted in either case, so the list gets an adapter at once.
		if (infos == null) {
			infos = new ArrayList<WorkInfoTlEntity>();
			getData(DateToString(d));
		}
		handler.obtainMessage(dataloadcomplete).sendToTarget();
	}

	public void checkNetWork() {
		if (!NetWorkUtil.isNetworkConnected(StatisticsActivity.this)) {
			new AlertDialog.Builder(StatisticsActivity.this)
					.setTitle("网络错误")
					.setMessage("无可用网络连接")
					.setIcon(android.R.drawable.ic_delete)
					.setNegativeButton("设置", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 如果没有网络连接，则进入网络设置界面
							Intent wifiSettingsIntent = new Intent("android.settings.SETTINGS");
							startActivity(wifiSettingsIntent);
						}
					}).setPositiveButton("取消", null).show();
		}
	}

	public void getData(final String JCRQ) {
		loading.setVisibility(View.VISIBLE);
		ThreadManager.getSinglePool("get").execute(new Runnable() {

			public void run() {
				try {
					// The worker replaces infos, which the Handler reads after the message
					// arrives. A missing user throws here and is reported as a load failure.
					infos = internetService.getCheckWorkInfoTl(BaseActivity.getUser_2().getUserID(), JCRQ);
					handler.obtainMessage(dataloadcomplete).sendToTarget();
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
					handler.obtainMessage(dataloadfail).sendToTarget();
				}
			}
		});
	}

	public void setupListener() {
		// Setup listener
		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {

				// The dialog is dismissed before the label, d and the list are updated for the
				// chosen date.
				dialogCaldroidFragment.dismiss();
				dateTv.setText("日期 : " + DateToString(date));
				d = date;
				getData(DateToString(date));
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

	public void showDateDialog() {

		Bundle bundle = new Bundle();
		bundle.putString("dialogTitle", "选择日期");

		// The dialog title is passed through the fragment arguments each time the calendar is
		// shown.
		dialogCaldroidFragment.setArguments(bundle);
		dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
	}

	public Date StringToDate(String time) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			// Unparseable input such as "abc" is caught, leaving the returned date null.
			date = formatter.parse(time);
		} catch (ParseException e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return date;
	}

	public String DateToString(Date time) {

		// The pattern yields a four-digit year, two-digit month and two-digit day joined by
		// hyphens; the same format is used for the label and the request.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String ctime = formatter.format(time);
		return ctime;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_back_btn:
			// Back finishes this screen directly; the date label opens the calendar.
			finish();
			break;
		case R.id.statistics_date:
			showDateDialog();
			break;

		}
	}
}
