package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.igexin.sdk.PushManager;
import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.DatabaseHelper;
import com.tx.tongxun.base.GlobalVariable;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.dao.impl.DatabaseImpl;
import com.tx.tongxun.entity.UserEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.service.SharedpreferencesService;
import com.tx.tongxun.util.DownloadProgressListener;
import com.tx.tongxun.util.FileDownloader;
import com.tx.tongxun.util.ThreadManager;

import java.io.File;
import java.util.Arrays;

public class MainActivity extends FragmentActivity implements
		OnClickListener {

	private LinearLayout back;
	public static WindowManager windowManager;
	private RelativeLayout messageListBtn, homeBtn, settingBtn;
	private ImageView messageListIv, homeIv, settingIv;
	private FragmentManager fm;
	private DatabaseService dbService;
	private SharedpreferencesService spService;
	private InternetService internetService;
	private static TextView newMessageCount;
	private Handler handler;
	private TextView title, manager;
	private Context context;
	public static UserEntity userEntity;
	private LayoutInflater inflater;
	private Dialog dialog;
	private LinearLayout dialogLayout;
	private ProgressBar loading;
	private Handler cHandler;
	private TextView backTv;
	public static long s_KB = 0;
	private DownloadManager downloadManager;
	private long id;
	long old_kb;
	long new_kb = 0L;
	int execute = 0;
	private Fragment fragment;
	private FragmentTransaction transaction;
	private MessageListFragment mMessageList = null;
	private HomeFragment mHome = null;
	private SettingFragment mSetting = null;
	public static boolean isRunning = false;

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		PushManager.getInstance().initialize(this.getApplicationContext());

		// BaseActivity.user is cleared here and again in onDestroy.
		BaseActivity.user = null;
		fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();
		try {
			userEntity = DatabaseImpl.getInstance(this).getUser();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		initView();
		MyApplication.getInstance().addActivity(this);
		context = this;
		try {
			// A missing "flag" extra makes getStringExtra return null, and equals then throws. The
			// catch below sends that case to the message tab, the same as any value other than
			// "true".
			if (getIntent().getStringExtra("flag").equals("true")) {
				setDefaultMainFragment();
				messageListIv.setImageResource(R.drawable.main_message);
				homeIv.setImageResource(R.drawable.main_service_press);
				settingIv.setImageResource(R.drawable.main_setting);
				showWelcomeDialog(BaseActivity.getUser_2().getRealName(),
						getIntent().getStringExtra("name"), getIntent()
								.getStringExtra("create"));
			} else {
				setDefaultFragment();
			}
		} catch (Exception e) {
			setDefaultFragment();
		}
		
		GlobalVariable.setContext(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("youzi.activity.ChatActivity");
		filter.setPriority(Integer.MAX_VALUE);
		// Registered once, on the application context, so the unregister in onDestroy must use the
		// same context. The priority only affects ordering when the broadcast is sent as ordered.
		if (Build.VERSION.SDK_INT >= 33) {
			this.getApplicationContext().registerReceiver(newMessageReceiver,
					filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.getApplicationContext().registerReceiver(newMessageReceiver,
					filter);
		}
		clientId();
		initFriend();
		// This is cleared only by the exit() confirmation path, not by onDestroy.
		isRunning = true;
		cHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// msg.obj carries the string returned by checkNewVersion. An empty string means no
				// dialog is shown.
				case 11: {
					if (!TextUtils.isEmpty(msg.obj.toString())) {
						showNewVersionDialog(msg.obj.toString());
					}

				}
					break;
				case 12:
					showDialog("下载完");
					break;
				}
			};
		};
		checkNewVersion();

	}

	/**
	 * 获取联系人
	 */
	public void initFriend() {

		// Each remote fetch is stored first and then read from the database. An exception aborts
		// all the remaining steps, including getFriend.
		ThreadManager.getSinglePool("initContact").execute(new Runnable() {
			public void run() {
				try {
					internetService.saveParentsToDatabase();
					dbService.getParents();
					internetService.saveStudentToDatabase();
					dbService.getStudentsFromDatabase();
					internetService.saveTeachersToDatabase();
					dbService.getTeachersFromDatabase();
					internetService.getFriend();
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * 显示或隐藏标题栏的加载进度条
	 */
	public void setLoading(boolean need) {
		if (need) {
			loading.setVisibility(View.VISIBLE);
		} else {
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * This is false only while the message tab is selected. onClick sets it true for the home and
	 * setting tabs.
	 */
	private boolean isMessage = false;

	/**
	 * While another tab is selected, a true status only hides the loading indicator and a false
	 * status changes nothing.
	 */
	public void setLoadingStatus(boolean status) {
		if (status == true) {
			if (isMessage == false) {
				loading.setVisibility(View.VISIBLE);
				title.setText("收取中...");
			} else {
				loading.setVisibility(View.GONE);
			}

		} else {
			if (isMessage == false) {
				loading.setVisibility(View.GONE);
				title.setText("消息");
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("new message receiver has been shutdown");

		this.getApplicationContext().unregisterReceiver(newMessageReceiver);
		isMessage = false;
		BaseActivity.user = null;
	}

	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A missing extras bundle or missing pushType throws here, and the catch below
				// drops the broadcast.
				String identification = intent.getExtras().getString("pushType");
				
				// "zan" and "reply" also fall into the else-if chain below. The class counter is
				// kept as a decimal string, so "4" becomes "5". A non-numeric stored value makes
				// parseInt throw, and then the title update below is skipped too.
				if(identification.equals("zan")||identification.equals("reply")){
					spService.setForMe(true);
					if(spService.getClassMsg()!=null){
						int count=Integer.parseInt(spService.getClassMsg());
						 spService.setClassMsg(++count+"");
					}else{
						spService.setClassMsg("1");
					}
					
				}
				
				if (identification.equals("chat")) {
					mMessageList.addNewMessageCountByTitle("聊天记录", 1);
					mMessageList.sortListByTitle("聊天记录");
					// The database value is read back from the list after the increment, so the
					// stored count always matches what the list shows.
					dbService.updateNewMessageCountByTitle("聊天记录", mMessageList
							.getNewMessageCountByTitle("聊天记录"));

				} else if (identification.equals("publish")) {

					mMessageList.addNewMessageCountByTitle("班级空间", 1);
					mMessageList.sortListByTitle("班级空间");
					dbService.updateNewMessageCountByTitle("班级空间", mMessageList
							.getNewMessageCountByTitle("班级空间"));
				} else if (identification.equals("zan")) {
					
					mMessageList.addNewMessageCountByTitle("班级空间", 1);
					mMessageList.sortListByTitle("班级空间");
					dbService.updateNewMessageCountByTitle("班级空间", mMessageList
							.getNewMessageCountByTitle("班级空间"));
				} else if (identification.equals("reply")) {
				
					mMessageList.addNewMessageCountByTitle("班级空间", 1);
					mMessageList.sortListByTitle("班级空间");
					dbService.updateNewMessageCountByTitle("班级空间", mMessageList
							.getNewMessageCountByTitle("班级空间"));

				} else if (identification.equals("friend")) {

					mMessageList.addNewMessageCountByTitle("系统消息", 1);
					mMessageList.sortListByTitle("系统消息");
					dbService.updateNewMessageCountByTitle("系统消息", mMessageList
							.getNewMessageCountByTitle("系统消息"));
				} else if (identification.equals("picType")) {

					mMessageList.addNewMessageCountByTitle("班级相册", 1);
					mMessageList.sortListByTitle("班级相册");
					dbService.updateNewMessageCountByTitle("班级相册", mMessageList
							.getNewMessageCountByTitle("班级相册"));
				} else if (identification.equals("class_news")) {

					mMessageList.addNewMessageCountByTitle("公告", 1);
					mMessageList.sortListByTitle("公告");
					dbService.updateNewMessageCountByTitle("公告", mMessageList
							.getNewMessageCountByTitle("公告"));
				} else if (identification.equals("all_news")) {

					mMessageList.addNewMessageCountByTitle("公告", 1);
					mMessageList.sortListByTitle("公告");
					dbService.updateNewMessageCountByTitle("公告", mMessageList
							.getNewMessageCountByTitle("公告"));
				} else if (identification.equals("mailbox") || identification.equals("mailbox_reply")) {

					mMessageList.addNewMessageCountByTitle("园长信箱", 1);
					mMessageList.sortListByTitle("园长信箱");
					dbService.updateNewMessageCountByTitle("园长信箱", mMessageList
							.getNewMessageCountByTitle("园长信箱"));
				} else if (identification.equals("card")) {

					mMessageList.sortListByTitle("打卡记录");
					mMessageList.addNewMessageCountByTitle("打卡记录", 1);
					dbService.updateNewMessageCountByTitle("打卡记录",
							mMessageList.getNewMessageCountByTitle("打卡记录"));
				}

			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		}
	};

	public void exit() {
		new AlertDialog.Builder(this).setTitle("退出").setMessage("确认退出?")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDialog("正在注销");
						// Created on the UI thread inside the click, so the exit work posted from
						// the pool runs back on the UI thread.
						final Handler handler = new Handler() {
							public void handleMessage(
									android.os.Message msg) {

								cancleDialog();
								isRunning = false;
								MyApplication.getInstance().exit(
										MainActivity.this);

							}
						};
						ThreadManager.getSinglePool("exit").execute(
								new Runnable() {
									public void run() {

										try {
											// If any of these steps throws, the handler is still
											// signalled, so the app exits even when going offline
											// fails.
											spService
													.setFirstBind(true);
											DatabaseHelper.setNull();
											internetService
													.offLine();

											handler.obtainMessage(
													1)
													.sendToTarget();

										} catch (Exception e) {
											handler.obtainMessage(
													1)
													.sendToTarget();
											if (e != null) {
												e.printStackTrace();
											}

										}
									}
								});

					}
				}).setPositiveButton("取消", null).show();
	}

	// 绑定clientId
	public void clientId() {
		// While isFirstBind is true, nothing is bound. exit() sets it to true before going
		// offline.
		if (spService.isFirstBind()) {

		} else {
			ThreadManager.getSinglePool("bind").execute(new Runnable() {
				@Override
				public void run() {
					try {
						internetService.bindClientId(spService
								.getCid());
					} catch (Exception e) {
						if (e != null) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * 显示“正在处理”的进度条对话框
	 */
	public void showDialog(String text) {
		dialog.show();
		// AlertDialog builds its own layout when first shown, so the custom content is installed
		// after show().
		dialog.getWindow().setContentView(dialogLayout);
		TextView message = (TextView) dialogLayout
				.findViewById(R.id.message_progress);
		message.setText(text);
	}

	/**
	 * 取消显示“正在处理”的进度条对话框
	 */
	public void cancleDialog() {
		dialog.dismiss();
	}

	public void initView() {
		inflater = LayoutInflater.from(MainActivity.this);
		// This single dialog is reused by showDialog and cancleDialog.
		dialog = new AlertDialog.Builder(this).create();
		dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		loading = (ProgressBar) findViewById(R.id.loading_title);
		dbService = new DatabaseService(this);
		spService = new SharedpreferencesService(this);
		internetService = new InternetService(this);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setVisibility(View.GONE);
		messageListBtn = (RelativeLayout) findViewById(R.id.bottom_messageList_btn);
		homeBtn = (RelativeLayout) findViewById(R.id.bottom_serviceList_btn);
		settingBtn = (RelativeLayout) findViewById(R.id.bottom_setting_btn);
		messageListIv = (ImageView) findViewById(R.id.bottom_messageList_btn_img);
		homeIv = (ImageView) findViewById(R.id.bottom_serviceList_btn_img);
		settingIv = (ImageView) findViewById(R.id.bottom_setting_btn_img);
		// This is static so the static MessageListLoadCompleteReceiver can reach it. It points at
		// the views of the latest MainActivity created.
		newMessageCount = (TextView) findViewById(R.id.new_count);
		title = (TextView) findViewById(R.id.title_name);
		title.setText("消息");
		manager = (TextView) findViewById(R.id.title_manage);
		windowManager = this.getWindowManager();
		messageListBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
	}

	public static class MessageListLoadCompleteReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Counts above 99 are shown as "99+". A missing "count" extra reads as 0, which
				// hides the badge.
				if (intent.getIntExtra("count", 0) <= 99) {
					newMessageCount.setText(intent.getIntExtra("count", 0) + "");
				} else {
					newMessageCount.setText("99+");
				}
				if (intent.getIntExtra("count", 0) == 0) {
					newMessageCount.setVisibility(View.GONE);
				} else {
					newMessageCount.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 初始化当前显示的fragment
	 */
	private void setDefaultFragment() {
		fragment = getSupportFragmentManager().findFragmentById(
				R.id.main_fragmentContent);
		this.showMessageFragment();
	}

	private void setDefaultMainFragment() {
		fragment = getSupportFragmentManager().findFragmentById(
				R.id.main_fragmentContent);
		// The message list is made too, hidden, so that pushes can count on it
		this.showMessageFragment();
		this.showHomeFragment();
	}

	// 空实现，切换由showXxxFragment完成
	public void switchFragment(Fragment current) {
	}

	public void showMessageFragment() {
		// The fragment field is assigned only at startup from whatever the container already held.
		// So this guard skips the transaction only when that startup fragment was already a
		// MessageListFragment.
		if (!(fragment instanceof MessageListFragment)) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			hideFragment(ft);
			// Each tab is created once and then only hidden or shown, so its state survives
			// switching.
			if (mMessageList == null) {
				mMessageList = new MessageListFragment();
				ft.add(R.id.main_fragmentContent, mMessageList).show(
						mMessageList);
			} else {
				ft.show(mMessageList);
			}
			ft.commit();
		}
	}

	public void showHomeFragment() {
		if (!(fragment instanceof HomeFragment)) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			hideFragment(ft);
			if (mHome == null) {
				mHome = new HomeFragment();
				ft.add(R.id.main_fragmentContent, mHome).show(mHome);
			} else {
				ft.show(mHome);
			}
			ft.commit();
		}
	}

	public void showSettingFragment() {
		if (!(fragment instanceof SettingFragment)) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			hideFragment(ft);
			if (mSetting == null) {
				mSetting = new SettingFragment();
				ft.add(R.id.main_fragmentContent, mSetting).show(mSetting);
			} else {
				ft.show(mSetting);
			}
			ft.commit();
		}
	}

	/**
	 * Hides every tab created so far. The caller's show() in the same transaction then leaves
	 * exactly one tab visible.
	 */
	public void hideFragment(FragmentTransaction ft) {
		if (mMessageList != null) {
			ft.hide(mMessageList);
		}
		if (mHome != null) {
			ft.hide(mHome);
		}
		if (mSetting != null) {
			ft.hide(mSetting);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_messageList_btn:
			isMessage = false;
			title.setText("消息");
			switchFragment(mMessageList);
			messageListIv.setImageResource(R.drawable.main_message_press);
			homeIv.setImageResource(R.drawable.main_service);
			settingIv.setImageResource(R.drawable.main_setting);
			manager.setVisibility(View.GONE);
			showMessageFragment();
			break;
		case R.id.bottom_serviceList_btn:
			isMessage = true;
			switchFragment(mHome);
			showHomeFragment();
			messageListIv.setImageResource(R.drawable.main_message);
			homeIv.setImageResource(R.drawable.main_service_press);
			settingIv.setImageResource(R.drawable.main_setting);
			manager.setVisibility(View.VISIBLE);
			manager.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this,
							ServiceManageActivity.class);
					Bundle b = new Bundle();
					b.putString("lastPageTitle", "主页");
					intent.putExtras(b);
					MainActivity.this.startActivity(intent);
				}
			});
			title.setText("主页");
			setLoading(false);
			break;
		case R.id.bottom_setting_btn:
			isMessage = true;
			switchFragment(mSetting);
			showSettingFragment();
			messageListIv.setImageResource(R.drawable.main_message);
			homeIv.setImageResource(R.drawable.main_service);
			settingIv.setImageResource(R.drawable.main_setting_press);
			manager.setVisibility(View.GONE);
			title.setText("设置");
			setLoading(false);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// In home edit mode, back leaves edit mode first. Otherwise it asks to confirm exit.
		if (mHome != null) {
			if (mHome.isEditMode()) {
				mHome.onBackPressed();
			} else {
				exit();
			}
		} else {
			exit();
		}
	}

	public long getUidRxBytes() {
		PackageManager pm = getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo("com.tx.tongxun",
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// Returns 0 when per-UID counting is unsupported. Otherwise it returns this app's
		// received total in whole KB, truncated, so 5000 bytes gives 4.
		return (TrafficStats.getUidRxBytes(ai.uid) == TrafficStats.UNSUPPORTED) ? 0
				: (TrafficStats.getUidRxBytes(ai.uid) / 1024);
	}

	String path = null;
	private void showWelcomeDialog(String userName, String className,
			String create) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog_welcome, null);
		dialog.setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.welcome_content);
		Button okBtn = (Button) view.findViewById(R.id.invite);
		try {
			// An unrecognized role keeps the button text from the layout. If the role lookup
			// throws, the dialog still opens.
			if (BaseActivity.getUser_2().getRoleName().equals("student")) {
				okBtn.setText("确定");
			} else if (BaseActivity.getUser_2().getRoleName()
					.equals("teacher")) {
				okBtn.setText("邀请家长加入");
			} else if (BaseActivity.getUser_2().getRoleName()
					.equals("company")) {
				okBtn.setText("邀请老师加入");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// "1" to "3" greet a teacher or principal with a created or joined class, and "4" greets a
		// parent. Any other value leaves the layout's text. A null create throws, and onCreate's
		// catch handles it.
		if (create.equals("1")) {
			String createNew = userName + "老师，欢迎您加入童讯！"
					+ BaseActivity.getUser_2().getCompanyName() + className
					+ "已创建成功";
			title.setText(createNew);
		} else if (create.equals("2")) {
			String isExits = userName + "老师，欢迎您加入童讯！您已加入"
					+ BaseActivity.getUser_2().getCompanyName() + className;
			title.setText(isExits);
		} else if (create.equals("3")) {
			String isExits = userName + "园长，欢迎您加入童讯！" + className + "已创建成功";
			title.setText(isExits);
		} else if (create.equals("4")) {
			String isExits = "";
			try {
				isExits = userName
						+ "家长，欢迎您加入童讯！快去"
								+ BaseActivity.getUser_2().getCompanyName()
								+ BaseActivity.getUser_2().getClassName()
								+ "看看吧~";
			} catch (Exception e) {
				e.printStackTrace();
			}
			title.setText(isExits);
		}
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Students only close the dialog. Every other role is sent on to the
					// invitation screen as a first visit.
					if (BaseActivity.getUser_2().getRoleName()
							.equals("student")) {
						dialog.dismiss();
					} else {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("isFirst", "true");
						intent.setClass(MainActivity.this,
								InvitationActivity.class);
						intent.putExtra("lastPageTitle", "主页");
						MainActivity.this.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		dialog.setCancelable(true);
		dialog.show();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog width is 80% of the screen, so a 1080 px display gives 864.
		lp.width = (int) (display.getWidth() * 0.8);
		dialog.getWindow().setAttributes(lp);

	}

	public void checkNewVersion() {
		ThreadManager.getSinglePool("checknewversion").execute(
				new Runnable() {
					public void run() {
						try {
							String url = internetService.checkNewVersion();
							cHandler.obtainMessage(11, url).sendToTarget();							
						} catch (Exception e) {
							if (e != null) {
								e.printStackTrace();
							}						
						}
					}
				});
	}

	public void showNewVersionDialog(final String url) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("有新版本可用，是否下载？")
				.setNegativeButton("取消", null)
				.setPositiveButton("下载",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MainActivity.this.load(url);
							}
						}).show();
	}

	private void load(String url) {
		final Dialog dialog = new Dialog(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.download_dialog_layout, null);
		dialog.setContentView(view);
		dialog.setTitle("应用更新下载中");
		View btn1 = view.findViewById(R.id.btn_cancel);
		final ProgressBar progree = (ProgressBar) view
				.findViewById(R.id.progressBar);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dialog cannot be dismissed by back or outside touches, only by the cancel button or
		// by completion.
		dialog.setCancelable(false);
		dialog.show();
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.8);
		// The dialog height is 30% of the screen, so a 1920 px display gives 576.
		lp.height = (int) (display.getHeight() * 0.3);
		dialog.getWindow().setAttributes(lp);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(context, "更新失败", 1000).show();
					break;
				case 1:
					progree.setProgress(msg.getData().getInt("size"));
					// ProgressBar clamps values above max, so the install prompt appears once the
					// reported size reaches the file size.
					if (progree.getProgress() == progree.getMax()) {
						Toast.makeText(context, "已下载完成", 1000).show();
						showInstallDialog(path);
						dialog.dismiss();
					}
					break;
				}
			}
		};
		loadFile(url, progree);

	}
	private void loadFile(String url, ProgressBar progressBar) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Keeps the text after the last '/', so ".../app.apk" gives "app.apk". A URL without
			// '/' is used whole.
			String filename = url.substring(url.lastIndexOf('/') + 1);
			path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + filename;
			try {
				download(url, Environment.getExternalStorageDirectory(),
						progressBar);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "SDCard错误", 1000).show();
		}
	}

	// 下载方法
	private void download(final String path, final File savedir,
			final ProgressBar progressBar) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileDownloader loader = new FileDownloader(context, path,
						savedir, 3);
				progressBar.setMax(loader.getFileSize());
				try {
					loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size) {
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							handler.sendMessage(msg);
						}
					});

				} catch (Exception e) {
					// Any download failure shows only the "更新失败" toast, and the progress dialog
					// stays open until cancelled.
					handler.obtainMessage(0).sendToTarget();
				}
			}
		}).start();
	}

	public void showInstallDialog(final String path) {
		System.out.println(path);
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("下载完成,需要安装吗?")
				.setNegativeButton("取消", null)
				.setPositiveButton("安装",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									MainActivity.installApk(context, new File(
											path));
								} catch (Exception e) {
									System.out.println("安装出错\n" + e);
									if (e != null) {
										e.printStackTrace();
									}
								}
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 安装新的应用
	 * 
	 * @param context
	 * @param apkfile
	 *            新应用的文件
	 */
	public static void installApk(Context context, File apkfile)
			throws Exception {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
				PackageManager.GET_SIGNATURES);
		// The package is rejected unless its archive parses, it has this app's package name, it
		// carries at least one signature, and its signature array equals the installed one element
		// by element and in the same order. A rejection surfaces as a SecurityException, which
		// showInstallDialog catches and only prints.
		if (archive == null
				|| !context.getPackageName().equals(archive.packageName)
				|| archive.signatures == null
				|| archive.signatures.length == 0
				|| !Arrays.equals(archive.signatures, installed.signatures)) {
			throw new SecurityException("安装包签名与当前应用不一致");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		// NEW_TASK is required because the context passed in may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
