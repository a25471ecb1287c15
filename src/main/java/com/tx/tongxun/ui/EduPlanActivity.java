/*
 * Shows one class's teaching plan for one week in a WebView and lets teachers open an upload
 * screen to add or modify it. Network calls to InternetService run inside runnables passed to the
 * base class thread helpers. Each result is posted as a numbered message to the handler, which
 * updates the views and starts the next fetch. Startup fetches the class list, then the dated week
 * ranges, then either picks today's week or falls back to a plain week number list, and finally
 * loads the plan's status and page. The fields thisWeek, classUid and eduUid hold the current
 * selection shared by the handler, the popup adapters and the click handler, and one PopupWindow
 * serves both the class picker and the week picker.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassesBean;
import com.tx.tongxun.entity.WeekNumberEntity;
import com.tx.tongxun.service.InternetService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 教学计划页面
 */
public class EduPlanActivity extends BaseActivity {

	/** 声明webView */
	private WebView webView;

	/**
	 * Measured widths of the class and week text views, recorded once by getWIDTH's pre-draw
	 * listeners and used as popup widths; both stay 0 until the first draw pass.
	 */
	private int classTvWidth;
	private int weekTvWidth;
	/**
	 * Guard flags so each pre-draw listener records its width only on its first pass.
	 */
	private boolean hasClassTvMeasured;
	private boolean hasWeekTvMeasured;
	
	/**
	 * Plain week numbers from getWeekList, used for the week popup and passed to the upload
	 * screen; the fetch replaces the whole list rather than adding to it.
	 */
	private List<Integer> weekListNumber = new ArrayList<Integer>();

	/** 声明标题 */
	private TextView title;

	/** 声明返回键 */
	private LinearLayout backBtn;

	/** 声明上一个title显示 */
	private TextView backTv;

	/** 声明add */
	private TextView add;

	/** 声明Modify */
	private TextView modify;
	
	/**
	 * Message view that handler case 99 shows in place of the WebView.
	 */
	private TextView msgShow;

	/** 声明loading */
	private ProgressBar loading;

	/** 声明需要调用网络的类 */
	private InternetService internetService;

	/** 声明当前上下文 */
	private Context context;


	/**
	 * Only setDate uses spinner_week, and it treats week n as spinner position n-1.
	 */
	private Spinner spinner_week;
	private Spinner spinner_class;

	/**
	 * Current week, 1 by default; getEduPlanDetail reads it when its task runs, so the value at
	 * run time picks the page, not the value at call time.
	 */
	private int thisWeek = 1;

	/** 班级列表 */
	private List<ClassesBean> cList = new ArrayList<ClassesBean>();

	/**
	 * Uid of the selected class, sent with status and detail requests; it stays null until message
	 * 1 or 2 sets it from the first class.
	 */
	private String classUid = null;

	/** 教学计划uid */
	private String eduUid = null;

	/**
	 * Dated week ranges; setDate parses each entry's start and end strings as yyyy-MM-dd.
	 */
	private List<WeekNumberEntity> weekList = new ArrayList<WeekNumberEntity>();

	private String startTiem;

	private String endTime;

	private String[] count = new String[7];

	private SimpleDateFormat dateFormat;

	private Calendar ca;

	private TextView showClass;

	private TextView weekNumber;

	private TextView line;

	/**
	 * One popup shared by the class and week pickers; isShow tracks whether it is on screen, and a
	 * click on either picker while it is showing only dismisses it.
	 */
	private PopupWindow pop;

	private boolean isShow;

	private ClassAdapter classAdapter;
	
	private WeekListAdapter weekAdapter;

	private WeekNumberAdapter numberAdapter;

	/**
	 * Position of the last class chosen in the class popup; it stays 0 until a choice is made,
	 * which matches the first class chosen at startup.
	 */
	private int classSelection;

	private int weekSelection;

	private View view;

	/**
	 * Display height in pixels, set in initView; every popup uses a third of it as its height.
	 */
	public int screenHeight;

	private TextView dialogTitle;

	private TextView dialogMessage;

	private AlertDialog d;

	private Button confirmButton;

	private ListView listView;

