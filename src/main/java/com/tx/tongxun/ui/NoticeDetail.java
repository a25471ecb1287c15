package com.tx.tongxun.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.NewsBean;

/**
 * 公告详情
 * <p>
 * Started by NoticeListAdapter with "url" (the notice's uid), "notice" (the NewsBean of the row)
 * and "lastPageTitle". Shows the title, publisher, date and view count, and the text as HTML,
 * which holds the notice's picture as an img tag. Opening it records one visit (getVisits); the
 * publisher may delete the notice (delNoticeByID), which closes the screen.
 */
public class NoticeDetail extends BaseActivity {

	private final int Del_Success = 1;
	private final int Del_Failed = 0;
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
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(this);
		}
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				delete.setEnabled(true);
				if (msg.what == Del_Success) {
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
		if (v.getId() == R.id.title_complete_btn) {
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
