/*
 * Teacher-side reminder list: reads one student's memberUid from the launching intent and loads
 * that student's medication reminders on a worker thread. onCreate must call findview, then
 * initdata, then getRemindList, because the worker reads both internetService and memberUid. The
 * worker stores the result in reminList and posts message 1 for a non-empty list or message 2 on
 * an exception. The handler then builds the adapter or shows a failure toast.
 */
package com.tx.tongxun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.HealthRemindAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.RemindEntity;
import com.tx.tongxun.service.InternetService;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师端  服药提醒列表 
 */
public class AfterRemindActivityTeach extends BaseActivity{
	
	private ListView list;
	private TextView back_tv;
	private List<RemindEntity> reminList;
	private HealthRemindAdapter adapter;
	private TextView title ;
	private LinearLayout back;
	/**
	 * Student id taken from the intent extra "memberUid". It is null when the extra is absent and
	 * is passed to the server unchanged.
	 */
	private String memberUid;
	private InternetService internetService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		MyApplication.getInstance().addActivity(this);
		findview();
		initdata();
		getRemindList();
		 
	}
	
	 
	private void initdata(){
		Intent intent= getIntent();
		System.out.println("intent.getStringExtra"+intent.getStringExtra("memberUid"));
		memberUid=intent.getStringExtra("memberUid");
			 
	}
	

	/**查找视图*/
	void findview(){
		internetService = new InternetService(this);
		title =(TextView) findViewById(R.id.title_name);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setText("健康管理");
		title.setText("服药提醒");
		list = (ListView)findViewById(R.id.remind_list);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		
		back.setOnClickListener(this);
	}
	/**获取服药提醒列表*/
	void getRemindList(){
		// Placeholder until the worker replaces it with the server result.
		reminList = new ArrayList<RemindEntity>();
		doSomethingInWorkThread1(new Runnable() {
			
			public void run() {
				try {
					// Reads memberUid on the worker thread, so initdata has to run before
					// getRemindList.
					System.out.println("学生ID"+memberUid);
					// The worker replaces the whole list. A null or empty result posts nothing,
					// so no adapter is set; an exception posts an error notice.
					reminList = internetService.getRemindList(memberUid);
					if(reminList != null &&reminList.size() != 0){
						handler.obtainMessage(1).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(2).sendToTarget();
				}
			}
			
		});
	
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 is posted only for a non-empty list; this check guards the field as it
				// reads now on the main thread.
				if(reminList != null &&reminList.size() > 0){
					adapter = new HealthRemindAdapter(reminList,AfterRemindActivityTeach.this);
					list.setAdapter(adapter);
				}

				break;
			case 2:
				Toast.makeText(AfterRemindActivityTeach.this, "获取服药提醒失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

}