	/** 处理后台线程发来的消息 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message codes: 0 hides loading, 1 means week numbers are ready, 2 class list ready,
			// 3 load a URL, 4 and 5 carry the status result, 6 week ranges ready, 7 week ranges
			// missing, 99 show a message instead of the page.
			switch (msg.what) {
			case 0:
				loading.setVisibility(View.GONE);
				break;

			// Fallback path after message 7: default to the first class and the first listed week,
			// then fetch status and detail for that pair.
			case 1:
				// Cases 1 and 2 read index 0 only when the list holds at least one entry.
				if (!cList.isEmpty()) {
					showClass.setText(cList.get(0).getClass_name());
					classUid = cList.get(0).getClass_uid();
				}
				if (!weekListNumber.isEmpty()) {
					thisWeek = weekListNumber.get(0);
				}
				weekNumber.setText("第"+thisWeek+"周");
				getEduPlanStatus(thisWeek);
				getEduPlanDetail();
				break;

			// The class list has arrived. The week range fetch starts first, but its reply is
			// handled only after this case returns, so classUid is already set when message 6 or 1
			// uses it.
			case 2:
				getWeekNumberList();
				if (!cList.isEmpty()) {
					showClass.setText(cList.get(0).getClass_name());
					classUid = cList.get(0).getClass_uid();
				}
				break;

			// obj is the page URL posted by getEduPlanDetail.
			case 3:
				String url = (String) msg.obj;
				webView.loadUrl(url);
				break;

			// obj is the uid string from the status request. An empty string offers adding; any
			// other value marks an existing plan and is kept in eduUid for the modify screen.
			case 4:
				modify.setEnabled(true);
				modify.setTextColor(getResources().getColor(R.color.white));
				eduUid = (String) msg.obj;
				if (eduUid.equals("") || eduUid == null) {
					modify.setText("添加");
				} else {
					modify.setText("修改");
				}
				break;
				
			// A null status result greys out and disables the button.
			case 5 :
				modify.setEnabled(false);
				modify.setTextColor(getResources().getColor(R.color.ffcc));
				break;
				
			// Dated ranges exist: setDate picks the week and loads the detail, then the status is
			// fetched for that week.
			case 6 :
				setDate();
				getEduPlanStatus(thisWeek);
				loading.setVisibility(View.GONE);
				break;
				
			// The ranges were empty or the fetch failed, so fall back to the plain week number
			// list.
			case 7 :
				getWeekNumber();
				break;
				
			case 99 :
				webView.setVisibility(View.GONE);
				msgShow.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

			// This runs after every message, so for students the modify button is hidden and the
			// class picker is disabled whatever the cases above did.
			if (dbService.getUserInfo().getRoleName().equals("student")) {
				modify.setVisibility(View.GONE);
				showClass.setEnabled(false);
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edu_plan);
		MyApplication.getInstance().addActivity(this);

		context = this;

		// initView must run before setListener, which uses the views it finds; getClassList then
		// starts the chain of fetches that ends in loading the page.
		initView();
		setListener();
		getClassList();

	}


	/**   
	 * 
	 * @Description: 初始化页面参数
	 */
	private void initView() {

		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		
		// 初始化调用方法类
		internetService = new InternetService(this);

		// 初始化webView
		webView = (WebView) findViewById(R.id.web_view);
		// 初始化title
		title = (TextView) findViewById(R.id.title_name);

		// 初始化返回键
		backBtn = (LinearLayout) findViewById(R.id.title_back_btn);
		// 返回上一个页面的标题
		backTv = (TextView) findViewById(R.id.back_tv);
		
		msgShow = (TextView) findViewById(R.id.msgShow);
		
		backTv.setText(getLastPageTitle(this));

		// 设置title显示
		title.setText("教学计划");

		// 初始化loading并设置不显示
		loading = (ProgressBar) findViewById(R.id.loading_title);
		loading.setVisibility(View.GONE);

		line = (TextView) findViewById(R.id.title_line);

		/** 初始化修改按钮 */
		modify = (TextView) findViewById(R.id.title_modify);
		
		/** 初始化添加按钮 */
		add = (TextView) findViewById(R.id.title_complete_btn);
		add.setText("添加");

		// Modify stays disabled and greyed out until a status result (message 4) enables it.
		modify.setVisibility(View.VISIBLE);
		
		//设置按钮不可点击
		modify.setEnabled(false);
		
		//设置字体颜色
		modify.setTextColor(getResources().getColor(R.color.ffcc));

		// 设置webView属性
		webView.getSettings().setBuiltInZoomControls(true);
		// A wide viewport with overview mode fits the page width to the screen, and zooming is
		// allowed with the built-in controls.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		
		// 设置webView点击获取webview中的URI
		webView.getSettings().setJavaScriptEnabled(true);
		// The webtest bridge is registered only from API 17 on, where only methods marked
		// @JavascriptInterface can be called from script; on older versions image clicks in the
		// page reach nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void jsInvokeJava(String img) {
					EduPlanActivity.this.jsInvokeJava(img);
				}
			}, "webtest");
		}
		// 设置WebViewClient，使网页在当前webView中打开
		webView.setWebViewClient(new MyWebViewClient(this));
		
		// 初始化spinner周次选择器
		spinner_week = (Spinner) findViewById(R.id.spinner);
		// 初始化spinner班级选择器
		spinner_class = (Spinner) findViewById(R.id.classes);

		
		// getWIDTH also looks up showClass and weekNumber, so it must run before the click
		// listeners below are set on them.
		getWIDTH();
		
		showClass.setOnClickListener(this);
		weekNumber.setOnClickListener(this);
	}

	
	/**
	 * Returns the package versionName, not the versionCode, or an empty string if the package
	 * lookup fails; getEduPlanDetail sends it with the page request.
	 */
	public String getAPPVersionCodeFromAPP(Context ctx) {
		String currentVersionCode = "";
		PackageManager manager = ctx.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			String appVersionName = info.versionName; // 版本名

			currentVersionCode = appVersionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersionCode;
	}
	

	/**
	 * Finds the class and week text views and records each one's measured width on its first
	 * pre-draw. The listeners stay attached, but later passes change nothing, and returning true
	 * lets each draw go ahead.
	 */
	public void getWIDTH() {

		showClass = (TextView) findViewById(R.id.show_class);
		weekNumber = (TextView) findViewById(R.id.week_number);

		ViewTreeObserver vto = showClass.getViewTreeObserver();
		ViewTreeObserver vto1 = weekNumber.getViewTreeObserver();

		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasClassTvMeasured) {
					classTvWidth = showClass.getMeasuredWidth();
					hasClassTvMeasured = true;
				}
				return true;
			}
		});
		
		vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if(!hasWeekTvMeasured) {
                	weekTvWidth = weekNumber.getMeasuredWidth();
                    hasWeekTvMeasured = true;
                }
                return true;
            }
        });
	}

	/**   
	 * 
	 * @Description: 设置监听
	 */
	private void setListener() {
		add.setOnClickListener(this);
		modify.setOnClickListener(this);
		backBtn.setOnClickListener(this);

	}

	/**
	 * Target of the webtest bridge: it receives the src of a clicked image and only logs it.
	 */
	@SuppressWarnings("unused")
	public void jsInvokeJava(String img) {

		Log.i("EduPlan", "被点击的图片地址为：" + img);
		System.out.println(img);
	}

	/**
	 * Fetches dated week ranges. A non-empty list posts message 6; an empty list or an exception
	 * posts 7 so the plain week list is tried instead. The loading bar shown here is hidden later
	 * by message 6, message 0 or a finished page load.
	 */
	private void getWeekNumberList(){
		loading.setVisibility(View.VISIBLE);
		doSomethingInWorkThread1(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					weekList = internetService.getWeekNumber();
					
					if(weekList.size() > 0){
						handler.obtainMessage(6).sendToTarget();
					}else{
						handler.obtainMessage(7).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(7).sendToTarget();
				}
				
			}
		});
	}

	/**   
	 * 
	 * @Description: 通过日期判断当前周
	 */
	private void setDate() {

		// Set once any range contains today; without a match, the first plain week number or the
		// current thisWeek is used.
		Boolean flag = false;

		dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		ca = Calendar.getInstance();
		ca.setTime(new Date());
		String day = dateFormat.format(ca.getTime());
		
		for (int i = 0; i < weekList.size(); i++) {
			String[] str1 = weekList.get(i).getWeekStartTime().split("-");
			String[] str2 = weekList.get(i).getWeekEndTime().split("-");
			String[] str3 = day.split("-");
			
			// 开始时间
			int start = Integer.parseInt(str1[0]) * 10000 + Integer.parseInt(str1[1]) * 100 + Integer.parseInt(str1[2]);
			// 结束时间
			int end = Integer.parseInt(str2[0]) * 10000 + Integer.parseInt(str2[1]) * 100 + Integer.parseInt(str2[2]);
			
			// Each date becomes year*10000 + month*100 + day. Month and day together never exceed
			// 1231, below 10000, so integer order matches calendar order; for example month 3 day
			// 7 adds 307 to year*10000.
			int now = Integer.parseInt(str3[0]) * 10000 + Integer.parseInt(str3[1]) * 100 + Integer.parseInt(str3[2]);
			
			// Every matching range sets thisWeek and starts a detail fetch; the loop does not stop
			// at a match, so the last match wins.
			if(start <= now && now <= end){
				thisWeek = Integer.parseInt(weekList.get(i).getWeekNumber());
				
				// Spinner positions start at zero, so week n goes to position n-1, and week 0 is
				// clamped to position 0.
				if(thisWeek != 0){
					spinner_week.setSelection(thisWeek - 1);
				}else{
					spinner_week.setSelection(thisWeek);
				}
				
				getEduPlanDetail();
				flag = true;
			}
		}
		
		// No range contains today: use the first plain week number when that list is non-empty,
		// otherwise keep the current thisWeek.
		if(!flag){
			if(weekListNumber.size() != 0){
				thisWeek = weekListNumber.get(0);
			}
			
			if (thisWeek != 0) {
				spinner_week.setSelection(thisWeek - 1);
			} else {
				spinner_week.setSelection(thisWeek);
			}
			getEduPlanDetail();
		}
		
		weekNumber.setText("第"+thisWeek+"周");
		
	}

	/**   
	 * 
	 * @Description: 获取周数信息
	 */
	private void getWeekNumber() {

		// A non-null list posts message 1, and an exception posts 0 to hide the loading bar; a
		// null list posts nothing.
		doSomethingInWorkThread1(new Runnable() {

			@Override
			public void run() {
				try {

					weekListNumber = internetService.getWeekList();
					if (weekListNumber != null) {
						handler.obtainMessage(1).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(0).sendToTarget();
				}
			}
		});
	}

	/**   
	 * 
	 * @Description: 获取班级列表
	 */
	private List<ClassesBean> getClassList() {

		// Returns cList as it stands when called, before the task has run; the fetched list
		// reaches the screen through message 2. A null result posts nothing, and exceptions are
		// only logged.
		try {
			doSomethingInWorkThread("getClass", new Runnable() {

				@Override
				public void run() {
					try {
						cList = internetService.getClassList();
						if (cList != null) {
							handler.obtainMessage(2).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cList;
	}

	/**   
	 * 
	 * @Description: 查询教学计划状态
	 */
	private void getEduPlanStatus(final int weekNumber) {
		// The weekNumber parameter hides the field of the same name and is sent as text together
		// with classUid as read when the task runs. An exception is only logged, so the loading
		// bar waits for another message or a page load to hide it.
		loading.setVisibility(View.VISIBLE);
		doSomethingInWorkThread1(new Runnable() {

			@Override
			public void run() {
				try {

					String request = internetService.getEduPlanStatus(
							weekNumber + "", classUid);

					if (request != null) {
						handler.obtainMessage(4, request).sendToTarget();
					} else {
						handler.obtainMessage(5).sendToTarget();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**   
	 * 
	 * @Description: 查看教学计划详情
	 */
	private void getEduPlanDetail() {
		// thisWeek and classUid are read when the task runs, and the version name goes with the
		// request. An empty URL posts nothing, and an exception posts 0 to hide loading.
		doSomethingInWorkThread1(new Runnable() {

			@Override
			public void run() {
				try {

					String url = internetService.getTeachPlanUrl(classUid,
							thisWeek + "", getAPPVersionCodeFromAPP(context));

					if(!url.equals("")){
						handler.obtainMessage(3, url).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(0).sendToTarget();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		Bundle bundle;
		// super.onClick runs first for every click; ids not matched below fall to default and do
		// nothing more here.
		switch (v.getId()) {
		// Opens the upload screen in modify mode with the class list, week numbers, current week,
		// chosen class position (sent as the classUid extra) and plan uid. Request code 1000 lets
		// onActivityResult refresh the page after a save. The casts need weekListNumber to be an
		// ArrayList and cList to be Serializable.
		case R.id.title_modify:

			 intent = new Intent();
			 bundle = new Bundle();
			intent.setAction("nobel.activity.upLoadPicActivity");
			intent.putExtra("type", "modify");
			intent.putExtra("lastPageTitle", "教学计划");
			bundle.putSerializable("cls", (Serializable) cList);
			intent.putIntegerArrayListExtra("list", (ArrayList<Integer>) weekListNumber);
			intent.putExtra("thisWeek", thisWeek + "");
			intent.putExtras(bundle);
			intent.putExtra("classUid", classSelection + "");
			intent.putExtra("uid", eduUid);
			startActivityForResult(intent, 1000);
			break;

		// Add mode sends the same extras without a plan uid and starts without a result, so the
		// page is not refreshed on return.
		case R.id.title_complete_btn:
			
			intent = new Intent();
			bundle = new Bundle();
			intent.setAction("nobel.activity.upLoadPicActivity");
			intent.putExtra("type", "add");
			bundle.putSerializable("cls", (Serializable) cList);
			intent.putExtras(bundle);
			intent.putIntegerArrayListExtra("list", (ArrayList<Integer>) weekListNumber);
			intent.putExtra("thisWeek", thisWeek + "");
			intent.putExtra("classUid", classSelection + "");
			intent.putExtra("lastPageTitle", "教学计划");
			startActivity(intent);
			break;
			
		case R.id.week_number:
			
			// With no plain week numbers the popup lists the dated ranges instead; a null range
			// list shows a short message and opens nothing.
			if(weekListNumber == null || weekListNumber.size() == 0){
				if(weekList == null){
					showMsgShort("暂无周信息");
					return;
				}
				// First open: the adapter fields are null here, so a popup with the week view's
				// width minus x20 and a third of the screen height drops below the view, shifted
				// right by x10.
				if (pop == null) {
					if (weekAdapter == null) {
						listView = new ListView(context);
						pop = new PopupWindow(listView, weekTvWidth
								- getResources().getDimensionPixelSize(R.dimen.x20),
								screenHeight / 3);
						listView.setAdapter(new WeekListAdapter());
						pop.showAsDropDown(weekNumber,
								getResources().getDimensionPixelSize(R.dimen.x10), 0);
						isShow = true;
					}
				} else {
					// A showing popup, whichever picker opened it, is only dismissed; otherwise a
					// new popup and list replace the old ones.
					if (isShow) {
						pop.dismiss();
						isShow = false;
					} else if (!isShow) {
						listView = new ListView(context);
						pop = new PopupWindow(listView, weekTvWidth
								- getResources().getDimensionPixelSize(R.dimen.x20),
								screenHeight / 3);
						listView.setAdapter(new WeekListAdapter());
						pop.showAsDropDown(weekNumber,
								getResources().getDimensionPixelSize(R.dimen.x10), 0);
						isShow = true;
					}
				}
				return;
			}
			
			// Same toggle as the branch above, but listing plain week numbers.
			if (pop == null) {
				if (numberAdapter == null) {
					listView = new ListView(context);
					pop = new PopupWindow(listView, weekTvWidth
							- getResources().getDimensionPixelSize(R.dimen.x20),
							screenHeight / 3);
					listView.setAdapter(new WeekNumberAdapter());
					pop.showAsDropDown(weekNumber,
							getResources().getDimensionPixelSize(R.dimen.x10), 0);
					isShow = true;
				}
			} else {
				if (isShow) {
					pop.dismiss();
					isShow = false;
				} else if (!isShow) {
					listView = new ListView(context);
					pop = new PopupWindow(listView, weekTvWidth
							- getResources().getDimensionPixelSize(R.dimen.x20),
							screenHeight / 3);
					listView.setAdapter(new WeekNumberAdapter());
					pop.showAsDropDown(weekNumber,
							getResources().getDimensionPixelSize(R.dimen.x10), 0);
					isShow = true;
				}
			}

			break;
			
		case R.id.show_class:

			// The class picker uses the same shared popup and toggle, sized from the class view's
			// width.
			if (cList == null) {

				showMsgShort("暂无班级");
			} else {
				if (pop == null) {
					if (classAdapter == null) {
						listView = new ListView(context);
						pop = new PopupWindow(listView, classTvWidth
								- getResources().getDimensionPixelSize(R.dimen.x20),
								screenHeight / 3);
						listView.setAdapter(new ClassAdapter());
						pop.showAsDropDown(showClass,
								getResources().getDimensionPixelSize(R.dimen.x10), 0);
						isShow = true;
					}
				} else {
					if (isShow) {
						pop.dismiss();
						isShow = false;
					} else if (!isShow) {
						listView = new ListView(context);
						pop = new PopupWindow(listView, classTvWidth
								- getResources().getDimensionPixelSize(R.dimen.x20),
								screenHeight / 3);
						listView.setAdapter(new ClassAdapter());
						pop.showAsDropDown(showClass,
								getResources().getDimensionPixelSize(R.dimen.x10), 0);
						isShow = true;
					}
				}
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the modify screen uses code 1000. A missing intent or result extra throws and is
		// caught, which leaves the page as it was; on success the detail and status are reloaded
		// and the add label changes to modify.
		if(requestCode == 1000){
			try {
				if(data.getStringExtra("result").equals("success")){
					getEduPlanDetail();
					getEduPlanStatus(thisWeek);
					if(modify.getText().toString().equals("添加")){
						modify.setText("修改");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists cList by name in the popup; tapping a row closes the popup, makes that class current,
	 * stores its position, reloads the detail and status for the current week and updates the
	 * class label.
	 */
	class ClassAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public ClassAdapter() {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return cList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows reuse convertView through the Holder tag. The row and its text view get the
		 * position as their id, and the click listener is set again on each call so it captures
		 * this row's position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Holder holder = null;

			String name = cList.get(position).getClass_name();

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.popup, null);

				holder = new Holder();
				holder.view = (TextView) convertView.findViewById(R.id.mQQ);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (holder != null) {
				convertView.setId(position);

				holder.setId(position);

				holder.view.setText(name);
				holder.view.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						pop.dismiss();
						isShow = false;
						classUid = cList.get(position).getClass_uid();
						classSelection = position;
						getEduPlanDetail();
						getEduPlanStatus(thisWeek);
						showClass.setText(cList.get(position).getClass_name());
					}
				});
			}

			return convertView;
		}

		/**
		 * setId logs any exception from setting the id instead of passing it on.
		 */
		class Holder {
			TextView view;
			ImageButton button;

			void setId(int position) {
				try {
					view.setId(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Lists the dated ranges by week number; a tap parses the entry's number string into thisWeek,
	 * reloads the detail and status and updates the week label.
	 */
	class WeekListAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public WeekListAdapter() {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return weekList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Holder holder = null;

			String name = weekList.get(position).getWeekNumber();

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.popup, null);

				holder = new Holder();
				holder.view = (TextView) convertView.findViewById(R.id.mQQ);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (holder != null) {
				convertView.setId(position);

				holder.setId(position);

				holder.view.setText("第"+name+"周");
				holder.view.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						pop.dismiss();
						isShow = false;
						thisWeek = Integer.parseInt(weekList.get(position).getWeekNumber());
						getEduPlanDetail();
						getEduPlanStatus(thisWeek);
						weekNumber.setText("第"+thisWeek+"周");
					}
				});
			}

			return convertView;
		}

		class Holder {
			TextView view;
			ImageButton button;

			void setId(int position) {
				try {
					view.setId(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Works like WeekListAdapter but over plain week numbers, so a tap needs no parsing.
	 */
	class WeekNumberAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public WeekNumberAdapter() {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return weekListNumber.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Holder holder = null;

			int name = weekListNumber.get(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.popup, null);

				holder = new Holder();
				holder.view = (TextView) convertView.findViewById(R.id.mQQ);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (holder != null) {
				convertView.setId(position);

				holder.setId(position);

				holder.view.setText("第"+name+"周");
				holder.view.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						pop.dismiss();
						isShow = false;
						thisWeek = weekListNumber.get(position);
						getEduPlanDetail();
						getEduPlanStatus(thisWeek);
						weekNumber.setText("第"+thisWeek+"周");
					}
				});
			}

			return convertView;
		}

		class Holder {
			TextView view;
			ImageButton button;

			void setId(int position) {
				try {
					view.setId(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Logs page start, wires image clicks to the webtest bridge once a page finishes, and hides
	 * the loading bar.
	 */
	public class MyWebViewClient extends WebViewClient {

		@SuppressWarnings("unused")
		private Context con;

		public MyWebViewClient(Context con) {
			this.con = con;
		}

		/**   
		 * 
		 * @Description: 页面开始加载
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			Log.i("EduPlan", "webclient :  onPageStarted");
		}
		
		/**   
		 * 
		 * @Description: 页面加载完毕
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			Log.i("EduPlan", "webclient : onPageFinished");
			// 为页面中的图片添加点击事件，点击时回调jsInvokeJava
			view.loadUrl("javascript:(function(){"+
					"  var objs = document.getElementsByTagName(\"img\"); "+
					"  for(var i=0;i<objs.length;i++){"+
					"     objs[i].onclick=function(){"+
					"          window.webtest.jsInvokeJava(this.src);"+
					"       }"+
					"  }"+
					"})()");

			// This also ends the loading bar left showing by getEduPlanStatus or getWeekNumberList
			// once a page finishes loading.
			loading.setVisibility(View.GONE);
		}

	}

}
