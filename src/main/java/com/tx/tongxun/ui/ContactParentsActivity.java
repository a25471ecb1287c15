/*
 * Shows contacts in an expandable list, with parents under the groups read from the local database
 * and optionally a teachers group first, plus a search box and pull-to-refresh. Loads run on
 * worker threads through doSomethingInWorkThread and report back as messages to one Handler on the
 * UI thread, which owns the group and students lists and the adapter. At start, cached contacts
 * are read from the database first, then fetched from the network and saved, and then the database
 * is read again. Pull-to-refresh fetches friends and then reruns that network-then-database chain.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.ParentsAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.dao.impl.DatabaseImpl;
import com.tx.tongxun.entity.ContactEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ContactParentsActivity extends BaseActivity implements OnClickListener {
  
	private ParentsAdapter adapter;
	private DatabaseService dbService;
	private TextView title,invition;
	private LinearLayout back;
	/**
	 * y holds the search box's vertical offset in pixels, and both the upward slide and the return
	 * slide use it.
	 */
	private int height,y;
	private StoreHouseHeader header;
	private EditText mClearEditText;
	private LinearLayout parentContent;
	private TextView backTv;
	/**消息类型：加载完成**/
	private final int student_load_complete=1;
	/**消息类型：加载失败**/
	private final int student_load_failed=2;
	/**
	 * Codes 3 and 4 report a database read; code 3 carries the group names and contact lists in
	 * msg.obj.
	 */
	private final int student_loadFromDatabase_complete=3;
	private final int student_loadFromDatabase_failed=4;
	private InternetService internetService;
	/**
	 * Entry i holds the contacts shown under the group name at index i of group.
	 */
	private List<List<ContactEntity>> students;
	private List<String> group;
	private ExpandableListView list;
	private ProgressBar loading;
	private PtrClassicFrameLayout frame;
	private Handler handler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_parents);
		initView();
		MyApplication.getInstance().addActivity(this);
		try {
			// The cached rows are shown first; filledData then refreshes them from the network and
			// triggers a second database read when it finishes.
			loadDataFromDatabase();
			filledData();
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
	}
	
	/**   
	 * 初始化视图控件
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void initView(){	
		list= (ExpandableListView) findViewById(R.id.parents_list);
		group = new ArrayList<String>();
		title = (TextView) findViewById(R.id.title_name);
		title.setText("联系家长");
		students = new ArrayList<List<ContactEntity>>();
		
		list.setGroupIndicator(null);
		back=(LinearLayout) findViewById(R.id.title_back_btn);
		backTv=(TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		back.setOnClickListener(this);
		invition=(TextView) findViewById(R.id.title_complete_btn);
		invition.setText("邀请");
		try {
			// If reading the user or its role throws, the exception is printed and the invite
			// button keeps its layout visibility.
			if(DatabaseImpl.getInstance(this).getUser().getRoleName().equals("teacher")){
				invition.setVisibility(View.VISIBLE);
			}else{
				invition.setVisibility(View.GONE);
			}
			// 联系老师 lists the teachers first, then the classes, for every role
			if(teachers()){
				title.setText("联系老师");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		invition.setOnClickListener(this);
		
		 frame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame_parents);
		 loading=(ProgressBar) findViewById(R.id.loading_title);
       //   添加Header 
       header = new StoreHouseHeader(this);
       header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
       header.setTextColor(getResources().getColor(R.color.yellow));
       //initWithString(String string)以指定字符串初始化下拉刷新
       header.initWithString("loading");
       //setHeaderView(View header)以视图设置下拉刷新
       frame.setHeaderView(header);
       frame.addPtrUIHandler(header);
       // With false, the header is not held open while a refresh is running.
       frame.setKeepHeaderWhenRefresh(false);
       mClearEditText=(EditText) findViewById(R.id.filter_edit_student);
       // Not focusable, so a tap fires the click listener below instead of starting text entry
       // here.
       mClearEditText.setFocusable(false);
       parentContent=(LinearLayout) findViewById(R.id.parentContent);
       mClearEditText.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			y=(int)  mClearEditText.getY();
			height=mClearEditText.getHeight();
			
			// Slides the whole content up by the box's offset; with y = 120 it moves from 0 to
			// -120 px over 200 ms, so the box ends at the top edge.
			TranslateAnimation translate = new TranslateAnimation(
					0, 0,
					0, -y);
			translate.setDuration(200);
			//维持动画完成后的状态
			translate.setFillAfter(true);
			translate.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), SearchActivity.class);
					// The search page opens only after the slide ends, so the layout is already in
					// place behind it.
					startActivityForResult(intent, 100);
					overridePendingTransition(0, 0);
				}
			});
			parentContent.startAnimation(translate);
			
		
		}

      });
       //下拉更新监听
       frame.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				//加载网络数据
				
				doSomethingInWorkThread(new Runnable() {
					@Override
					public void run() {
						try {
							internetService.getFriend();
							// Code 11 makes the handler run filledData, so a refresh fetches
							// friends, then parents, then reloads the database.
							handler.obtainMessage(11).sendToTarget();
						} catch (Exception e) {
							handler.obtainMessage(student_load_failed).sendToTarget();
							  if (e != null) 
								  e.printStackTrace();
						}
					}
				});
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull starts a refresh only when the list cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
       });
  
       	
       // Both services must exist before any load runs; onCreate starts the first loads only after
       // initView returns.
       internetService=new InternetService(this);
		dbService = new DatabaseService(this);
		 handler=new Handler(){

				@Override
				public void handleMessage(Message msg) {
					// Every message ends any pull-to-refresh in progress, so the header is
					// released on success and on failure alike.
					frame.refreshComplete();
					switch(msg.what){
					case student_load_complete:
						try {
							loadDataFromDatabase();
						} catch (Exception e) {
							  if (e != null) 
								  e.printStackTrace();
						}
						break;
					case student_load_failed:
						//网路异常，加载数据失败
						
						loading.setVisibility(View.GONE);
						showNetwrokException();
						break;
						
					case student_loadFromDatabase_complete:
                        //数据库数据加载完成
						Object[] data = (Object[]) msg.obj;
						// These replace the lists that filledData emptied, and a new adapter is
						// built from them.
						group = (List<String>) data[0];
						students = (List<List<ContactEntity>>) data[1];
						adapter=new ParentsAdapter(ContactParentsActivity.this, group, students);
						list.setAdapter(adapter);
						// Counted once, before any group is expanded, so the count covers only the
						// group rows.
						int groupCount = list.getCount();  
						for (int i=0; i<groupCount; i++){  
						    list.expandGroup(i);  
						} 
						list.setOnGroupClickListener(new OnGroupClickListener() {
    						@Override
    						public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
    							// Returning true consumes the click, so groups stay expanded and
    							// cannot be collapsed.
    							return true;
    						}
    					});
						loading.setVisibility(View.GONE);
						break;
					
					case student_loadFromDatabase_failed:
						//数据库数据加载异常
						loading.setVisibility(View.GONE);
						break;
					// Sent by the pull-to-refresh thread after getFriend succeeds.
					case 11:
						//刷新数据
						try {
							filledData();
						} catch (Exception e) {
							  if (e != null) 
								  e.printStackTrace();
						}
						break;
					}
				}
			};
	}
	/**    
	 * 搜索页返回后恢复布局位置
	 * @param requestCode
	 * @param resultCode
	 * @param data    
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Reverses the search slide from -y back to 0 for any request code or result.
		TranslateAnimation translate = new TranslateAnimation(
				0, 0,
				-y, 0);
		translate.setDuration(200);
		//维持动画完成后的状态
		translate.setFillAfter(true);
		parentContent.startAnimation(translate);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 填充学生数据
	 * @throws Exception 
	 * 
	 */
	public void filledData() throws Exception{
		loading.setVisibility(View.VISIBLE);

		// Fresh empty lists; the loaded data arrives later through the
		// student_loadFromDatabase_complete message.
		group = new ArrayList<String>();
		students = new ArrayList<List<ContactEntity>>();
		
		this.doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
			
				try {
					// 获取家长数据并保存到数据库
					internetService.saveParentsToDatabase();
					// Teachers are fetched only when the screen was opened as 联系老师, matching the
					// extra group added on read.
					if (teachers()) {
						internetService.saveTeachersToDatabase();
					}
					// On success the handler rereads the database; on any exception it hides the
					// spinner and shows the network error.
					handler.obtainMessage(student_load_complete).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(student_load_failed).sendToTarget();
				}
			}
		});
	}
	
	/**
	 * 加载本地数据
	 * @throws Exception 
	 * 
	 */
	public void loadDataFromDatabase() throws Exception{
		loading.setVisibility(View.VISIBLE);
		this.doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					Object[] o = dbService.getParents();
					List<String> g = (List<String>) o[0];
					List<List<ContactEntity>> s = (List<List<ContactEntity>>) o[1];
					// g and s are the same lists held in o, so inserting at index 0 puts the
					// teachers group first in the message sent below.
					if (teachers()) {
						g.add(0, "老师");
						s.add(0, dbService.getTeachersFromDatabase());
					}
					handler.obtainMessage(student_loadFromDatabase_complete, o).sendToTarget();
				} catch (Exception e) {
					// Any database error only hides the spinner, leaving the current list as it
					// is.
					handler.obtainMessage(student_loadFromDatabase_failed).sendToTarget();
				}
			}
		});

	}

	/** Started by 联系老师 (the teachers' group first) rather than 联系家长 */
	public boolean teachers() {
		// Calling equals on the constant gives false rather than throwing when the intent has no
		// action.
		return "youzi.activity.ContactTeacherActivity".equals(getIntent().getAction());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.title_complete_btn:
			//跳转到邀请页面
			Intent intent=new Intent();
			intent.setClass(ContactParentsActivity.this, InvitationActivity.class);
			// The invitation page is always passed 联系家长 as the previous title, even when this
			// screen shows 联系老师.
			intent.putExtra("lastPageTitle", "联系家长");
			startActivity(intent);
			break;
		}
	}

	

}
