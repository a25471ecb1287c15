/*
 * Runs the teacher's health screen, which shows a class's morning-check summary for a chosen date.
 * A header with three status counters is added to the exception ListView. initData fetches both
 * the counts and the exception list for today, and picking a date in the CaldroidFragment dialog
 * fetches both again. Two worker tasks fill clist and classExceList and post messages 1 and 2 to
 * handler; a failed count fetch posts 0. handler updates the counters or the adapter and hides the
 * spinner after every message. A title-bar arrow opens a PopupWindow menu whose rows open other
 * screens through one shared Intent.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.content.pm.ActivityInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.ExcepitonAdapterTeacher;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.MorningCheckCountEntity;
import com.tx.tongxun.entity.MorningCheckInfoTeacherEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.view.CaldroidFragment;
import com.tx.tongxun.view.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Extends FragmentActivity, so it calls BaseActivity's static helpers by class name and uses
 * getSupportFragmentManager to show the date dialog.
 */
public class HealthTeacherManageActivity extends FragmentActivity implements
		View.OnClickListener {	

	private TextView title;
	// 放回按钮
	private LinearLayout back;
	//"返回"文字
	private TextView backTv;
	//下拉箭头
	private ImageView op;
	/**
	 * Shows the selected date as yyyy-MM-dd; clicking it opens the date dialog.
	 */
	private TextView time_tv;
	/**
	 * Made visible by getCompanyDayMorningCheck and hidden by handler after any message.
	 */
	private ProgressBar loading;
	private ImageView right;
	//加载系统时间
	private Calendar ca;
	//系统时间的规范格式
	private SimpleDateFormat dateFormat;
	//点击三格折叠菜单出现的界面
	private LinearLayout menueView;
	//未使用的弹出菜单
	PopupWindow mPopupWindow;
	/**
	 * Pixel width of the default display; the popup menu is sized to one third of it.
	 */
	public int screenWidth;
	//界面中的日期选择对话框
	private CaldroidFragment dialogCaldroidFragment;
	// 返回班级内各种状态的孩子人数
	private List<MorningCheckCountEntity> clist;
	//晨检表头
	private View head;
	//表头中的晨检标题图片
	private ImageView health_morning_title;
	//表头中的状态文字
	private TextView head_status;
//各个类型孩子人数的显示控件
	private TextView unusual_type1, unusual_type2, unusual_type3;
	//各个种类状态控件
	private LinearLayout type1, type2, type3;
	//开启动作代理类
	private Intent intent;
	// 返回老师端晨检异常信息列表（需要）
	private List<MorningCheckInfoTeacherEntity> classExceList = null;
	//晨检异常信息列表
	private ListView exceList;
	//与服务器交互的業務類
	private InternetService internetService;
	/**
	 * Rows of the popup menu; each one opens another screen and closes the popup.
	 */
	private LinearLayout history, recordHeight, classInfo;
	boolean flag;
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Codes: 0 is a failed count fetch, 1 means clist is ready, 2 means classExceList is
			// ready.
			switch (msg.what) {
			case 0:
				Toast.makeText(HealthTeacherManageActivity.this, "无法连接服务器",
						1000).show();
				break;
			// 更新班级老师晨检状态数据
			case 1:
				// All three counters are reset to "0人" and dimmed first, so a status missing from
				// clist shows zero. An empty list therefore shows zero for all three.
				if (clist != null) {
					// 初始化几种类型状态的控件
					unusual_type1.setText("0人");
					unusual_type2.setText("0人");
					unusual_type3.setText("0人");

					type1.setBackgroundResource(R.drawable.health_textview_bg_dim_style);
					type2.setBackgroundResource(R.drawable.health_textview_bg_dim_style);
					type3.setBackgroundResource(R.drawable.health_textview_bg_dim_style);
					
					// Status codes map to the counters as follows: "1" goes to type2, "3" to type1
					// and "2" to type3. Other codes are ignored. A row turns bright only when its
					// total parses above 0. For example, status "3" with total "2" shows "2人" on
					// unusual_type1 and brightens type1.
					for (int i = 0; i < clist.size(); i++) {
						if (clist.get(i).getMorningcheck_Health_Status()
								.equals("1")) {
							unusual_type2.setText(clist.get(i).getTotality()
									+ "人");
							if(Integer.parseInt(clist.get(i).getTotality())>0)
							type2.setBackgroundResource(R.drawable.health_textview_bg_bright_style);
						} else if (clist.get(i).getMorningcheck_Health_Status()
								.equals("3")) {
							unusual_type1.setText(clist.get(i).getTotality()
									+ "人");
							if(Integer.parseInt(clist.get(i).getTotality())>0)
							type1.setBackgroundResource(R.drawable.health_textview_bg_bright_style);						}
						else if (clist.get(i).getMorningcheck_Health_Status()
								.equals("2")) {
							unusual_type3.setText(clist.get(i).getTotality()
									+ "人");
							if(Integer.parseInt(clist.get(i).getTotality())>0)
							type3.setBackgroundResource(R.drawable.health_textview_bg_bright_style);
						}
						// Applied again after the background change, because a background drawable
						// can bring its own padding.
						type1.setPadding(5, 10, 5, 10);
						type2.setPadding(5, 10, 5, 10);
						type3.setPadding(5, 10, 5, 10);
					}
				}
				break;
				//获取异常信息的处理
				case 2:
					//新建一个适配器
				exceList.setAdapter(new ExcepitonAdapterTeacher(classExceList,HealthTeacherManageActivity.this));
				// The adapter is set even for an empty list, so the old rows are cleared and only
				// the header stays; the toast then says there are no exceptions.
				if(classExceList.size()==0){
					Toast.makeText(getBaseContext(), "暂无异常信息", Toast.LENGTH_SHORT).show();
				
				}
				break;
			}
			// Runs after every case, including 0 and 1, so whichever fetch answers first hides the
			// spinner.
			loading.setVisibility(View.GONE);
		};
	};
	private LinearLayout topTime;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView; Android does not accept window features after the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_health_company_manage);
		MyApplication.getInstance().addActivity(this);
		// findview must run first: setListener needs the popup rows, and setupListener needs
		// dialogCaldroidFragment. initData runs last because its fetches end in handler, which
		// writes to those views.
		findview();
		setListener();
		setupListener();
		initData();
	}
	@SuppressLint("NewApi")
	private void findview() {
		internetService = new InternetService(this);   
		// Inflated without a parent because it is attached later as the list header.
		head = LayoutInflater.from(this)
				.inflate(R.layout.health_company_head,
				null);
		health_morning_title = (ImageView) head.findViewById(R.id.health_morning_title);
		head_status = (TextView) head.findViewById(R.id.head_status);
		head_status.setText("状态");
		//设置晨检标题的背景
		health_morning_title.setBackground(getResources()
				.getDrawable(R.drawable.health_morning_list));
		loading = (ProgressBar) findViewById(R.id.loading_title);
		time_tv = (TextView) findViewById(R.id.time);
		right = (ImageView) findViewById(R.id.right);
		
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		exceList = (ListView) findViewById(R.id.list_exception);
		title = (TextView) findViewById(R.id.title_name);
		title.setText("姓名");
		// 设置上个界面标题
		backTv = (TextView) findViewById(R.id.back_tv);
		//自定义返回上一界面的显示标题
		backTv.setText(BaseActivity.getLastPageTitle(HealthTeacherManageActivity.this));
		title.setText("健康管理");
		intent = new Intent();
		//老师端隐藏提醒项
		(head.findViewById(R.id.remind)).setVisibility(View.GONE);
		unusual_type1 = (TextView) head.findViewById(R.id.unusual_type1);
		unusual_type2 = (TextView) head.findViewById(R.id.unusual_type2);
		unusual_type3 = (TextView) head.findViewById(R.id.unusual_type3);
		type1 = (LinearLayout) head.findViewById(R.id.linearLayoutType1);
		type2 = (LinearLayout) head.findViewById(R.id.linearLayoutType2);
		type3 = (LinearLayout) head.findViewById(R.id.linearLayoutType3);

		op = (ImageView) findViewById(R.id.title_pics);
		topTime = (LinearLayout) findViewById(R.id.top_time);
		// 日期选择对话框
		dialogCaldroidFragment = new CaldroidFragment();
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		//标题界面显示下拉箭头
		op.setVisibility(View.VISIBLE);
		// 将晨检的状态头部添加到异常信息表中
		exceList.addHeaderView(head, null, false);
		// The arrow made visible above opens the popup menu below it.
		op.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showMune();
					}
		});
		// 老师端晨检功能内子项
		menueView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popup_teacher, null);
		// Focusable popup, one third of the screen wide and as tall as its content.
		pop = new PopupWindow(menueView, screenWidth / 3,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// 菜单中的各个项目
		history = (LinearLayout) menueView.findViewById(R.id.history);
		recordHeight = (LinearLayout) menueView.findViewById(R.id.recordHeight);
		classInfo = (LinearLayout) menueView.findViewById(R.id.classInfo);
		// A touch that reaches the menu layout itself closes the popup; returning false leaves the
		// event unconsumed.
		menueView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				return false;
			}
		});
	}

	private void setListener() {
		right.setOnClickListener(this);
		back.setOnClickListener(this);
		time_tv.setOnClickListener(this);
		topTime.setOnClickListener(this);
		history.setOnClickListener(this);
		classInfo.setOnClickListener(this);
		recordHeight.setOnClickListener(this);
	}

	private void initData() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ca = Calendar.getInstance();
		ca.setTime(new Date());
		time_tv.setText(dateFormat.format(ca.getTime()).split(" ")[0]);
		// Both fetches use today's date in the same yyyy-MM-dd form shown in time_tv.
		try {
			// 获取老师端班级内每人晨检状态
			getCheckInfo(dateFormat.format(ca.getTime()).split(" ")[0]);

			// 获取老师端晨检异常信息
			getCompanyDayMorningCheck(dateFormat.format(ca.getTime())
					.split(" ")[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Assigned in findview; the showMune and onClick null checks guard against it being unset.
	 */
	private PopupWindow pop;

	// 老师端点击标题栏图标 弹出下拉菜单
	private void showMune() {
		// Drops down under the arrow, shifted 200 pixels to the right.
		if (pop != null)
			pop.showAsDropDown(op, 200, 0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			// Moves ca back one day and updates only the label; no data is fetched here.
			ca.add(Calendar.DATE, -1);
			time_tv.setText(dateFormat.format(ca.getTime()).split(" ")[0]);
			break;
		case R.id.right:
			showDateDialog();
			break;
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.time:
		// Both the date label and the top date bar open the same picker.
		case R.id.top_time:
			showDateDialog();
			break;
			// 点击查看健康图表
		case R.id.history:
			intent.putExtra("lastPageTitle", "健康管理");
			intent.setClass(this, ChartTeacherActivity.class);
			startActivity(intent);
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			break;
		case R.id.recordHeight:
			// No title extra is set here. Because intent is shared, an extra put by an earlier
			// history or classInfo click is still present.
			intent.setClass(this, HealthTeacherStudentActivity.class);
			startActivity(intent);
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			break;
		case R.id.classInfo:
			intent.putExtra("lastPageTitle", "健康管理");
			intent.setClass(this, HealthClassMessageActivity.class);
			startActivity(intent);
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			break;
		}
	}

	/**
	 * 获取老师端班级内状态情况
	 */
	private void getCheckInfo(final String date) throws Exception {
		// Stores the counts in clist and posts 1 only when they are non-null. An exception posts
		// 0, which shows the "cannot connect" toast.
		BaseActivity.doSomethingInWorkThread("getcheck", new Runnable() {

			public void run() {
				try {
					clist = internetService.getClassMorningCheck1(date);
					if (clist != null)
						handler.obtainMessage(1).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(0).sendToTarget();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取老师端班级内晨检异常信息(需要)
	 */
	private void getCompanyDayMorningCheck(final String date) throws Exception {
		// Shown on the main thread before the worker starts; handler hides it.
		loading.setVisibility(View.VISIBLE);
		BaseActivity.doSomethingInWorkThread("getcom", new Runnable() {

			public void run() {
				try {
						classExceList = internetService
								.getMorningCheckInfoTeacher(date);
						// On a null result or an exception, no message is posted and the list
						// keeps its previous adapter.
						if (classExceList != null)
							handler.obtainMessage(2).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void showDateDialog() {

		Bundle bundle = new Bundle();
		// The title is passed through the fragment's arguments; the same fragment is shown again
		// each time.
		bundle.putString("dialogTitle", "选择日期");
		dialogCaldroidFragment.setArguments(bundle);
		dialogCaldroidFragment.show(this.getSupportFragmentManager(),
				"CALDROID_DIALOG_FRAGMENT");
	}

	public void setupListener() {

		// Setup listener
		CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// Closes the picker, relabels the date, and runs both fetches again for the chosen
				// day in yyyy-MM-dd form.
				dialogCaldroidFragment.dismiss();
				time_tv.setText(DateToString(date));
				try {
					getCheckInfo(DateToString(date));
					getCompanyDayMorningCheck(DateToString(date));
				} catch (Exception e) {
					e.printStackTrace();
				}				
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

		// Attached to the fragment created in findview, which is the same instance that
		// showDateDialog shows.
		dialogCaldroidFragment.setCaldroidListener(listener);

	}

	/**
	 * 将日期格式化为 yyyy-MM-dd 字符串
	 */
	public String DateToString(Date time) {
		// Creates a new formatter on each call and gives the same yyyy-MM-dd shape as the split in
		// initData, so both paths send matching date strings.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String ctime = formatter.format(time);
		return ctime;
	}
}
