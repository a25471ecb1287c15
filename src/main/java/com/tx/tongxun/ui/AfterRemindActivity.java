/*
 * Loads the medication-reminder list from the server on a worker thread as soon as the views are
 * found, and shows it in a list view. The worker assigns the shared reminList field and posts
 * message 1 for a non-empty list, or message 2 on an exception. On the main thread, the handler
 * builds the adapter from that same field or shows a network-error toast.
 */
package com.tx.tongxun.ui;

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

public class AfterRemindActivity extends BaseActivity{
	
	private ListView list;
	
	private List<RemindEntity> reminList;
	private HealthRemindAdapter adapter;
	private TextView title ;
	private LinearLayout back;
	
	private InternetService internetService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		MyApplication.getInstance().addActivity(this);
		findview();
		getRemindList();
		 
	}
	
	

	/**查找视图*/
	void findview(){
		internetService = new InternetService(this);
		title =(TextView) findViewById(R.id.title_name);
		title.setText("服药提醒");
		list = (ListView)findViewById(R.id.remind_list);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		
		// The back row uses this activity as its listener, so its clicks go to the onClick
		// inherited from BaseActivity.
		back.setOnClickListener(this);
	}
	/**获取服药提醒列表*/
	void getRemindList(){
		// Placeholder that the worker replaces with the server result.
		reminList = new ArrayList<RemindEntity>();
		doSomethingInWorkThread1(new Runnable() {
			
			public void run() {
				try {
					// The worker replaces the whole list. A null or empty result posts nothing,
					// so the list view stays without an adapter; an exception posts message 2.
					reminList = internetService.getRemindList();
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
				// Checks the field again as it reads now on the main thread; message 1 only shows
				// it was non-empty when the message was posted.
				if(reminList != null &&reminList.size() > 0){
					adapter = new HealthRemindAdapter(reminList,AfterRemindActivity.this);
					list.setAdapter(adapter);
				}

				break;
			case 2:
				Toast.makeText(AfterRemindActivity.this, "获取服药提醒失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

}
