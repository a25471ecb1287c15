/*
 * Shows one member's attendance detail for a date passed in the intent. getData shows the loading
 * bar and runs a runnable through doSomethingInWorkThread, which fetches a WorkInfoDetailEntity
 * into the info field and posts dataloadcomplete, or 99 on any exception. The handler hides the
 * bar on every message. For dataloadcomplete it fills the name, head picture, check-in and
 * check-out times and photos from info, skipping null fields, and a missing photo shows a no-data
 * text instead. Images load through Universal Image Loader with shared display options.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.WorkInfoDetailEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;

/**
 * 考勤记录详细信息
 */
@SuppressLint("SimpleDateFormat")
public class CheckWorkDetailActivity extends BaseActivity {
	private TextView title;
	private TextView intext;
	private TextView outtext;
	private TextView backTv;
	private LinearLayout back;
	private TextView name;
	private TextView inTime;
	private TextView outTime;
	private ImageView head;
	private String currentMemberUid;
	private String date;
	private WorkInfoDetailEntity info;
	private ImageLoader loader ;
	private DisplayImageOptions option ;
	private InternetService internetService  ;
	private ImageView inPic;
	private ImageView outPic;
	private ProgressBar loading;
	/**
	 * Message code for a finished fetch; handleMessage also handles the literal 99 as a network
	 * error.
	 */
	private final int dataloadcomplete=1;
	private Handler handler ;
	private static DatabaseService dbHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkworkinfo_detail);
		initView();
		try{
		getData();
		}catch (Exception e) {
			e.printStackTrace();
		}
		 MyApplication.getInstance().addActivity(this);
	}
	
	public void initView(){
		dbHandler = new DatabaseService(this);
		loader = ImageLoader.getInstance();
		// A stub drawable shows while an image loads, and error_pic shows for an empty URI or a
		// failed load; images are cached in memory and on disk.
		option = new DisplayImageOptions.Builder().
				showStubImage(R.drawable.defaultpic).
				showImageForEmptyUri(R.drawable.error_pic).
				showImageOnFail(R.drawable.error_pic).
				cacheInMemory(true).
				cacheOnDisk(true).build();
		// The member id and date are later passed to getCheckWorkInfoDetail in the order (date,
		// id).
		currentMemberUid = getIntent().getExtras().getString("id") ;
		date = getIntent().getExtras().getString("date") ;
		
		title = (TextView) findViewById(R.id.title_name);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		loading = (ProgressBar) findViewById(R.id.loading_title);
		intext = (TextView) findViewById(R.id.info_inpictext);
		outtext = (TextView) findViewById(R.id.info_outpictext);
		
		backTv = (TextView) findViewById(R.id.back_tv);
		title.setText("详情");
		backTv.setText(getLastPageTitle(this));
		name = (TextView) findViewById(R.id.info_name) ;
		inTime = (TextView) findViewById(R.id.info_intime) ;
		outTime = (TextView) findViewById(R.id.info_outtime) ;
		head = (ImageView) findViewById(R.id.info_head) ;
		inPic = (ImageView) findViewById(R.id.info_inpic); 
		outPic = (ImageView) findViewById(R.id.info_outpic) ;
		internetService = new InternetService(this);
		back.setOnClickListener(this);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Hidden before the switch, so the bar disappears on both success and error.
				loading.setVisibility(View.GONE);
				switch (msg.what) {
				case dataloadcomplete:
					//填充数据
					if(info.getMemberRealName()!=null) name.setText(info.getMemberRealName());
					if(info.getMemberHeadImgPath()!=null){
						loader.displayImage(info.getMemberHeadImgPath(), head, 
								option, new AnimateFirstDisplayListener());;
					}
					if(info.getInTime()!=null) inTime.setText(info.getInTime());
					// A null check-in photo leaves the picture unset and shows the no-data text in
					// its place.
					if(info.getInPicPath()!=null) {
						loader.displayImage(
								info.getInPicPath(), inPic,
								option, new AnimateFirstDisplayListener());
					}else {
						intext.setText("暂无打卡数据");
					}
					if(info.getOutTime()!=null) outTime.setText(info.getOutTime());
					if(info.getOutPicPath()!=null) {
						loader.displayImage(
								info.getOutPicPath(), outPic,
								option, new AnimateFirstDisplayListener());
					}else {
						outtext.setText("暂无打卡数据");
						// When there is no check-out photo and the logged-in user's role is
						// "student", the head picture and name are replaced with that user's own,
						// overwriting the values from info.
						if(getUser_2().getRoleName().equals("student")){
							loader.displayImage(
								getUser_2().getMemberHeadPath(), head,
								option, new AnimateFirstDisplayListener());
							name.setText(getUser_2().getRealName());
						}
					}
					break;
				case 99:
						showNetwrokException() ;
					break ;
				}
			}
		};
	}
	
	/**
	 * 获取数据
	 */
	public void getData()throws Exception{
		loading.setVisibility(View.VISIBLE);
		doSomethingInWorkThread("get",new Runnable() {
			@Override
			public void run() {
				try {
					// info is written here and read only in handleMessage after the message is
					// posted; on an exception it keeps its earlier value and only 99 is sent.
					info = internetService.getCheckWorkInfoDetail(date, currentMemberUid);
					handler.obtainMessage(dataloadcomplete).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(99).sendToTarget() ;
				}
			}
		});
	}
	
}
