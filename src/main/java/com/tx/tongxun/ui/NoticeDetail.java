/*
 * Shows one notice from the NewsBean passed in the Intent and runs its three network actions on
 * worker threads. Each result comes back to the UI thread through one Handler, whose what code
 * decides between opening the unread list, closing after a deletion or showing a failure.
 */
package com.tx.tongxun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tx.tongxun.entity.NewsBean;
import com.tx.tongxun.entity.NoReadNoticeEntity;
import com.tx.tongxun.util.GetWebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 公告详情
 * <p>
 * Started by NoticeListAdapter with "url" (the notice's uid), "notice" (the NewsBean of the row)
 * and "lastPageTitle". Shows the title, publisher, date and view count, and the text as HTML,
 * which holds the notice's picture as an img tag. Opening it records one visit (getVisits); the
 * publisher may delete the notice (delNoticeByID), which closes the screen. The publisher of a
 * class notice may open the list of the class's parents who have not read it
 * (ContactNoReadParentsActivity with "studentlist").
 */
public class NoticeDetail extends BaseActivity {

	/**
	 * Any status other than 1 from delNoticeByID, and any exception, is reported as Del_Failed.
	 */
	private final int Del_Success = 1;
	private final int Del_Failed = 0;
	private final int No_Read = 2;
	/** 班级公告的类型 */
	private static final String classNotice = "81679775-9605-4a59-b7c7-52c6bd53cd7a";
	private NewsBean notice;
	private String newsUid;
	private TextView delete;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		MyApplication.getInstance().addActivity(this);
		newsUid = getIntent().getStringExtra("url");
		// The screen needs the "notice" extra, because every header field below reads from it; its
		// date has the 'T' replaced, so yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd HH:mm:ss.
		notice = (NewsBean) getIntent().getSerializableExtra("notice");
		findViewById(R.id.title_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.back_tv)).setText(getLastPageTitle(this));
		((TextView) findViewById(R.id.title_name)).setText("公告详情");
		((TextView) findViewById(R.id.notice_title)).setText(notice.getNews_title());
		((TextView) findViewById(R.id.notice_publisher)).setText(notice.getNews_publisher());
		((TextView) findViewById(R.id.notice_date)).setText(notice.getNews_createDate().replace("T", " "));
		((TextView) findViewById(R.id.notice_visits)).setText("浏览：" + notice.getNews_ClicksCount());
		((WebView) findViewById(R.id.notice_content)).loadDataWithBaseURL(null,
				notice.getNews_content(), "text/html", "utf-8", null);
		delete = (TextView) findViewById(R.id.title_complete_btn);
		// 发布人本人可以删除
		if (getUser_2().getUserID().equals(notice.getNews_memberUid())) {
			// The delete button, and within that branch the unread entry, appear only when the
			// current user's ID equals the publisher uid; for anyone else neither is shown or
			// clickable.
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(this);
			if (classNotice.equals(notice.getNews_type_uid())) {
				findViewById(R.id.notice_no_read).setVisibility(View.VISIBLE);
				findViewById(R.id.notice_no_read).setOnClickListener(this);
			}
		}
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread and may
		// touch views and start screens.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Re-enabled for every message, including No_Read, which never disabled it.
				delete.setEnabled(true);
				if (msg.what == No_Read) {
					Intent intent = new Intent(NoticeDetail.this, ContactNoReadParentsActivity.class);
					// The list is cast back to the ArrayList the worker put in obj and travels to
					// the next screen as a Serializable extra.
					intent.putExtra("studentlist", (ArrayList<NoReadNoticeEntity>) msg.obj);
					intent.putExtra("lastPageTitle", "公告详情");
					startActivity(intent);
				} else if (msg.what == Del_Success) {
					showMsgShort("删除成功");
					finish();
				} else {
					showMsgShort("删除失败");
				}
			}
		};
		// 记录访问量
		doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A failed visit count is only logged; the screen keeps showing the count it
					// already has.
					getInternetService(NoticeDetail.this).getVisits(notice.getNews_memberUid(), newsUid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.notice_no_read) {
			doSomethingInWorkThread(new Runnable() {
				@Override
				public void run() {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("newsUid", newsUid));
					// Asks the ModeNewsNoRead service for the notice's unread parents; a null
					// reply means the request failed, and the network error is then shown on the
					// UI thread through handler.post.
					String json = GetWebService.getResponse("ModeNewsNoRead", params, GetWebService.localUrl);
					if (json != null) {
						ArrayList<NoReadNoticeEntity> list = new Gson().fromJson(json,
								new TypeToken<ArrayList<NoReadNoticeEntity>>() {
								}.getType());
						handler.obtainMessage(No_Read, list).sendToTarget();
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showNetwrokException();
							}
						});
					}
				}
			});
		} else if (v.getId() == R.id.title_complete_btn) {
			// Disabled before the request so repeated taps cannot send more deletions; the handler
			// enables it again.
			delete.setEnabled(false);
			doSomethingInWorkThread(new Runnable() {
				@Override
				public void run() {
					int status = Del_Failed;
					try {
						status = getInternetService(NoticeDetail.this).delNoticeByID(newsUid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.obtainMessage(status == 1 ? Del_Success : Del_Failed).sendToTarget();
				}
			});
		}
	}
}
