/*
 * Loads the page at the address from InternetService.getProduceUrl into a WebView. The order of
 * calls matters: initView builds the handler before getUrl starts the worker thread that posts to
 * it. The worker posts complete after it stores url, and the handler then loads the page on the
 * main thread. If the fetch throws, the worker posts failed, and the handler shows a busy message
 * and finishes. A spinner and loading title stay until onPageFinished sets the page title.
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

public class GardenProduce extends BaseActivity {
	private WebView wv;
	private InternetService internetService;
	private LinearLayout back;
	private TextView backTv;
	/**
	 * Set in initView, which runs before getUrl, so the worker thread never posts to a null
	 * handler.
	 */
	private Handler handler;
	private String url;
	private final int complete = 1;
	private final int failed = 2;
	private ProgressBar pb;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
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
		wv = (WebView) findViewById(R.id.web_wv);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);// 将页面缩小至可看到最
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.getSettings().setLoadWithOverviewMode(true);
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		// title and pb are assigned after this client is set. The callback still finds them
		// because it can fire only after loadUrl, which the handler calls later.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				title.setText("园所介绍");
				pb.setVisibility(View.GONE);
			}
		});
		title = (TextView) findViewById(R.id.title_name);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		pb = (ProgressBar) findViewById(R.id.loading_title);
		internetService = new InternetService(GardenProduce.this);

		pb.setVisibility(View.VISIBLE);
		title.setText("加载中...");
		back.setOnClickListener(this);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case complete:
					// The worker thread stored url before it sent complete, so the value is ready
					// here.
					wv.loadUrl(url);
					break;
				case failed:
					showMsgLong("服务忙");
					finish();
					break;
				default:
					break;
				}
			}
		};
	}

	public void getUrl() throws Exception {
		doSomethingInWorkThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Any failure, either in the call or in InternetService, is turned into the
					// failed message instead of crashing the worker.
					url = internetService.getProduceUrl();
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

	@Override
	public void onClick(View v) {
		// The back button's listener is this activity, so its clicks are handed to BaseActivity
		// here.
		super.onClick(v);
	}
}
