/*
 * Opens the kindergarten page in a WebView. getUrl asks the service for the address on a worker
 * thread; the handler then loads it or, on failure, shows 服务忙 and closes the screen. The title
 * reads 加载中... and the progress bar stays visible until the WebViewClient reports that the page
 * has finished.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.service.InternetService;

public class MyChildrenGardenActivity extends BaseActivity {
	private LinearLayout back;
	private ProgressBar pb;
	private WebView wv;
	private TextView title;
	private InternetService internetService;
	private TextView backTv;
	private String url;
	private final int complete = 0x01;
	private final int failed = 0x02;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_web);
		initView();
		try {
			getUrl();
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		MyApplication.getInstance().addActivity(this);
	}

	@SuppressLint("HandlerLeak")
	public void initView() {
		wv = (WebView) this.findViewById(R.id.web_wv);
		// Allows zoom and fits the page to the screen width in a single column, with JavaScript
		// enabled for the page.
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setJavaScriptEnabled(true);
		backTv = (TextView) this.findViewById(R.id.back_tv);
		backTv.setText(this.getLastPageTitle(this));
		// The callback reads title and pb, which are assigned below. This works because no page
		// loads until the handler receives complete after getUrl.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				title.setText("我的幼儿园");
				pb.setVisibility(View.GONE);
			}
		});
		title = (TextView) this.findViewById(R.id.title_name);
		back = (LinearLayout) this.findViewById(R.id.title_back_btn);
		pb = (ProgressBar) this.findViewById(R.id.loading_title);
		internetService = new InternetService(this);
		pb.setVisibility(View.VISIBLE);
		title.setText("加载中...");
		back.setOnClickListener(this);

		// On complete, loads the url set by the worker; the worker writes the field before it
		// sends the message, so the field is set when read here.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case complete:
					wv.loadUrl(url);
					break;
				case failed:
					showMsgLong("服务忙");
					finish();
					break;
				}
			};
		};
	}

	public void getUrl() throws Exception {
		doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					url = internetService.getMyChildrenGardenUrl();
					handler.obtainMessage(complete).sendToTarget();
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
					handler.obtainMessage(failed).sendToTarget();
				}

			}
		});

	}

	/**
	 * Passes every click, including the back control's, to BaseActivity.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

}
