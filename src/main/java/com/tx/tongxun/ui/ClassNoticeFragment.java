/*
 * Shows a paged list of notices in a swipe-to-delete list, with pull-to-refresh and load-more.
 * getNotices fetches one page on a worker thread and posts the outcome to handler, which updates
 * the list on the handler's thread. The fields page, pageSize, loadType and noticeList are shared
 * by both threads. With loadType "one" a fetch replaces the list; with "more" it appends to it.
 * setData must run before a fresh load so paging restarts at page 1.
 */
package com.tx.tongxun.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tx.tongxun.R;
import com.tx.tongxun.adapter.NoticeListAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.entity.NewsBean;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.view.SlidingDeleteListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassNoticeFragment extends Fragment implements
		SlidingDeleteListView.IXListViewListener,AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener,View.OnClickListener{

	private SlidingDeleteListView mListView;
	private int page;
	private int pageSize;
	private Context context;
	private View view;
	private static DatabaseService dbHandler;
	private NoticeListAdapter adapter;
	private String loadType;
	private InternetService internetService;
	private Handler mHandler;
	private List<NewsBean> noticeList = null;
	/**
	 * Message codes sent to handler; a failed request uses the literal code 99 instead.
	 */
	private final int Get_Notice_None = 0;// 没有通知
	private final int Get_Notice_All = 2;// 已全部加载
	private final int Get_Notice_Success = 1;// 获取通知成功
	/**
	 * Stays null unless the current user's role is "student", in which case it carries that user's
	 * class id into the request.
	 */
	String newsClassuid = null;
	private TextView noMsg;




	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = (Context) activity;
		// Paging is reset here and again in onResume, so the first fetch always asks for page 1.
		setData();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_class_notice, container,
				false);
		return view;

	}





	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	public void initData() {
		internetService = new InternetService(context);
		dbHandler=new DatabaseService(context);
	}

	public void initView() {
		noMsg= (TextView) view.findViewById(R.id.noMessage);
		mListView = (SlidingDeleteListView) view
				.findViewById(R.id.class_notice);
		mHandler = new Handler();
		mListView.setPullLoadEnable(true);
		mListView.setEnableSlidingDelete(true);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setXListViewListener(this);
	}


	@Override
	public void onResume() {
		super.onResume();
		// A new empty list on every resume, so coming back to this screen reloads the first page
		// from scratch.
		noticeList=new ArrayList<>();
		setData();
		StatService.onResume(this);
		getNotices();
	}

	/**
	 * Page 1 of 15 items in replace mode; refresh and resume both rely on this reset.
	 */
	private void setData() {
		page = 1;
		pageSize = 15;
		loadType = "one";
	}


	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	public void getNotices(){
		// Shows the host activity's progress bar; handler hides it again after any message.
		NoticeActivity.pb.setVisibility(View.VISIBLE);
		if(BaseActivity.getUser_2().getRoleName().equals("student")){
			newsClassuid=BaseActivity.getUser_2().getClassUid();
		}
		BaseActivity.doSomethingInWorkThread1(new Runnable() {
			@Override
			public void run() {

				try{
					// Any exception thrown here, including one from the request, is turned into
					// message 99.
					List<NewsBean> list=internetService.getNoticeList(newsClassuid, page, pageSize);
					if(list.size()!=0){
						if(loadType.equals("one")){
							// First page is stored directly, and the adapter is built from
							// noticeList when the message is handled.
							noticeList=list;
							handler.obtainMessage(Get_Notice_Success).sendToTarget();
						}
						else{
							// A load-more page travels in msg.obj and is appended on the handler's
							// thread.
							handler.obtainMessage(Get_Notice_Success, list).sendToTarget();

						}
					}else{
						// An empty first page means there are no notices; an empty later page
						// means everything is already loaded.
						if (loadType.equals("one")) {
							handler.obtainMessage(Get_Notice_None)
									.sendToTarget();
						} else {
							handler.obtainMessage(Get_Notice_All)
									.sendToTarget();
						}

					}
				}catch (Exception e){
					handler.obtainMessage(99)
							.sendToTarget();
				}
			}
		});
	}
	/**
	 * Bound to the looper of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case Get_Notice_None:
					mListView.setVisibility(View.GONE);
					noMsg.setVisibility(View.VISIBLE);
					break;
				case Get_Notice_All:
					Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT)
							.show();
					break;
				case 99:
					Toast.makeText(context, "网络不可用，请重试",		Toast.LENGTH_SHORT)
							.show();
					if (loadType.equals("more")) {
						// Undoes the increment from onLoadMore: if page 3 fails, page drops back
						// to 2, so the next load-more asks for page 3 again.
						page--;
					}
					break;
				case Get_Notice_Success:
					mListView.setVisibility(View.VISIBLE);
					noMsg.setVisibility(View.GONE);
						if (loadType.equals("more")) {
							setNews((List<NewsBean>) msg.obj);
						}
						// Builds a new adapter on a first load, or on load-more when none exists
						// yet.
						if (loadType.equals("one") || adapter == null) {
							adapter=new NoticeListAdapter(noticeList, context);
							mListView.setAdapter(adapter);
							}
						else if(loadType.equals("more")){
							adapter.notifyDataSetChanged();
						}
					break;
			}
			// Runs for every message code, including ones with no case above.
			NoticeActivity.pb.setVisibility(View.GONE);
		};
	};
	private void setNews(List<NewsBean> list) {
		for (int i = 0; i < list.size(); i++) {
			noticeList.add(list.get(i));
		}
	}
	/**
	 * Stops the header and footer loading indicators and stamps the current time. It is called
	 * right after getNotices starts, so the indicators stop before the data arrives.
	 */
	private void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日    HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String str = formatter.format(curDate);
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(str);
	}
	@Override
	public void onRefresh() {
		// After one second, restarts paging and reloads the first page into a new list.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				
				setData();
				noticeList = new ArrayList<NewsBean>();
				getNotices();
				onLoad();
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Stays "more" until setData resets it on refresh or resume.
				loadType = "more";
				page++;
				getNotices();
				onLoad();
			}
		}, 1000);

	}
	@Override
	public void onScrollListener(int position) {
	}

	@Override
	public void onScrollListenerBottom() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long click unconsumed.
		return false;
	}
	
	
	

}
