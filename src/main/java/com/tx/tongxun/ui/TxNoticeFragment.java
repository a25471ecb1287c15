/*
 * Shows a list of notices in a fragment. The InternetService is built on attach, and the ListView
 * is looked up once the activity exists. Every onResume fetches one page on a shared single-thread
 * pool, and a main-thread Handler then binds the result or shows a network toast. onResume and
 * onPause also report the page to Baidu Mobile Stats.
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

public class TxNoticeFragment extends Fragment{
	private Context context;
	private ListView listview;
	private View view;
	private InternetService internetService;
	private final int Get_Notice_Success = 0x1;
	private final int Get_Notice_Fail = 0x2;
	

	private List<NewsBean> noticeList=null;
	/**
	 * Always requests the first page of ten, since nothing here changes page or pagesize.
	 */
	private int page =1;
	private int pagesize = 10;
	

	public TxNoticeFragment() {
		
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		
		view = inflater.inflate(R.layout.fragment_tx_notice, container, false);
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
	
	/**
	 * Called from onAttach, so the service exists before onResume triggers getNotices.
	 */
	public void initData(){
		 internetService= new InternetService(context);
	}
	public void initView() {
		 listview = (ListView) view.findViewById(R.id.class_notice);


	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume and replaces the adapter rather than appending to it.
		getNotices();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	public void getNotices(){
		ThreadManager.getSinglePool().execute(new Runnable(){

			@Override
			public void run() {
				try {
					// noticeList is written on the pool thread and read by the Handler only after
					// the success message arrives.
					noticeList = internetService.getNoticeList("61045676-a049-4e72-9512-feed478ae5b2", page, pagesize);
					
					handler.obtainMessage(Get_Notice_Success).sendToTarget();
				} catch (Exception e2) {
					if(e2!=null)
					e2.printStackTrace();
					handler.obtainMessage(Get_Notice_Fail).sendToTarget();
				}
				
			}
			
		});
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Get_Notice_Success:
				listview.setAdapter(new NoticeListAdapter(noticeList,context));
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
