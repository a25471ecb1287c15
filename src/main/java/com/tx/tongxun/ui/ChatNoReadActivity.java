/*
 * Shows a one-to-one chat whose id, name and peer head path come from the launching intent, loads
 * its stored records, and sends text or one picked picture. Runnables passed to
 * doSomethingInWorkThread make the database and network calls and post their results to the
 * Handler. send_success and send_failed carry the RecordEntity, record_load_success carries the
 * loaded list, and code 99 shows a network error; handleMessage then changes contents and
 * refreshes the ChatAdapter. A broadcast receiver, live between onResume and onPause, appends
 * incoming records for this chat. The contents list is shared by the adapter, the handler, the
 * receiver and both send methods.
 */
package com.tx.tongxun.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.ChatAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.RecordEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.EmojiUtil;
import com.tx.tongxun.util.TimeTranslateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天查看界面
 */
public class ChatNoReadActivity extends BaseActivity {
	private EditText input;
	private TextView title ;
	private TextView sendBtn ;
	private LinearLayout back;
	private TextView backTv;
	private ListView contentList ;
	private List<RecordEntity> contents ;
	private ChatAdapter adapter;
	private ArrayList<String> pics ;
	private ImageButton addpic;
	private String headpath;
	
	private InternetService internetService ;
	private DatabaseService dbService ;
	
	private String chatId ;
	private String chatName ;
	
	private Handler handler ;
	/**
	 * Codes for handleMessage: the send codes carry the RecordEntity in msg.obj,
	 * record_load_success carries a List of records and record_load_failed carries nothing, while
	 * code 99 is used as a literal.
	 */
	private final int send_success =1;
	private final int send_failed=2 ;
	private final int record_load_success = 3;
	private final int record_load_failed = 4;

