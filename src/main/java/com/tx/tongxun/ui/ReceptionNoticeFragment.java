/*
 * Lists reception notices in a fragment, fetching the first page of 10 from the server each time
 * the fragment resumes. The InternetService is created in onAttach and the list view is found in
 * onActivityCreated, so both exist before onResume starts a fetch. Results return through a
 * main-thread handler, which sets a new adapter on success or shows a network toast on failure.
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
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tx.tongxun.R;
import com.tx.tongxun.adapter.NoticeListAdapter;
import com.tx.tongxun.entity.NewsBean;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.ThreadManager;

import java.util.List;

/**
 * 接待公告
 */
public class ReceptionNoticeFragment extends Fragment {
	private Context context;
	private ListView listview;
	private View view;
	private InternetService internetService;
	private List<NewsBean> noticeList = null;
	/**
	 * Neither value changes in this class, so every fetch asks for page 1 with 10 items.
	 */
	private int page = 1;
	private int pagesize = 10;
	private final int Get_Notice_Success=1;
	private final int Get_Notice_Fail=2;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context=activity;
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_reception_notice, container, false);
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
	public void initData(){
		internetService=new InternetService(context);
	}
	public void initView(){
		listview = (ListView) view.findViewById(R.id.class_notice);

	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the page's visible time is recorded.
		StatService.onResume(this);
		// Refetches on every resume and replaces the adapter with one built on the new list.
		getNotices();
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * 获取公告列表
	 */
	public void getNotices(){
		// A single-thread pool, so repeated resumes run their fetches one after another.
		ThreadManager.getSinglePool().execute(new Runnable() {
			@Override
			public void run() {
				try{
					// This is the same reception type uid that PublishNoticeActivity sends. If the
					// call throws, a failure notice is posted and the list keeps its previous contents.
					noticeList=internetService.getNoticeList("46d478ff-5a73-40a5-983c-7fea3274df7e", page, pagesize);
					handler.obtainMessage(Get_Notice_Success).sendToTarget();
				}catch(Exception e){
					if(e != null)
						e.printStackTrace();
					handler.obtainMessage(Get_Notice_Fail).sendToTarget();
				}
			}
		});
	}
	// 数据加载完成
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Get_Notice_Success:
				// noticeList was written on the worker thread before this message was posted.
				listview.setAdapter(new NoticeListAdapter(
						noticeList, context));
				break;
			case Get_Notice_Fail:
				Toast.makeText(context, "获取通知失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
