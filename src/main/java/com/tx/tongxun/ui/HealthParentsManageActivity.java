/*
 * Runs the parent's health screen for one child. onCreate binds the views, reads the child's sex
 * from the local database, shows today's date and weekday, and starts a background fetch of
 * today's morning-check record. Each onResume starts a separate fetch of the child's info. Both
 * workers store their result in a field (info, respones) before posting a message number to
 * handler. On the main thread, handler then switches the avatar and status text (1), or shows
 * either the three entry rows or the notice (2 or 3). Clicks reuse one Intent that carries
 * "lastPageTitle" to the opened screen.
 */
package com.tx.tongxun.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.dao.impl.DatabaseImpl;
import com.tx.tongxun.entity.MorningCheckInfoEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.ThreadManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// 父母端健康管理主界面
public class HealthParentsManageActivity extends BaseActivity implements
		View.OnClickListener {
	//标题
	private TextView title;
	//放回前一个按钮
	private LinearLayout back;
	//返回前一个文字
	private TextView backTv;
	//家长，查看幼儿资料
	private TextView top_info;
	//主界面头像
	private ImageView imageHead;
	//晨检提醒入口
	private RelativeLayout moringCheck;
	//健康提醒入口
	private RelativeLayout remind;
	//成长报告入口
	private RelativeLayout growth_report;
	/**
	 * Filled in by initData (today's date and weekday) and by handler case 1 (status sentence and
	 * remark text).
	 */
	private TextView time, status, remindContent;
	// 与服务器交互的内容
	private InternetService internetSerevice;
	// 晨检信息对象
	MorningCheckInfoEntity info = null;
	// 孩子的性别信息
	private String sex;

	// 服务返回的数组
	private String[] respones;
	// 当前日期对象
	private Calendar ca;
	//展示在界面上的当前日期的格式
	private SimpleDateFormat dateFormat;
	/*
	 * 没有孩子信息时显示的提示，同时隐藏那三个列表项目
	 */
	private LinearLayout notice_layout;
	//没有用到
	private LinearLayout topTime;
	//弹出窗口
	private PopupWindow pop;
	// 提示信息的对话框
	private Dialog dialog;
    //没有用到
	private LinearLayout menueView;
	/**
	 * Shared by every click; setClass replaces the target each time, while the "lastPageTitle"
	 * extra stays the same.
	 */
	private Intent intent;
    //没有用到
	private LayoutInflater inflater;

	/**
	 * 用于接收消息
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 1 is posted by getCheckInfo after info is set; 2 and 3 come from
			// getChildInfo.
			switch (msg.what) {
//			用于接收获取晨检信息的处理
			case 1:
				// 设置小孩的健康状态内容
				remindContent.setText(info.getRemark());
				// A status of "0" or an empty string counts as healthy; any other value picks the
				// ill image and the unwell sentence.
				String st = info.getHealthStatus();
				System.out.println("小孩健康状态" + st + info.getRemark());
				if (st.equals("0") || st.equals("")) {
					// The constant is compared first, so a null sex (database read failed) falls
					// into the else branch and shows the girl images.
					if ("男".equals(sex)) {
						imageHead.setImageDrawable(getResources().getDrawable(
								R.drawable.boy));
					} else {
						imageHead.setImageDrawable(getResources().getDrawable(
								R.drawable.girl));
					}
					status.setText("您的孩子很健康！");
				} else {
					if ("男".equals(sex)) {
						imageHead.setImageDrawable(getResources().getDrawable(
								R.drawable.boy_ill));
					} else {
						imageHead.setImageDrawable(getResources().getDrawable(
								R.drawable.girl_ill));
					}
					status.setText("您的孩子有点不舒服..");
				}
				break;
				/*
				 * 有孩子信息，显示其他列表项，不显示提示信息
				 */
			case 2:
				// INVISIBLE hides these views but keeps their space, so the layout does not shift
				// between cases 2 and 3.
				notice_layout.setVisibility(View.INVISIBLE);
				moringCheck.setVisibility(View.VISIBLE);
				remind.setVisibility(View.VISIBLE);
				growth_report.setVisibility(View.VISIBLE);
				break;
				/**
				 * 没有这个孩子的信息，显示提示信息，隐藏下面列表项
				 */
			case 3:
				notice_layout.setVisibility(View.VISIBLE);
				moringCheck.setVisibility(View.INVISIBLE);
				remind.setVisibility(View.INVISIBLE);
				growth_report.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_parents_manage);
		MyApplication.getInstance().addActivity(this);

		// Order matters: setListener and initData use the views found here, and getCheckInfo
		// formats its query date from dateFormat and ca, which initData sets.
		findview();

		setListener();

		initData();

		getCheckInfo();

	}

	private void findview() {
		//实现孩子头像的切换，需要获取孩子性别
		try {
			// If this lookup throws, sex stays null and the girl drawables are used.
			sex = DatabaseImpl.getInstance(this).getUser().getSex();
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent = new Intent();
		internetSerevice = new InternetService(this);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		//头像
		imageHead = (ImageView) findViewById(R.id.head);
		//家长，查看幼儿资料
		top_info = (TextView) findViewById(R.id.title_complete_btn);
		top_info.setVisibility(View.VISIBLE);
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		top_info.setText("幼儿资料");
		//系统时间
		time = (TextView) findViewById(R.id.time);
		//与头像图形相对应的文字内容
		status = (TextView) findViewById(R.id.status);
		//提醒内容
		remindContent = (TextView) findViewById(R.id.remindContent);
		// 界面上标题的设定
		title = (TextView) findViewById(R.id.title_name);
		title.setText("健康管理");
		// 晨检
		moringCheck = (RelativeLayout) findViewById(R.id.moringcheck);
		// 记录提醒
		remind = (RelativeLayout) findViewById(R.id.remind);
		// 生长评估
		growth_report = (RelativeLayout) findViewById(R.id.growth_report);
		// 没有孩子信息时的提示
		notice_layout = (LinearLayout) findViewById(R.id.notice_layout);
	}

	private void setListener() {
		top_info.setOnClickListener(this);
		back.setOnClickListener(this);
		moringCheck.setOnClickListener(this);
		growth_report.setOnClickListener(this);
		remind.setOnClickListener(this);
	}

	private void initData() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ca = Calendar.getInstance();
		ca.setTime(new Date());
		// Splitting the "yyyy-MM-dd HH:mm:ss" text at the space keeps only the yyyy-MM-dd part,
		// followed by two tabs and the weekday name.
		time.setText(dateFormat.format(ca.getTime()).split(" ")[0] + "\t\t"
				+ getWeekOfDate(new Date()));

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The extra is set before the switch, so every screen opened below gets "健康管理" as its back
		// title.
		intent.putExtra("lastPageTitle", "健康管理");
		switch (v.getId()) {
		//进入晨检
		case R.id.moringcheck:
			intent.setClass(HealthParentsManageActivity.this,
					MorningCheckActivity.class);
			startActivity(intent);
			break;
			//进入成长主界面
		case R.id.growth_report:
			intent.setClass(HealthParentsManageActivity.this,
					GrowthReportActivity.class);
			startActivity(intent);
			break;
			//进入记录提醒
		case R.id.remind:
			intent.setClass(HealthParentsManageActivity.this,
					RemindMedicineActivity.class);
			startActivity(intent);
			break;
			//过敏性记录
		case R.id.title_complete_btn:
			intent.setClass(HealthParentsManageActivity.this,
					AllergicHistoryActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives indexes 0
	 * to 6. For example, Wednesday is 4, which gives index 3 and "星期三". A null date uses the
	 * current time.
	 */
	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		Calendar cal = Calendar.getInstance();
		if (dt != null)
			cal.setTime(dt);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}

	/**
	 * 获取晨检信息的工作方法
	 */
	private void getCheckInfo() {
		// Asks for today's record using the same yyyy-MM-dd text that initData shows. A message is
		// posted only when the result is non-null. After a null result or an exception, the avatar
		// and status keep their layout defaults.
		doSomethingInWorkThread1(new Runnable() {

			public void run() {
				try {
					info = internetSerevice.getMorningCheckInfo(dateFormat
							.format(ca.getTime()).split(" ")[0]);
					if (info != null)
						handler.obtainMessage(1).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on create, so returning from another screen refreshes
		// which rows are visible.
		getChildInfo();
	}

	/**
	 * 获取孩子信息
	 */
	private void getChildInfo() {
		ThreadManager.getLongPool().execute(new Runnable() {

			public void run() {
				try {
					respones = internetSerevice.getChildInfo();
					// A non-null array shows the entry rows (2). A null result or an exception
					// shows the notice and hides the rows (3).
					if (respones != null) {
						handler.obtainMessage(2).sendToTarget();
					} else
						handler.obtainMessage(3).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(3).sendToTarget();
				}

			}
		});
	}

}