	 /**
	  * Acts only when the adapter exists and the broadcast's "id" extra equals chatId, so messages
	  * for other chats are ignored. The record is appended, the list scrolls to the last row, and
	  * the unread count is reset to 0 because the message is already on screen; any exception,
	  * including one from a null chatId, is caught and printed.
	  */
	 private BroadcastReceiver newMessageReceiver = new BroadcastReceiver(){
		 @Override
		 public void onReceive(Context context, Intent intent) {
			try {
				RecordEntity record = (RecordEntity) intent.getSerializableExtra("record");
				if(adapter!=null && chatId.equals(intent.getStringExtra("id"))){
				contents.add(record);
				adapter.updateList(contents);
				contentList.setSelection(adapter.getCount()-1);
				dbService.setRecentChatRecordNewCountById(chatId,0); 
					}
		 }catch(Exception e)	{if(e!=null) e.printStackTrace();}
	 }
	 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initView();
		// A failure to start the load is only printed, so no handler message arrives and no
		// adapter is attached to the list.
		try {getRecord();} catch (Exception e) {System.out.println("获取记录出错！");e.printStackTrace();}
		 MyApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 try{
		    // The action string must match the one used by whoever broadcasts new messages. From
		    // API 33 the receiver is registered as not exported, so it only gets broadcasts from
		    // this app, and any registration error is swallowed.
		    IntentFilter filter=new IntentFilter();
	        filter.addAction("youzi.activity.ChatActivity");
	        filter.setPriority(Integer.MAX_VALUE);
	        if (Build.VERSION.SDK_INT >= 33) {
	        	getApplicationContext().registerReceiver(newMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	        } else {
	        	getApplicationContext().registerReceiver(newMessageReceiver, filter);
	        }
		 }catch (Exception e) {
		}
		}
	
	@Override
	protected void onPause() {
		super.onPause();
		 // Pairs with the registration in onResume, so new messages are only appended while the
		 // activity is in the foreground.
		 getApplicationContext().unregisterReceiver(newMessageReceiver);
	}
	
	public void initView(){
		//获取基本信息
		contents=new ArrayList<RecordEntity>() ;
		internetService = new InternetService(this);
		dbService = new DatabaseService(this);
		//初始化控件
		contentList=(ListView) findViewById(R.id.chat_content_list);
		back=(LinearLayout)findViewById(R.id.title_back_btn);
		backTv=(TextView)findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		title=(TextView) findViewById(R.id.title_name);
		sendBtn=(TextView)findViewById(R.id.input_send);
		input=(EditText)findViewById(R.id.input_content);
		addpic = (ImageButton) findViewById(R.id.input_pic);
		
		try{
			contents=new ArrayList<RecordEntity>() ;
			internetService = new InternetService(this);
			dbService = new DatabaseService(this);
			contentList=(ListView) findViewById(R.id.chat_content_list);
			back=(LinearLayout)findViewById(R.id.title_back_btn);
			title=(TextView) findViewById(R.id.title_name);
			sendBtn=(TextView)findViewById(R.id.input_send);
			input=(EditText)findViewById(R.id.input_content);
			addpic = (ImageButton) findViewById(R.id.input_pic);
			
			// If the intent has no extras, the exception is caught below, leaving chatId and
			// chatName null and the adapter unset.
			Bundle b = getIntent().getExtras();
			chatId =b.getString("chatId");
			// Opening the chat clears its unread count.
			dbService.setRecentChatRecordNewCountById(chatId,0);
			chatName = b.getString("chatName");
			headpath = b.getString("headpath");
			// The adapter gets the current user's head path and the peer's, or "" when none was
			// passed; it is only attached to the list when a load result arrives.
			adapter = new ChatAdapter(this, contents, getUser_2().getMemberHeadPath(),headpath!=null?headpath:"");
		}catch (Exception e) {e.printStackTrace();}
			
		title.setText(chatName);
		//初始化监听
		addpic.setOnClickListener(this);
		back.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		
		// Created without a Looper during onCreate, so it runs on the main thread, and worker
		// results reach the views through it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
				switch (msg.what) {
				case send_failed:
					// indexOf finds the record because the same object was added to contents in
					// sendMessage or sendPic. Status 1 marks the record sent and 2 failed, and an
					// index of -1 throws and is caught below.
					contents.get(contents.indexOf((RecordEntity)msg.obj)).setSendStatus(2);
					adapter.updateList(contents); 
					break;
				case send_success:
					contents.get(contents.indexOf((RecordEntity)msg.obj)).setSendStatus(1);
					adapter.updateList(contents);
					break ;
				case record_load_success:
					// The loaded records are put before any already in contents, and the adapter
					// is rebuilt over it; headpath is passed here without the "" substitution.
					contents.addAll(0, (List<RecordEntity>) msg.obj);
					adapter = new ChatAdapter(ChatNoReadActivity.this, contents, ChatNoReadActivity.getUser_2().getMemberHeadPath(),headpath);
					contentList.setAdapter(adapter);
					contentList.setSelection(adapter.getCount()-1);
					break ;
				case record_load_failed:
					// On failure the adapter is rebuilt over the current contents and attached
					// to the list view.
					adapter = new ChatAdapter(ChatNoReadActivity.this, contents, ChatNoReadActivity.getUser_2().getMemberHeadPath(),headpath);
					contentList.setAdapter(adapter);
					break ;
					case 99:
					showNetwrokException() ;
					break ;
				}} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
	}
		
	/**
	 * 发送消息
	 */
	public void sendMessage(final String content)throws Exception{
		// The record is added and shown before any network call, so the user sees it at once; the
		// result later sets its status to 1 or 2.
		final RecordEntity record = new RecordEntity(getUser_2().getUserID(), chatId, content, 1,3, TimeTranslateUtil.DateToString(new Date()));
		contents.add(record);
		input.setText("");
		adapter.updateList(contents);
		contentList.setSelection(adapter.getCount()-1);
		try {
			// Updates the recent-chat entry with a count of 0; if that throws, the record is
			// marked failed at once, though the network send below still runs.
			dbService.saveRecentChat(chatId, content, 0, TimeTranslateUtil.DateToString(new Date()));
		} catch (Exception e2) {
			handler.obtainMessage(send_failed,record).sendToTarget();
			record.setSendStatus(2);
		}
		// Both outcomes persist the record and the recent-chat entry; an exception marks the
		// record failed and posts send_failed and 99.
		doSomethingInWorkThread("send",new Runnable() {
			@Override
			public void run() {
				try {
					if(internetService.sendMessage(chatId, content)){
						handler.obtainMessage(send_success,record).sendToTarget();
						// The status is set after posting, which is harmless because handleMessage
						// sets the same status on the list entry itself.
						record.setSendStatus(1);	
						dbService.saveRecord(record);
						dbService.saveRecentChat(chatId, record.getContent(), 0, TimeTranslateUtil.DateToString(new Date()));
					}else {
						handler.obtainMessage(send_failed, record).sendToTarget();
						record.setSendStatus(2);
						dbService.saveRecord(record);	
						dbService.saveRecentChat(chatId, record.getContent(), 0, TimeTranslateUtil.DateToString(new Date()));
					}	 
				} catch (Exception e) {
					record.setSendStatus(2);
					try {
						dbService.saveRecord(record);
						dbService.saveRecentChat(chatId, record.getContent(), 0, TimeTranslateUtil.DateToString(new Date()));
					} catch (Exception e1) {
						if(e1!=null) e1.printStackTrace();
					}
					handler.obtainMessage(send_failed, record).sendToTarget();
					handler.obtainMessage(99).sendToTarget() ;
				}		
			}
			});
	}
	
