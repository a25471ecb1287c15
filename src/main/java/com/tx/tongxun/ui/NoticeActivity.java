/*
 * Hosts four notice categories as fragments and swaps them in one content container under a shared
 * title bar. onCreate finds the views, creates one instance of each fragment, shows the class
 * fragment and installs a touch tracker on the class tab. onClick routes by view id to finish, to
 * switchFragment or to the publish screen. Baidu StatService is notified on each resume and pause.
 */
package com.tx.tongxun.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.service.DatabaseService;

/**
 * 公告列表
 *
 */
public class NoticeActivity extends FragmentActivity implements View.OnClickListener {
    private FragmentManager fm;
    private FragmentTransaction transaction;
	private ClassNoticeFragment classFragment;
	private ReceptionNoticeFragment receptionFragment;
	private TeacherNoticeFragment teacherFragment;
	private TxNoticeFragment txFragment;
	private LinearLayout classLinear,back;
	private TextView title, news_publisher, backTv;
	NoticeActivity context;
	private static DatabaseService dbHandler;
	/**
	 * Public and static so other classes can reach the title bar's progress bar; assigned in
	 * findview.
	 */
	public static ProgressBar pb;
	/**
	 * Touch state of the class tab: 0 after a press, 1 after a quick horizontal move, -1 after a
	 * release or cancel.
	 */
	public static int flag = 0;

	/**
	 * x position and time of the last ACTION_DOWN, used to detect a quick move.
	 */
	float down_x;
	long down_t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_notice);
		context=this;
		// findview must run first because initData uses backTv and news_publisher.
		findview();
		initData();
		listener();
		MyApplication.getInstance().addActivity(this);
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

	private void listener() {
		// Returns false, so touches are only recorded and still reach the view. Example: press at
		// x=100, then move to x=103 within 100 ms: 3 > 2, so flag becomes 1. A move after 150 ms
		// leaves flag at 0.
		classLinear.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						flag = 0;
						down_x = event.getX();
						down_t = System.currentTimeMillis();
						Log.e("test", "down  " + event.getX());
						break;
					case MotionEvent.ACTION_UP:
						Log.e("test", "up");
						flag = -1;
						break;
					case MotionEvent.ACTION_MOVE:
						if (Math.abs(event.getX() - down_x) > 2
								&& System.currentTimeMillis() - down_t <= 100) {
							flag = 1;
						}
						Log.e("test", "move  " + event.getX());
						break;
					case MotionEvent.ACTION_CANCEL:
						// A cancel after a press or a quick move also ends at -1.
						if (flag == 0 || flag == 1) {
							flag = -1;
						}
						Log.e("test", "cancel");
						break;
				}
				return false;
			}
		});
	}

	private void setDefaultFragment(){
		switchFragment(classFragment);
	}

	/**
	 * 切换布局
	 * @param fragment
	 */
	public void switchFragment(Fragment fragment) {
		// Each switch commits its own transaction and adds a back-stack entry named from
		// fragment.toString(); switching to the same fragment twice adds two entries.
		transaction = fm.beginTransaction();
		transaction.replace(R.id.main_fragmentContent, fragment);
		transaction.addToBackStack("fragment" + fragment.toString());
		transaction.commit();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		classLinear = (LinearLayout) findViewById(R.id.class_linear);
		findViewById(R.id.title_back_btn).setOnClickListener(this);
		fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();
		// Called statically because this class extends FragmentActivity, not BaseActivity.
		backTv.setText(BaseActivity.getLastPageTitle(context));
		classFragment=new ClassNoticeFragment();
		teacherFragment=new TeacherNoticeFragment();
		receptionFragment=new ReceptionNoticeFragment();
		txFragment=new TxNoticeFragment();
		news_publisher.setOnClickListener(this);
		setDefaultFragment();
	}

	/**
	 * 查询组件
	 */
	private void findview() {
		dbHandler = new DatabaseService(this);
		backTv = (TextView) findViewById(R.id.back_tv);
		pb = (ProgressBar) findViewById(R.id.loading_title);
		title = (TextView) findViewById(R.id.title_name);
		back=(LinearLayout) findViewById(R.id.title_back_btn);
		news_publisher = (TextView) findViewById(R.id.title_complete_btn);
		title.setText("公告");
		// Non-students get a visible publish button; students instead lose the teacher tab.
		if (!BaseActivity.getUser_2().getRoleName().equals("student")) {
			news_publisher.setVisibility(View.VISIBLE);
			news_publisher.setText("发布");
		} else {
			findViewById(R.id.teacher_linear).setVisibility(View.GONE);
		}
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_btn:
				finish();
				break;
			case R.id.class_linear:
				switchFragment(classFragment);
				break;
			case R.id.reception_linear:
				switchFragment(receptionFragment);
				break;
			case R.id.teacher_linear:
				switchFragment(teacherFragment);
				break;
			case R.id.tx_linear:
				switchFragment(txFragment);
				break;
			case R.id.title_complete_btn:
				Intent intent = new Intent(this, PublishNoticeActivity.class);
				intent.putExtra("lastPageTitle", "公告列表");
				// Starts PublishNoticeActivity with request code 1001.
				startActivityForResult(intent, 1001);
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
