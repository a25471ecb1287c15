/*
 * Shows recent chats as a list keyed by contact id, reloaded from the local database on every
 * resume and on pull-to-refresh. loadRecentChats reads records on a worker thread and builds an
 * insertion-ordered map. The handler swaps in that map with a new adapter and toggles the
 * empty-state text. While the activity is resumed, a broadcast receiver adds each incoming chat
 * record to the map and moves that contact to the front. onResume registers the receiver and
 * onPause unregisters it, so the two must stay paired.
 */
package com.tx.tongxun.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.RecentChatAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ContactEntity;
import com.tx.tongxun.entity.RecentChatEntity;
import com.tx.tongxun.entity.RecordEntity;
import com.tx.tongxun.service.DatabaseService;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecentChatActivity extends BaseActivity {
    private LinearLayout back;
    private TextView backTv;
    private TextView title;
    private TextView noData;
    private List<RecentChatEntity> data;
    private DatabaseService dbService;
    private ListView recentChatList;
    private RecentChatAdapter adapter;
    /**
     * Its iteration order is the display order; keys are the contacts' teacher ids.
     */
    private Map<String, RecentChatEntity> messages;
    private RecentChatEntity temp;
    private MaterialHeader header;
    private PtrClassicFrameLayout frame;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_record);
		MyApplication.getInstance().addActivity(this);
		initView();
	}
	/**
	 * Rebuilds messages with the entry for toId first and the rest in their earlier order. For
	 * example, keys A, B, C with toId C give C, A, B, since putting C again keeps its first
	 * position. If toId has no entry, the exception is printed and the map stays unchanged.
	 */
	public void sortListById(String toId){
		try{
	    	Iterator<String> iterator=messages.keySet().iterator(); 
	    	temp=messages.get(toId);
	    	Map<String, RecentChatEntity> temp1 = new LinkedHashMap<String, RecentChatEntity>(); 
	    	temp1.put(temp.getContact().getTeacherId(), temp);
	    	while (iterator.hasNext()) {  
	            String s = iterator.next();
	            if(s.equals(title)){
	            	iterator.remove();
	            }
	            else
	            	temp1.put(messages.get(s).getContact().getTeacherId(), messages.get(s));
	        } 
			messages=temp1;
			adapter.updateList(messages);
		}catch(Exception e){
			System.out.println("sortException");
			if(e != null)
				e.printStackTrace();
		}
	}

	/**
	 * Returns true only when toId is a key; any exception counts as not found.
	 */
	public boolean isExists(String toId){
		boolean isExists=false;
		try{
			if(messages.containsKey(toId))
				isExists=true;
		}catch(Exception e){
			if(e != null)
				e.printStackTrace();
		}
		return isExists;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters from the application context, the same context onResume registers with.
		getApplicationContext().unregisterReceiver(newMessageReceiver);
	}
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("youzi.activity.ChatActivity");
		// Priority only matters for ordered broadcasts, where it puts this receiver ahead of
		// others.
		intentFilter.setPriority(Integer.MAX_VALUE);
		// On API 33 and above, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this
		// app.
		if (Build.VERSION.SDK_INT >= 33) {
			getApplicationContext().registerReceiver(newMessageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getApplicationContext().registerReceiver(newMessageReceiver, intentFilter);
		}
		// Reloads on every resume, so records saved while the activity was paused appear.
		loadRecentChats();
	}
	public void initView(){
		title = (TextView) findViewById(R.id.title_name);
		title.setText("聊天记录");
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		backTv=(TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(RecentChatActivity.this));
		back.setOnClickListener(this);
		noData = (TextView) findViewById(R.id.chatrecord_noData);
		recentChatList = (ListView) findViewById(R.id.chatrecord_list);
		frame=(PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame_chatrecord);
		dbService = new DatabaseService(RecentChatActivity.this);
		messages = new LinkedHashMap<String, RecentChatEntity>(); 
		// This adapter is never attached to the list; the first load replaces it, but it keeps the
		// receiver's null check passing.
		adapter = new RecentChatAdapter(RecentChatActivity.this, messages);
		int[] colors=getResources().getIntArray(R.array.google_colors);
		header = new MaterialHeader(this);
		header.setColorSchemeColors(colors);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0, 10, 0, 20);
		header.setPtrFrameLayout(frame);
		frame.setHeaderView(header);
		frame.addPtrUIHandler(header);
		frame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadRecentChats();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pulling starts a refresh only when the list is scrolled to its top.
				return  PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Ends the pull animation on either outcome.
				frame.refreshComplete();
				switch (msg.what) {
				case RecordLoadComplete:
				    // A new adapter is needed because messages is replaced with the newly loaded
				    // map, and the old adapter still holds the old one.
				    messages = (Map<String, RecentChatEntity>) msg.obj;
				    adapter = new RecentChatAdapter(RecentChatActivity.this,messages);
					recentChatList.setAdapter(adapter);
					noData.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
					break;
				case RecordLoadFailed:
					showMsgShort("内部错误");
					break;
				default:
					break;
				}	
			}	
		};
	}
	private Handler handler;
	private final int RecordLoadComplete=1;
	private final int RecordLoadFailed=2;
	//接收聊天消息
	  private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try{
					RecordEntity record= (RecordEntity) intent.getSerializableExtra("record");
					RecentChatEntity r;
				try{
					if( RecentChatActivity.this.adapter != null){
						// chatName fills both name fields, and the unread count comes from the
						// database rather than the broadcast.
						r=new RecentChatEntity(new ContactEntity(intent.getExtras().getString("chatName"),intent.getExtras().getString("chatName"),record.getToId(),intent.getExtras().getString("headPath"), "",0,1), record.getContent(), "", dbService.getRecentChatNewMessageCountById(record.getToId()));
						// Replacing an existing key keeps its old position, so sortListById then
						// moves it to the front.
						messages.put(record.getToId(),r);
						sortListById(record.getToId());
						adapter.updateList(messages);						
					}
				}catch(Exception e){
					if(e != null)
						e.printStackTrace();
				}
				}catch(Exception e){
					if(e != null)
						e.printStackTrace();
				}
			}
		};
	/**
	 * Exceptions thrown on the worker thread post RecordLoadFailed; this outer catch covers only a
	 * failure to start the work.
	 */
	public void loadRecentChats(){
		try{
			doSomethingInWorkThread(new Runnable() {
				@Override
				public void run() {
					try{
						data=dbService.getRecentChatRecord();
						Map<String, RecentChatEntity> loaded=new LinkedHashMap<String, RecentChatEntity>();
						for(int i=0;i<data.size();i++)
						{
							// If two records share a teacher id, the later one replaces the value
							// but keeps the first one's position.
							loaded.put(data.get(i).getContact().getTeacherId(), data.get(i));
						}
						handler.obtainMessage(RecordLoadComplete, loaded).sendToTarget();
					}catch(Exception e){
						if(e != null)
							e.printStackTrace();
						handler.obtainMessage(RecordLoadFailed).sendToTarget();
					}
				}
			});
		}catch(Exception e){
			if(e != null)
				e.printStackTrace();
		}
	}
}
