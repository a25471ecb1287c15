/*
 * Shows the mailbox as a paged list: getData fetches the first page on a worker thread, and the
 * handler wraps the result in a new MailAdapter. The footer's load-more button fetches further
 * pages, which the handler appends. Both fetches run through doSomethingInWorkThread under the
 * name "get" and report back by message code, so list and view changes happen on the main thread.
 * Users whose role is not "company" get a write button, and a successful send reloads from page 1.
 */
package com.tx.tongxun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.MailAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.MailEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.InputUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 园长信箱列表界面
 */
public class LeaderMailboxActivity extends BaseActivity {

	private List<MailEntity> mails;
	private TextView title, load_more, noData, backTv, write;
	private ListView list;
	private LinearLayout back, input;
	private InternetService internetService;
	private DatabaseService dbService;
	private ProgressBar pb;
	private Handler handler;
	private MailAdapter adapter;
	/**
	 * Every message hides the progress bar.
	 */
	private final int data_load_complete = 1;
	private final int data_load_failed = 2;
	private final int data_load_more = 3;
	private final int data_load_all = 4;
	private LayoutInflater inflater;
	private View footView;
	/**
	 * Holds the last page loaded, starting at 1; loadMore asks for page + 1, and the handler
	 * increments page only when that page came back non-empty.
	 */
	private int page = 1;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mailbox_list);
		initView();
		MyApplication.getInstance().addActivity(this);
		try {
			// initView must run first, since getData uses pb, handler and internetService, which
			// are set there.
			getData(page, pageSize);
		} catch (Exception e) {
			if(e!=null){
			e.printStackTrace();}
		}
	}

	public void initView() {
		internetService = new InternetService(this);
		dbService = new DatabaseService(this);
		title = (TextView) findViewById(R.id.title_name);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		write = (TextView) findViewById(R.id.title_write);
		list = (ListView) findViewById(R.id.leader_mail_list);
		pb = (ProgressBar) findViewById(R.id.loading_title);
		mails = new ArrayList<MailEntity>();
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		title.setText("园长信箱");
		noData = (TextView) findViewById(R.id.mail_noData);
		input = (LinearLayout) findViewById( R.id.replyBox_mail);
		inflater = LayoutInflater.from(this);
		footView = inflater.inflate(R.layout.foot_load_more, null);
		load_more = (TextView) footView.findViewById(R.id.load_more_text);
		list.addFooterView(footView);
		back.setOnClickListener(this);
			if (!getUser_2().getRoleName().equals("company")) {
			write.setVisibility(View.VISIBLE);
		}
		load_more.setOnClickListener(this);
		write.setOnClickListener(this);
		// Created here on the main thread before getData starts any worker, so messages that
		// arrive are always handled by it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				pb.setVisibility(View.GONE);
				switch (msg.what) {
				case data_load_complete://初始化
					// The adapter is rebuilt on every full load because getData replaced mails
					// with a new list object; it is also given the reply box.
					adapter = new MailAdapter(LeaderMailboxActivity.this,
							mails,input);
					noData.setVisibility((mails.size() == 0) ? View.VISIBLE
							: View.GONE);
					list.setAdapter(adapter);
					load_more.setText("点击加载更多");
					list.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {
							// Hides the reply box and its keyboard when the finger lifts;
							// returning false lets the list still scroll and handle clicks.
							if(arg1.getAction()==MotionEvent.ACTION_UP&&
									input.getVisibility()==View.VISIBLE){
								InputUtil.HideKeyboard(input.findViewById(R.id.input_content));
								input.setVisibility(View.GONE);
							}
							return false;
						}
					});
					break;
				case data_load_failed://页面加载失败，执行check方法
					checkNetWork();
					break;
				case data_load_more:// the next page is added to the list shown
					// msg.obj is the non-empty page list posted by loadMore.
					mails.addAll((List<MailEntity>) msg.obj);
					page++;
					adapter.notifyDataSetChanged();
					break;
				case data_load_all:
					load_more.setText("已加载全部数据");
					break;
				}
			}
		};
	}

	/**
	 * 获得邮箱列表
	 * 
	 */
	public void getData(final int page, final int pageSize) throws Exception {
		pb.setVisibility(View.VISIBLE);
		doSomethingInWorkThread("get",
				new Runnable() {

					@Override
					public void run() {
						try {
							// mails is reassigned on the worker before the message is sent, so the
							// handler reads the new list when it builds the adapter.
							mails = internetService.getMail(page, pageSize);
							handler.obtainMessage(data_load_complete)
									.sendToTarget();
						} catch (Exception e) {
							System.out.println("getdata exception");
							handler.obtainMessage(data_load_failed).sendToTarget();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.load_more_text:
			try {
				// With page 1 loaded this requests page 2; page itself only changes when the
				// data_load_more message is handled.
				loadMore(page + 1, pageSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.title_write:
			Intent i = new Intent();
			// Opens the send screen through an implicit action with request code 4, the code
			// onActivityResult checks.
			i.setAction("youzi.activity.SendMailActivity");
			Bundle b = new Bundle();
			b.putString("lastPageTitle", "园长信箱");
			i.putExtras(b);
			startActivityForResult(i, 4);
			break;

		}
	}

	private void loadMore(final int page, final int pageSize) throws Exception {
		pb.setVisibility(View.VISIBLE);
		doSomethingInWorkThread("get",
				new Runnable() {

					@Override
					public void run() {
						try {
							List<MailEntity> mlist = internetService.getMail(
									page, pageSize);
							if (mlist.size() != 0) {
								// The handler appends the page to the same list object the adapter
								// holds, instead of replacing it as getData does.
								handler.obtainMessage(data_load_more, mlist)
										.sendToTarget();
							} else {
								handler.obtainMessage(data_load_all)
										.sendToTarget();// 没有更多数据
							}

						} catch (Exception e) {
							System.out.println("getdata exception");
							handler.obtainMessage(data_load_failed).sendToTarget();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK combined with request code 4 triggers a reload; other results leave the
		// list as it is.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// Reloads from the first page after a mail is sent successfully.
			case 4:// 发送成功， 刷新
				try {
					// Resetting page inside the call means later load-more presses start again
					// from page 2.
					getData(page = 1, pageSize);

				} catch (Exception e) {
					if(e!=null)
					e.printStackTrace();
				}
				break;
			}
		default:
			break;
		}
	}
}