	/**
	 * 获取聊天记录
	 */
	public void getRecord()throws Exception{
		doSomethingInWorkThread("get",new Runnable() {
			@Override
			public void run() {
				try {
					// Loads on the worker thread; the handler then adds the records to contents
					// and builds an adapter over it.
					List<RecordEntity> loaded = dbService.getRecordById(chatId);
					handler.obtainMessage(record_load_success, loaded).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(record_load_failed).sendToTarget();
					if(e!=null) e.printStackTrace();
				}
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for request code 1, the picker started in onClick, is handled; its "pics"
		// extra lists the chosen images, and errors while reading it are swallowed.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if(requestCode == 1){
				try{
					 pics = data.getExtras().getStringArrayList("pics");
					 // An empty selection sends nothing.
					 if(pics.size()==0||pics==null) return;
					 try {
						 sendPic();
					} catch (Exception e) {
						if(e!=null) e.printStackTrace();
					}
				}catch (Exception e) {}
			}
			break;
		}
	}
	
	/**
	 * 发送图片
	 */
	public void sendPic()throws Exception{
		// Only the first pick is shown, matching the picker's limit of 1; for example, a pick
		// "/sdcard/a.jpg" gives the content <img src="/sdcard/a.jpg"/>.
		final RecordEntity record = new RecordEntity(getUser_2().getUserID(), chatId, "<img src=\""+pics.get(0)+"\""+"/>", 1, 3, TimeTranslateUtil.DateToString(new Date()));
		contents.add(record);
		adapter.updateList(contents);
		contentList.setSelection(adapter.getCount()-1);
		doSomethingInWorkThread("send", new Runnable() {	
			@Override
			public void run() {
				try {
					 // A null result counts as failure; otherwise the returned string replaces the
					 // local path in the img tag before the record is saved.
					 String  result= internetService.sendPic(chatId, pics);
					 if(result!=null){
						 record.setSendStatus(1);
						 record.setContent("<img src=\""+result+"\""+"/>");
						 dbService.saveRecord(record);
						 handler.obtainMessage(send_success, record).sendToTarget();
						 dbService.saveRecentChat(chatId, record.getContent(), 0, TimeTranslateUtil.DateToString(new Date()));
					 }else {	
						 record.setSendStatus(2);
						 dbService.saveRecord(record);
						 handler.obtainMessage(send_failed, record).sendToTarget();
						 dbService.saveRecentChat(chatId, record.getContent(), 0, TimeTranslateUtil.DateToString(new Date()));
					 }
				} catch (Exception e) {
					record.setSendStatus(2);
					try {
						dbService.saveRecord(record);
						dbService.saveRecentChat(chatId, record.getContent(), 0, TimeTranslateUtil.DateToString(new Date()));
					} catch (Exception e1) {
							// Here code 99 is posted only when saving the failed record also
							// throws; the literal 2 below equals send_failed.
							handler.obtainMessage(99).sendToTarget() ;
							if(e1!=null) e1.printStackTrace();
					}
					handler.obtainMessage(2, record).sendToTarget();
					
				}
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.input_send:
			// Blank input shows an error on the field instead of sending; any other text is
			// emoji-encoded before sendMessage.
			if(TextUtils.isEmpty(input.getText().toString())){
				input.setError("不能发送空白消息");
			}else {
				try{sendMessage(EmojiUtil.encodeEmoji(input.getText().toString()));}catch(Exception e){if(e!=null)e.printStackTrace();}
			}
			break;
		case R.id.input_pic:
			// The picker gets chatName as its back label and a limit of one picture; request code
			// 1 is what onActivityResult checks.
			Intent intent = new Intent(this,PickPhotoDetialActivity.class);
			Bundle b = new Bundle();
			b.putString("lastPageTitle", chatName);
			intent.putExtras(b);
			intent.putExtra("max", 1);
			startActivityForResult(intent, 1);
			break ;
		}
	}

	
}
