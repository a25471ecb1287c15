/*
 * Shows the system message list: on creation it binds its views, then fetches the messages off the
 * main thread and renders them. The worker stores the fetched list in the shared messages field
 * and signals a main-thread Handler with code 1 for success or 2 for failure. On success the
 * Handler hides the spinner, builds a fresh adapter and toggles the empty-list label; on failure
 * it hides the spinner, checks the network and shows a short error toast. initView must run before
 * getMessage, since getMessage uses the spinner, service and Handler that initView creates.
 */
package com.tx.tongxun.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.SystemMessageAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.SystemMessageEntity;
import com.tx.tongxun.service.InternetService;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends BaseActivity {
	private LinearLayout back;
	private ListView messageList;
	private TextView title;
	private ProgressBar loading;
	private InternetService internetService;
	private TextView noData;
	private List<SystemMessageEntity> messages;
	private Handler handler;
	/**
	 * Message codes shared by the worker and the Handler; they must stay distinct.
	 */
	private final int messageloadcomplete = 1;
	private final int messageloadfailed = 2;
	private SystemMessageAdapter adapter;
	private TextView backTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		MyApplication.getInstance().addActivity(SystemMessageActivity.this);
		initView();
		try {
			getMessage();
		} catch (Exception e) {
			if(e!=null){
				e.printStackTrace();
			}
		}
	}
	public void initView(){
		title=(TextView) findViewById(R.id.title_name);
		back=(LinearLayout) findViewById(R.id.title_back_btn);
		noData=(TextView) findViewById(R.id.systemMessage_noData);
		messageList=(ListView) findViewById(R.id.systemMessage_list);
		internetService=new InternetService(SystemMessageActivity.this);
		backTv=(TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(SystemMessageActivity.this));
		back.setOnClickListener(this);
		title.setText("系统消息");
		loading=(ProgressBar) findViewById(R.id.loading_title);
		messages=new ArrayList<SystemMessageEntity>();
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				loading.setVisibility(View.GONE);
				switch (msg.what) {
				case messageloadcomplete:
					adapter=new SystemMessageAdapter(SystemMessageActivity.this, messages);
					messageList.setAdapter(adapter);
					// An empty result still gets an adapter, so any earlier list is replaced
					// before the empty label shows.
					if(messages.size()==0){
						noData.setVisibility(View.VISIBLE);
					}else{
						noData.setVisibility(View.GONE);
					}
					break;
				case messageloadfailed:
					checkNetWork();
					showMsgShort("出错");
					break;
				default:
					break;
				}
			}
		};
	}
	public void getMessage() throws Exception{
		loading.setVisibility(View.VISIBLE);
		doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Replaces the list rather than filling it, so the Handler reads whatever the
					// latest fetch returned.
					messages=internetService.getSystemMessage();
					handler.obtainMessage(messageloadcomplete).sendToTarget();
				} catch (Exception e) {
					if(e!=null){
						e.printStackTrace();
					}
					handler.obtainMessage(messageloadfailed).sendToTarget();
				}
			}
		});
	}
}
