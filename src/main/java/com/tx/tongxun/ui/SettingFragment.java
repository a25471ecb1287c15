/*
 * Settings screen for the signed-in user. onAttach reads the user's name, account, avatar path and
 * the auto-login and card-push flags. onCreateView then builds the views and routes the rows' taps
 * to the single onClick switch, and onResume redraws the avatar. Network work runs off the main
 * thread and reports back through Handlers built on the main thread, so the views are only touched
 * there. A found update flows from showNewVersionDialog through load, loadFile and download to
 * showInstallDialog, and those steps share isLoading, path, dialogLoading and handlerLoad.
 */
package com.tx.tongxun.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.DatabaseHelper;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.service.SharedpreferencesService;
import com.tx.tongxun.util.DownloadProgressListener;
import com.tx.tongxun.util.FileDownloader;
import com.tx.tongxun.util.NetWorkUtil;
import com.tx.tongxun.util.ThreadManager;
import com.tx.tongxun.view.ActionSheet;
import com.tx.tongxun.view.Method;

import java.io.File;

/**
 * 设置
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
	private Context context;
	private View v;
	private LayoutInflater inflater;
	private LinearLayout dialogLayout;
	private DownloadManager downloadManager;
	private Dialog dialog;
	private LinearLayout headll, namell, accountll, pwdll, wipell, autologinll,cardPush,
			aboutusll, helpll, yijianll, checknnewversionll;
	private ImageView head;
	private CheckBox agCb,cartCb;
	private ProgressBar checking;
	private Button exit;
	private boolean isautologin,isCardPush;
	private String headPath, name, account;
	private TextView version, nametv, accounttv;
	private Handler handler, cHandler;
	/**
	 * Message codes for cHandler; settingCardPush also posts 11 and 12 to the same handler.
	 */
	private final int CHECKNEWVERSIONCOMPLETE = 1, CHECKNEWVERSIONFAIL = 2;
	private InternetService internetService;
	private DatabaseService dbService;
	private long id;

	private SharedpreferencesService spService;

	private ImageLoader loader;
	private DisplayImageOptions option;

	/**
	 * Runs before onCreateView, so the fields initData fills are ready when initView copies them
	 * into the views.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		dbService = new DatabaseService(activity);
		spService = new SharedpreferencesService(activity);
		// Shows the stub drawable while loading and the error drawable for an empty or failed URI;
		// images are cached on disk but not in memory.
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(false)
				.cacheOnDisk(true).build();
		loader = ImageLoader.getInstance();
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_setting, container, false);
		initView();
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Redraws headPath, which was read once in onAttach, each time the fragment resumes.
		loader.displayImage(headPath, head, option, new AnimateFirstDisplayListener());
	}

	/**
	 * Any exception is swallowed, so fields not yet set keep their defaults: null strings and
	 * false flags.
	 */
	public void initData() {
		try {
			name = BaseActivity.getUser_2().getRealName();
			account = BaseActivity.getUser_2().getUserName();
			headPath = BaseActivity.getUser_2().getMemberHeadPath();
			isautologin = spService.isAutoLogin();
			isCardPush=spService.isCardPush();
			// The server card status overrides the stored preference read just above: "1" gives
			// true and any other number gives false. For example, "0" gives false. If parseInt
			// throws, the catch keeps the preference value.
			if(Integer.parseInt(BaseActivity.getUser_2().getCardStatus())==1){
				isCardPush=true;
			}else{
				isCardPush=false;
			}
		} catch (Exception e) {

		}
	}

	public void initView() {
		inflater = LayoutInflater.from(context);
		// dialog and dialogLayout are used only by showDialog.
		dialog = new AlertDialog.Builder(context).create();
		dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		version = (TextView) v.findViewById(R.id.setting_version);
		checknnewversionll = (LinearLayout) v
				.findViewById(R.id.setting_check_newVersion);
		checking = (ProgressBar) v.findViewById(R.id.checkingnewversion);
		headll = (LinearLayout) v.findViewById(R.id.setting_head_ll);
		namell = (LinearLayout) v.findViewById(R.id.setting_name_ll);
		accountll = (LinearLayout) v.findViewById(R.id.setting_account_ll);
		pwdll = (LinearLayout) v.findViewById(R.id.setting_pwd_ll);
		wipell = (LinearLayout) v.findViewById(R.id.setting_wipe_ll);
		autologinll = (LinearLayout) v.findViewById(R.id.setting_autoLogin_ll);
		cardPush=(LinearLayout) v.findViewById(R.id.setting_cartpush_ll);
		aboutusll = (LinearLayout) v.findViewById(R.id.setting_aboutus_ll);
		helpll = (LinearLayout) v.findViewById(R.id.setting_help_ll);
		yijianll = (LinearLayout) v.findViewById(R.id.setting_yijian_ll);
		exit = (Button) v.findViewById(R.id.setting_exit);
		head = (ImageView) v.findViewById(R.id.setting_head_iv);
		nametv = (TextView) v.findViewById(R.id.setting_name_tv);
		accounttv = (TextView) v.findViewById(R.id.setting_account_tv);
		agCb = (CheckBox) v.findViewById(R.id.setting_autologin_cb);
		cartCb=(CheckBox) v.findViewById(R.id.setting_push);
		// The card-push row is made visible only for the "teacher" role; for any other role it
		// keeps the layout's visibility.
		if(BaseActivity.getUser_2().getRoleName().equals("teacher"))
		{
			cardPush.setVisibility(View.VISIBLE);
		}
		

		// The label shows the installed package's versionName; if the lookup fails, the text stays
		// as the layout set it.
		try {
			version.setText("version "
					+ context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		
			if (e != null)
				e.printStackTrace();
		}
		headll.setOnClickListener(this);
		namell.setOnClickListener(this);
		accountll.setOnClickListener(this);
		pwdll.setOnClickListener(this);
		wipell.setOnClickListener(this);
		autologinll.setOnClickListener(this);
		aboutusll.setOnClickListener(this);
		helpll.setOnClickListener(this);
		yijianll.setOnClickListener(this);
		exit.setOnClickListener(this);
		checknnewversionll.setOnClickListener(this);
		cardPush.setOnClickListener(this);
		internetService = new InternetService(context);
	
		nametv.setText(name);
		accounttv.setText(account);
		// The box is set before its listener is attached, so the initial value does not write the
		// preferences back.
		agCb.setChecked(isautologin);
		agCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// as the login screen's box: auto-login signs in with the remembered password
				spService.setAutoLoginStatus(isChecked);
				spService.setRememberPwdStatus(isChecked);
			}
		});
		// Also set before the listener, so restoring the state does not send a server request.
		cartCb.setChecked(isCardPush);
		cartCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The preference is saved before the server call; if that call fails, only a toast
				// (code 12) appears and the box keeps its new state.
				spService.setCardPush(isChecked);
				if(isChecked){
					settingCardPush(1);
				}else{
					settingCardPush(0);
				}
			}
		});
		// Created on the main thread, so worker threads can post results here and the views are
		// changed on the UI thread; the spinner is hidden for every message.
		cHandler = new Handler() {
			public void handleMessage(Message msg) {
				checking.setVisibility(View.GONE);
				switch (msg.what) {
				case CHECKNEWVERSIONCOMPLETE:
					// obj is the string from InternetService.checkNewVersion; an empty string
					// means no update, otherwise it is the download URL.
					if (TextUtils.isEmpty(msg.obj.toString())) {
						Toast.makeText(context, "当前已是最新版本",
								Toast.LENGTH_SHORT).show();
					} else {
						showNewVersionDialog(msg.obj.toString());
					}
					break;
				case CHECKNEWVERSIONFAIL:
					Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
					// After a failed check, the settings shortcut is offered only when NetWorkUtil
					// reports no connection.
					checkNetWork();
					break;
				case 12:
					Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	public void checkNetWork() {
		if (!NetWorkUtil.isNetworkConnected(context)) {
			new AlertDialog.Builder(context)
					.setTitle("网络错误")
					.setMessage("无可用网络连接")
					.setIcon(android.R.drawable.ic_delete)
					.setNegativeButton("设置",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent wifiSettingsIntent = new Intent(
											"android.settings.SETTINGS");
									startActivity(wifiSettingsIntent);
								}
							}).setPositiveButton("取消", null).show();
		}
	}

	/**
	 * If a download is already running, the existing progress dialog is reopened instead of
	 * starting another load.
	 */
	public void showNewVersionDialog(final String url) {
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("有新版本可用，是否下载？")
				.setNegativeButton("取消", null)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						// isLoading is set by handlerLoad when progress arrives and cleared when
						// the download completes.
						if (!isLoading) {
							
							
							
								load(url);
							
							
						} else {
							dialogLoading.show();
						}
						
						
					}
				}).show();
		return;
	}
	/**
	 * State shared by the download flow: the progress dialog, its handler and execute.
	 */
	Dialog dialogLoading;
	private Handler handlerLoad;
	 int execute=0;
	/**
	 * The progress dialog is sized from MainActivity.windowManager's display, e.g. 1080x1920 gives
	 * 864x576. Its cancel button only dismisses the dialog; the download thread keeps running and
	 * can be shown again through showNewVersionDialog.
	 */
	private void load(final String url) {
		dialogLoading = new Dialog(context);
		View view = LayoutInflater.from(context).inflate(R.layout.download_dialog_layout, null);
		dialogLoading.setContentView(view);
		dialogLoading.setTitle("应用更新下载中");
		View btn=view.findViewById(R.id.btn_cancel);
		final ProgressBar progree= (ProgressBar) view.findViewById(R.id.progressBar);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogLoading.dismiss();
			}
		});
		
		// The back key cannot close the dialog, so the cancel button is the only way out.
		dialogLoading.setCancelable(false);
		dialogLoading.show();
		
		
		Display display = MainActivity.windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams lp = dialogLoading.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.8); // 宽度为屏幕的80%
		lp.height = (int) (display.getHeight() * 0.3); // 高度为屏幕的30%
		dialogLoading.getWindow().setAttributes(lp);
		
		
		
		
		
		
		// Code 0 means the download failed. Code 1 carries the "size" received so far. Completion
		// is detected only when progress equals the max that download set from the file size;
		// progress then resets, the install prompt opens for path, and the dialog closes.
		handlerLoad = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(context, "更新失败", 1000).show();
					break;
				case 1:
					isLoading = true;
				    progree.setProgress(msg.getData().getInt("size"));
					if(progree.getProgress()==progree.getMax()){
						Toast.makeText(context, "已下载完成", 1000).show();
						isLoading = false;
						progree.setProgress(0);
						showInstallDialog(path);
						dialogLoading.dismiss();
					}
					break;
				default:
					break;
				}
			}
		};
		loadFile(url,progree);
	}
	boolean isLoading = false;
	String path = null;
	/**
	 * Works only with mounted external storage; otherwise it shows a toast and nothing is
	 * downloaded. The file name is the text after the last '/', e.g. ".../app/tx.apk" gives
	 * "tx.apk", and path, built from that name, is what the install prompt later opens.
	 */
	private void loadFile(final String url,final ProgressBar progressBar) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String filename = url.substring(url.lastIndexOf('/') + 1);
			path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/"
					+ filename;
			try {
				download(url, Environment.getExternalStorageDirectory(),progressBar);
			} catch (Exception e) {
				
				if (e != null)
					e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "SDCard错误", 1000).show();
		}
	}

	/**
	 * The parameter path here is the download URL, not the path field. The worker sets the bar's
	 * max from FileDownloader.getFileSize before downloading. Each size callback posts code 1 to
	 * handlerLoad, and any exception posts code 0.
	 */
	private void download(final String path, final File savedir,final ProgressBar progressBar) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileDownloader loader = new FileDownloader(context, path,
						savedir, 3);
				progressBar.setMax(loader.getFileSize());
				try {
					loader.download(new DownloadProgressListener() {
						public void onDownloadSize(int size) {
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							handlerLoad.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					handlerLoad.obtainMessage(0).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Tapping install hands path to installApk; a failure is printed, and the dialog closes either
	 * way.
	 */
	public void showInstallDialog(final String path) {
		System.out.println(path);
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("下载完成,需要安装吗?").setNegativeButton("取消", null)
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					
						try {
							installApk(context, new File(path));
						} catch (Exception e) {
							System.out.println("安装出错\n"+e);
							if (e != null)
								e.printStackTrace();
						}
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Static so that only a Context is needed. The intent uses the APK MIME type, and
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
	 */
	public static void installApk(Context context, File apkfile) throws Exception {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	

	/**
	 * All rows of the screen route here by view id; the name and account rows do nothing.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.setting_head_ll:// 头像
		{
			final ActionSheet ac = new ActionSheet(context);
			ac.show("选择操作", new String[]{"编辑头像", "上传头像" },
					new Method.Action1<Integer>() {
				
						@Override
						public void invoke(Integer p) {
							ac.hide();
							// Index 0 opens CropHeadActivity; index 1 opens
							// PickPhotoDetialActivity with max 1.
							if (p == 0) {// 修改头像
								Intent intent = new Intent(context,
										CropHeadActivity.class);
								Bundle b = new Bundle();
								b.putString("lastPageTitle", "设置");
								intent.putExtras(b);
								startActivity(intent);
							} else if (p == 1) {
								Intent intent = new Intent(context,
										PickPhotoDetialActivity.class);
								intent.putExtra("max", 1);
								Bundle b = new Bundle();
								b.putString("lastPageTitle", "设置");
								b.putString("hehe", "en");
								intent.putExtras(b);
								startActivity(intent);
							}
						}
					});
		}
			break;
		case R.id.setting_name_ll:// 姓名
			break;
		case R.id.setting_account_ll:// 帐号
			break;
		case R.id.setting_pwd_ll:// 密码
		{
			Intent intent = new Intent(context, EditPwdActivity.class);
			Bundle b = new Bundle();
			b.putString("lastPageTitle", "设置");
			intent.putExtras(b);
			startActivity(intent);
		}
			break;
		case R.id.setting_wipe_ll:// 清空聊天记录
		{
			Intent i = new Intent(context, WipeChatRecord.class);
			Bundle b=new Bundle();
			b.putString("lastPageTitle", "设置");
			i.putExtras(b);
			startActivity(i);
		}
			break;
		case R.id.setting_autoLogin_ll:// 自动登录
			// Toggling the box fires its change listener, so a tap on the row and a tap on the box
			// take the same path.
			agCb.setChecked(!agCb.isChecked());
			break;
		case R.id.setting_cartpush_ll: //推送
			cartCb.setChecked(!cartCb.isChecked());
			break;
		case R.id.setting_aboutus_ll:// 关于我们
		{
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("type", "about");
			intent.putExtra("lastPageTitle", "设置");
			Bundle b = new Bundle();
			b.putString("title", "关于我们");
			intent.putExtras(b);
			intent.putExtra("url", "http://app.example/About.htm");
			startActivity(intent);
		}
			break;
		case R.id.setting_help_ll:// 帮助
		{
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("type", "help");
			intent.putExtra("lastPageTitle", "设置");
			Bundle b = new Bundle();
			b.putString("title", "帮助");
			intent.putExtras(b);
			intent.putExtra("url", "http://app.example/help.htm");
			startActivity(intent);
		}
			break;
		case R.id.setting_yijian_ll:// 意见反馈
		{
			Intent intent = new Intent(context, FeedBackActivity.class);
			intent.putExtra("lastPageTitle", "设置");
			startActivity(intent);
		}
			break;
		case R.id.setting_check_newVersion:// 检查新版本
			checkNewVersion();
			break;
		case R.id.setting_exit:// 注销
			// Logout: this handler is created on the main thread, and the worker posts to it after
			// clearing DatabaseHelper and going offline. The message is sent on both success and
			// failure, so MainActivity.isRunning is cleared either way.
			handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					MainActivity activity = (MainActivity) context;
					MainActivity.isRunning = false;
				};
			};
			new Thread() {
				public void run() {
					try {
						DatabaseHelper.setNull();
						internetService.offLine();
						handler.obtainMessage(1).sendToTarget();
					} catch (Exception e) {
						handler.obtainMessage(1).sendToTarget();
						
						if (e != null)
							e.printStackTrace();
					}
				};
			}.start();
			// These steps run at once on the main thread without waiting for the worker thread to
			// finish.
			BaseActivity.user = null;
			// signed out: the next start must not sign in again by itself
			spService.setAutoLoginStatus(false);
			((MainActivity) context).finish();

			break;
		default:
			break;
		}
	}

	public void checkNewVersion() {
		// The spinner is hidden again by cHandler whatever the result.
		checking.setVisibility(View.VISIBLE);
		ThreadManager.getSinglePool("checknewversion").execute(new Runnable() {

			@Override
			public void run() {
				try {
					String url = internetService.checkNewVersion();
					cHandler.obtainMessage(CHECKNEWVERSIONCOMPLETE, url)
							.sendToTarget();
				} catch (Exception e) {
				
					if (e != null)
						e.printStackTrace();
					cHandler.obtainMessage(CHECKNEWVERSIONFAIL).sendToTarget();
				}
			}
		});
	}

	/**
	 * A server result of 1 posts code 11, which cHandler has no case for, so success shows
	 * nothing. Any other result or an exception posts 12, which shows the failure toast.
	 */
	public void settingCardPush(final int status){
		BaseActivity.doSomethingInWorkThread1(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (internetService.settingCardPush(status)== 1) {

						cHandler.obtainMessage(11).sendToTarget();
					} else {

						cHandler.obtainMessage(12).sendToTarget();
					}
				} catch (Exception e) {
					cHandler.obtainMessage(12).sendToTarget();
					e.printStackTrace();
				}
			}
		});
	}

	public void showDialog(String str) {
		// The content view is set after show(), because AlertDialog installs its own layout when
		// first shown and would replace an earlier one.
		dialog.show();
		dialog.getWindow().setContentView(dialogLayout);
		dialog.setCanceledOnTouchOutside(false);
		TextView message = (TextView) dialogLayout
				.findViewById(R.id.message_progress);
		message.setText(str);
	}
}
