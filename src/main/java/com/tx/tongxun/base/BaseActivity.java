/*
 * Subclasses inherit a DatabaseService made in onCreate, StatService page hooks, toast and
 * network-check helpers, and a click handler that finishes on the title back button. The static
 * helpers need no Activity. getUser_2 loads the user through the application context and caches it
 * in user. The worker helpers hand Runnables to ThreadManager pools. The startActivity overloads
 * pass the previous page title as lastPageTitle, which getLastPageTitle reads back for the back
 * button.
 */
package com.tx.tongxun.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tx.tongxun.R;
import com.tx.tongxun.entity.UserEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.NetWorkUtil;
import com.tx.tongxun.util.ThreadManager;

/**
 * 所有界面的基类：当前用户、工作线程、提示信息、返回按钮及页面跳转
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/** 当前登录用户的缓存，MainActivity 创建和销毁时以及注销时置空 */
	public static UserEntity user;
	protected DatabaseService dbService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate before they use dbService.
		dbService = new DatabaseService(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The onResume and onPause hooks are paired so that StatService measures each visit to the
		// page.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/** 当前用户（缓存），无上下文时也可调用 */
	public static UserEntity getUser_2() {
		if (user == null) {
			// MyApplication.getInstance() supplies the context, so this works only after the
			// application's onCreate has set the instance.
			user = new DatabaseService(MyApplication.getInstance()).getUserInfo();
		}
		return user;
	}

	/** 从本地数据库读取当前用户 */
	public UserEntity getUser() {
		// Unlike getUser_2, this reads the database on every call and leaves the cached user
		// unchanged.
		return new DatabaseService(this).getUserInfo();
	}

	/** 上一页的标题，作为返回按钮的文字 */
	public static String getLastPageTitle(Activity a) {
		String title = a.getIntent().getStringExtra("lastPageTitle");
		// When no extra is given, the back button shows 返回.
		return title == null ? "返回" : title;
	}

	public static void doSomethingInWorkThread(Runnable r) {
		ThreadManager.getSinglePool().execute(r);
	}

	public static void doSomethingInWorkThread(String name, Runnable r) {
		// The name selects a separate pool, which shutdownByName can later address on its own.
		ThreadManager.getSinglePool(name).execute(r);
	}

	public static void doSomethingInWorkThread1(Runnable r) {
		ThreadManager.getLongPool().execute(r);
	}

	/** 中断指定名称的线程池中的任务 */
	public static void shutdownByName(String name) {
		ThreadManager.getSinglePool(name).shutdown();
	}

	public static InternetService getInternetService(Context context) {
		return new InternetService(context);
	}

	/** 记录页面点击次数 */
	public static void countPage(final String title, final Context context) {
		// Counting runs off the UI thread on the "count" pool, and any failure is only printed, so
		// navigation is not held up or broken.
		doSomethingInWorkThread("count", new Runnable() {
			@Override
			public void run() {
				try {
					new InternetService(context).countPage(title);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 按action跳转，并传递上一页标题 */
	public static void startActivity(Context context, String action, String lastPageTitle) {
		Intent intent = new Intent(action);
		intent.putExtra("lastPageTitle", lastPageTitle);
		context.startActivity(intent);
	}

	/** 按action跳转，记录点击并把未读数传给打开的界面 */
	public static void startActivity(Context context, String action, String lastPageTitle, String title, int count) {
		// The count is queued before the start, so it is sent even when no activity matches the
		// action and the exception below is swallowed.
		countPage(title, context);
		try {
			Intent intent = new Intent(action);
			intent.putExtra("lastPageTitle", lastPageTitle);
			intent.putExtra("count", count);
			context.startActivity(intent);
		} catch (Exception e) {
			System.out.println("startActivity() throw a exception!");
		}
	}

	public void showMsgShort(String message) {
		Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
	}

	public void showMsgLong(String message) {
		Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
	}

	public void showNetwrokException() {
		showMsgShort("网络异常，请检查网络连接");
	}

	public void checkNetWork() {
		if (!NetWorkUtil.isNetworkConnected(this)) {
			new AlertDialog.Builder(this).setTitle("网络错误").setMessage("无可用网络连接")
					.setIcon(android.R.drawable.ic_delete)
					.setNegativeButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The negative button opens the system settings; 取消 only closes the
							// dialog.
							startActivity(new Intent("android.settings.SETTINGS"));
						}
					}).setPositiveButton("取消", null).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title back button is handled; clicks on other ids do nothing here.
		if (v.getId() == R.id.title_back_btn) {
			finish();
		}
	}
}
