/*
 * Lists replies that concern the current user in a pull-to-refresh list, fetched page by page on a
 * worker thread. page, pageSize and loadType are shared state: setData resets them to page 1, size
 * 10 and a first load, and onLoadMore switches to appending and advances page. getCorrelationInfo
 * runs the request and posts to handler. The handler fills or extends the adapter, shows the empty
 * view or a short notice, and in every case hides the progress bar. Tapping a row opens the detail
 * screen, and a return with del set to true reloads from page one.
 */
package com.tx.tongxun.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.ReplyAboutMeAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassCircleReplyAboutMeEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.view.SlidingDeleteListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CorrelationForMeActivity extends BaseActivity implements SlidingDeleteListView.IXListViewListener ,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,View.OnClickListener{
	/**
	 * Message codes: 0 means a first load came back empty and 2 means a later page came back
	 * empty. Codes 1 and 3 are declared below.
	 */
	protected static final int Get_Message_None = 0;
	protected static final int Get_NewsList_All = 2;
	private Handler mHandler;
	private SlidingDeleteListView mListView;
	private InternetService internetService;
	private List<ClassCircleReplyAboutMeEntity> replyList=null;
    private ProgressBar pb;
    private ReplyAboutMeAdapter adapter;
    private LinearLayout back_btn;
    private TextView title;
    private TextView backTv;
	private Context context;
    private final int GET_REPLYLIST_SUCCESS=1;
    private final int GET_REPLYLIST_FAIL=3;
    /**
     * page is 0 until setData runs in onCreate. It is sent to the service as a string, together
     * with pageSize.
     */
    private int page;
    private int pageSize;
    /**
     * "one" marks a first load, which replaces replyList and the adapter. "more" marks a page to
     * append.
     */
    private String loadType="one";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_correlation_for_me);
		findView();
		setData();
		context=this;
		MyApplication.getInstance().addActivity(this);
		try {
			getCorrelationInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	void findView(){
		backTv=(TextView)findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		title=(TextView)findViewById(R.id.title_name);
		title.setText("与我相关");
		back_btn=(LinearLayout)findViewById(R.id.title_back_btn);
		pb=(ProgressBar)findViewById(R.id.loading_title);
		back_btn.setOnClickListener(this);
		 internetService=new InternetService(this);
		mListView=(SlidingDeleteListView)findViewById(R.id.classcircle_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// onActivityResult ignores the request code 10 and only checks the del extra
					// of the returned intent.
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("lastPageTitle", "与我相关");
					// position is offset by one for the list header
					bundle.putSerializable("replay", replyList.get(position-1));
					intent.putExtras(bundle);
					intent.setClass(CorrelationForMeActivity.this, ReplayDetailActivity.class);
					startActivityForResult(intent, 10);
			}
		});
		// mHandler is only used to delay refresh and load-more work by 500 ms. Result messages go
		// through handler.
		mHandler = new Handler();
		mListView = (SlidingDeleteListView) findViewById(R.id.classcircle_list);
		mListView.setPullLoadEnable(true);
		mListView.setEnableSlidingDelete(true);
		mListView.setXListViewListener(this);
	}
    /**
     * Runs the request on a worker thread and reports only through `handler`. A first page fills
     * the list before the message is sent; a later page is appended by the handler.
     */
    private void getCorrelationInfo() throws Exception{
    	// Made visible here and hidden by handler after any outcome, including failure.
    	pb.setVisibility(View.VISIBLE);
    		doSomethingInWorkThread(new Runnable() {

    			@Override
    			public void run() {
    				try {
    					List<ClassCircleReplyAboutMeEntity> list=internetService.getCorrelationInfo(page+"", pageSize+"");
    					// If the service returns a null list, size() throws, and the catch reports
    					// it as a failure.
    					if(list.size()!=0){
    						if(loadType.equals("one")){
                                replyList=list;
                                handler.obtainMessage(GET_REPLYLIST_SUCCESS).sendToTarget();
    						}else{
    							// The page is appended onto `replyList` by the handler on the
    							// UI thread.
    							handler.obtainMessage(GET_REPLYLIST_SUCCESS, list).sendToTarget();
    						}
    					}else{
    						// An empty first page shows the empty view. An empty later page only
    						// tells the user that all data is loaded, and the current rows stay.
    						if(loadType.equals("one")){
    							handler.obtainMessage(Get_Message_None).sendToTarget();
    						}else{
    							handler.obtainMessage(Get_NewsList_All).sendToTarget();
    						}
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    					handler.obtainMessage(GET_REPLYLIST_FAIL).sendToTarget();
    				}
    			}
    		});
    }
    /**
     * Appends in order without checking for duplicates. For example, 10 rows plus a page of 4
     * gives 14 rows.
     */
    private void setReplay(List<ClassCircleReplyAboutMeEntity> list){
    	if(replyList==null){
    		replyList=new ArrayList<ClassCircleReplyAboutMeEntity>();
    	}
    	for(int i=0;i<list.size();i++){
    		replyList.add(list.get(i));
    	}
	}
	/**
	 * Initialized as a field, so it exists before onCreate calls getCorrelationInfo. Its
	 * handleMessage runs on the UI thread.
	 */
	private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
        	switch (msg.what) {
				case GET_REPLYLIST_SUCCESS:
					 if(msg.obj!=null){
						 setReplay((List<ClassCircleReplyAboutMeEntity>)msg.obj);
					 }
					 // On a first load msg.obj is null, because the worker already set replyList.
					 // On a later page, obj carries the new rows and setReplay has just appended
					 // them.
					 if(replyList!=null){
						 if(replyList.size()!=0){
							 // A first load builds a new adapter. Later pages only notify, unless
							 // no adapter exists yet.
							 if(loadType.equals("one")||adapter==null){
	                       		 mListView.setVisibility(View.VISIBLE);
	                       		 adapter=new ReplyAboutMeAdapter(replyList,context);
	                       		 mListView.setAdapter(adapter);
	                       	 }else{
	                       		 adapter.notifyDataSetChanged();
	                       	 }
						 }else{
							 findViewById(R.id.noMsg).setVisibility(View.VISIBLE);
		                     mListView.setVisibility(View.GONE);
						 }
                       }else{
                    	 findViewById(R.id.noMsg).setVisibility(View.VISIBLE);
                    	 mListView.setVisibility(View.GONE);
                       }
                      
                       break;
				case Get_Message_None:
					findViewById(R.id.noMsg).setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					break;
				case Get_NewsList_All:
					showMsgShort("已加载全部数据");
					break;
				case GET_REPLYLIST_FAIL:
					showMsgShort("加载失败");
					break;
				default:
					break;
			}
            pb.setVisibility(View.GONE);
        };
    };
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
	@Override
	public void onRefresh() {
		// After 500 ms, paging is reset and replyList is replaced with an empty list before page
		// one is fetched again. onLoad stops the refresh indicator right after the request is
		// started, not when the request ends.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setData();
				replyList=new ArrayList<ClassCircleReplyAboutMeEntity>();
				try {
					getCorrelationInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				onLoad();

			}
		}, 500);
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			

			@Override
			public void run() {
				// loadType stays "more" until setData runs again. page is increased before the
				// request, for example from 1 to 2, and stays increased whatever the outcome.
				loadType="more";
				page++;
				try {
					getCorrelationInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				onLoad();
			}
		}, 500);
	}
	@Override
	public void onScrollListener(int position) {
		
	}
	@Override
	public void onScrollListenerBottom() {
		
	}
	private void setData(){
		page=1;
		pageSize=10;
		loadType="one";
	}
	private void onLoad() {
		// Builds the current time as the text shown as the last refresh time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");       
		Date   curDate   =   new   Date(System.currentTimeMillis());
		String date     =   formatter.format(curDate);
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(date);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		// Only a returned intent whose del extra equals "true" reloads from page one. A null
		// intent or any other value leaves the list as it is.
		if(data!=null){
			try {
			if(data.getStringExtra("del")!=null){
				if(data.getStringExtra("del").equals("true")){
					setData();
					replyList=new ArrayList<ClassCircleReplyAboutMeEntity>();
					 getCorrelationInfo();
					}
				}
			} catch (Exception e) {
				if(e!=null){
					e.printStackTrace();
				}
			}	
		}
	}
}
