/*
 * Lets a user pick one picture for a class's weekly teaching plan and upload it, titled "修改教学计划".
 * Intent extras give the week, a class index, the class list and an optional plan uid; the class
 * name and week are shown and both spinners are locked. Tapping the add image opens
 * AddPicSingleActivity, and the "url" it returns is stored and previewed. Confirm shows the
 * progress dialog and runs testUpload on a worker thread. testUpload posts message 1 or 2 to the
 * handler, which closes the dialog and either returns RESULT_OK or reports failure.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassesBean;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.NetWorkUtil;
import com.tx.tongxun.util.UploadUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.List;

import org.kobjects.base64.Base64;

public class UpLoadPicActivity extends BaseActivity{

	private LinearLayout back_btn;
	private TextView title_tv;
	private TextView backTv;
	private TextView title_finish;
	private List<Integer> listNumber;
	private Spinner spinner_week;
	private Context context;
	private PopupWindow pop;
	private Spinner spinner_class;
	private boolean isShow;
	private LinearLayout dialogLayout;
	private LayoutInflater inflater;
	/**
	 * Week number parsed from the "thisWeek" extra; it is also the week sent when a new plan
	 * picture is added.
	 */
	private int weekSelect;
	/**
	 * Index into clist, parsed from the extra named "classUid"; it selects both the displayed
	 * class name and the class uid sent on upload.
	 */
	private int classSelect;
	private ListView listView;
	private List<ClassesBean> clist;
	private DisplayImageOptions option;
	private ImageLoader imageloader;
	private ImageLoadingListener animateFirstListener;
	private ImageView addPic;
	private String uploadUrl;
	private Dialog dialog;
	private InternetService internetService;
	private String classUid=null;
	private String enducationUid;
	private TextView weekNumber;
	private TextView showClass;
	private String thisWeek;
	private boolean hasClassTvMeasured;// 用于判断是否获取了textview的真实宽度
	private boolean hasWeekTvMeasured;// 用于判断是否获取了textview的真实宽度
	/**
	 * Widths captured once, on the first pre-draw pass of showClass and weekNumber.
	 */
	private int classTvWidth;
	private int weekTvWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_load_pic);
		MyApplication.getInstance().addActivity(this);
		this.context = this;
		findView();
		setListener();
		// The spinners only reflect the week and class passed in; disabling them keeps the user
		// from changing either on this page.
		spinner_class.setSelection(classSelect);
		spinner_week.setSelection(weekSelect);
	    spinner_class.setEnabled(false);
	    spinner_week.setEnabled(false);
	}

	@SuppressWarnings("unchecked")
	void findView() {
		imageloader=ImageLoader.getInstance();
		option=new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.fcu)          //设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.error_pic)  //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.error_pic)       //设置图片加载或解码过程中发生错误显示的图片      
		.cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)                          //设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)                    //是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)        //设置图片的解码类型          
		.build();                                    //创建配置过得DisplayImageOption对象
		animateFirstListener=new AnimateFirstDisplayListener();
		internetService=new InternetService(this);
		addPic=(ImageView) findViewById(R.id.add_btn);
		back_btn = (LinearLayout) findViewById(R.id.title_back_btn);
		back_btn.setOnClickListener(this);
		inflater=LayoutInflater.from(this);
		dialog=new AlertDialog.Builder(this).create();
		dialogLayout=(LinearLayout) inflater.inflate(R.layout.dialog,null);
		title_tv = (TextView) findViewById(R.id.title_name);
		title_tv.setText("修改教学计划");
		backTv=(TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		title_finish = (TextView) findViewById(R.id.title_isOk);
		title_finish.setText("确定");
		title_finish.setOnClickListener(this);
		title_finish.setVisibility(View.VISIBLE);
		spinner_week = (Spinner) findViewById(R.id.spinner);
		spinner_class = (Spinner) findViewById(R.id.classes);
		// If an extra is missing or not numeric, the exception is printed and the fields after it
		// keep their defaults, so weekSelect and classSelect stay 0. For example, "thisWeek"="5"
		// gives weekSelect 5 and later the label "第5周".
		try {
			listNumber = (List<Integer>) getIntent().getIntegerArrayListExtra("list");
			clist=(List<ClassesBean>) getIntent().getSerializableExtra("cls");
			weekSelect=Integer.parseInt(getIntent().getStringExtra("thisWeek"));
			thisWeek=getIntent().getStringExtra("thisWeek");
			classSelect=Integer.parseInt(getIntent().getStringExtra("classUid"));
			enducationUid=getIntent().getStringExtra("uid");
			classUid=clist.get(classSelect).getClass_uid();
			
			System.out.println(classUid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must run before the next two lines because it is what assigns showClass and weekNumber.
		getWIDTH();//获取动态的宽度
		showClass.setText(clist.get(classSelect).getClass_name());
		weekNumber.setText("第"+weekSelect+"周");
	}
	/**
	 * 获取动态的宽度
	 */
	public void getWIDTH() {
		
		showClass=(TextView) findViewById(R.id.show_class);
		weekNumber=(TextView) findViewById(R.id.week_number);

		// Each pre-draw listener stays attached and returns true so drawing continues; the
		// has…Measured flags keep only the first measured width.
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
				if (!hasWeekTvMeasured) {
					weekTvWidth = weekNumber.getMeasuredWidth();
					hasWeekTvMeasured = true;
				}

				return true;
			}
		});
	}

	/**
	 * show() comes first so the dialog's own layout, installed when it is first shown, does not
	 * replace dialogLayout. The single inflated dialogLayout is reused for every message, and
	 * tapping outside cannot dismiss it.
	 */
	public void showDialog(String msg) {
		dialog.show();
		dialog.getWindow().setContentView(dialogLayout);
		dialog.setCanceledOnTouchOutside(false);
		TextView message=(TextView) dialogLayout.findViewById(R.id.message_progress);
		message.setText(msg);
	}

	/**
	 * 按钮的点击事件
	 */
	void setListener() {
		addPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UpLoadPicActivity.this, AddPicSingleActivity.class);
				intent.putExtra("max", 1);
				intent.putExtra("lastPageTitle", "修改教学计划");
				// Request code 1001 is matched in onActivityResult. "max" is 1 and this page's
				// title is passed as lastPageTitle.
				startActivityForResult(intent, 1001);
			}
		});
		
	}

	/**
	 * Only the confirm button is handled here, after BaseActivity's onClick. With a network but no
	 * picture chosen (uploadUrl null), nothing happens and no message is shown.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_isOk:
			if (NetWorkUtil.isNetworkConnected(context)) {
				if (uploadUrl!=null) {
					showDialog("数据上传中");
					doSomethingInWorkThread1(new Runnable() {
						
						@Override
						public void run() {
							testUpload();
						}
					});
				}
			}else {
				showMsgShort("请检查网络是否连接");
			}
			break;
		}
	}
	private void modifyEdu() {
		doSomethingInWorkThread1(new Runnable() {
			
			@Override
			public void run() {
				
			}
		});
		
	}
	/**
	 * 处理上传结果
	 */

	private Handler handler=new Handler(){
		
		// Created as a field on the activity, so it runs on the main thread and the worker
		// thread's messages can touch the UI here. The dialog is dismissed for every message. Code
		// 1 hands "result"="success" back to the caller and finishes; code 2 only shows a failure
		// toast.
		public void handleMessage(Message msg) {
			if (dialog!=null) {
				if (dialog.isShowing()) {
					dialog.dismiss();	
				}
			}
			switch (msg.what) {
			case 1:
				Intent intent=new Intent();
				intent.putExtra("result", "success");
				setResult(RESULT_OK, intent);
				finish();
				showMsgShort("数据上传成功");
				break;
				
			case 2:
				showMsgShort("数据上传失败");
				break;
			}
		};
	};

	/**
	 * Any 1001 result is accepted whatever the resultCode. If data is null, the exception is
	 * swallowed before uploadUrl is assigned, so a previous choice stays. The "file:/" prefix
	 * turns the path into a file URI for the image loader.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			try {
				String url=data.getStringExtra("url");
				uploadUrl=url;
				imageloader.displayImage("file:/"+url, addPic, option, animateFirstListener);
			} catch (Exception e) {
			}
			
			break;

		default:
			break;
		}
	}
	/**
	 * 上传图片的方法
	 * @return 上传成功返回true
	 */
	private boolean testUpload() {
		// Compresses the chosen picture to temp.jpg under UploadUtil.savePath, reads it fully in
		// 1024-byte chunks, Base64-encodes it, and then either updates the plan named by
		// enducationUid or adds one for weekSelect and the selected class. For example, a
		// 3000-byte file is read as 1024, 1024 and 952 bytes, after which read returns -1.
		FileInputStream fis = null;
		int request = -1;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();// 存储数据
			if (UploadUtil.conventPic(uploadUrl)) {
				fis = new FileInputStream(UploadUtil.savePath + "temp.jpg");// 读入压缩后的图片
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}
				String uploadBuffer = new String(Base64.encode(baos.toByteArray()));// 打包和编码
				if (!TextUtils.isEmpty(enducationUid)) {
					//传图片uid来修改此页
					request = internetService.upLoadEduPic(uploadBuffer, enducationUid);
				}else {
					//新增页
					request = internetService.addEnducationkPic(uploadBuffer,weekSelect+"",clist.get(classSelect).getClass_uid());
				}
				// Only a service result of exactly 1 counts as success; the early return still
				// goes through finally, which closes the stream.
				if (request == 1) {
					handler.obtainMessage(1).sendToTarget();
					return true;
				}
			}
			// 图片转换失败时fis为null，在此抛出异常并走失败处理
			fis.close();
			// Reached when the service answers anything but 1, so the handler still closes the
			// dialog and shows the failure.
			handler.obtainMessage(2).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			showMsgShort("获取图片失败");
			// Sending 2 here as well ensures the progress dialog is dismissed on any exception.
			handler.obtainMessage(2).sendToTarget();
		} finally {
			// Closes the stream on every exit path, including the successful return.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
