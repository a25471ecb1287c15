/*
 * Shows a web page in a JavaScript-enabled WebView under a fixed title. On creation it configures
 * the view, then getUrl posts code 1 from a work thread to a main-thread Handler, which loads the
 * url field into the WebView. Code 2 instead shows a long toast and finishes the activity. The
 * title shows a loading text until the page finishes, when the text changes and the spinner hides.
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

@SuppressLint("SetJavaScriptEnabled")
public class TeachPlan extends BaseActivity{
	private LinearLayout back;
	private TextView title;
	private ProgressBar pb;
	private InternetService internetService;
	private Handler handler;
	private final int complete =1;
	private final int failed =2;
	private String url;
	private WebView wv;
	private TextView backTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initView();
		MyApplication.getInstance().addActivity(TeachPlan.this);
		try {
			getUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressLint("HandlerLeak")
	public void initView(){
		wv=(WebView) findViewById(R.id.web_wv);
		// The page can be zoomed, starts zoomed out and is laid out in a single column.
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.getSettings().setLoadWithOverviewMode(true);
		backTv=(TextView) findViewById(R.id.back_tv);
		wv.getSettings().setJavaScriptEnabled(true);
		backTv.setText(getLastPageTitle(TeachPlan.this));
		// Set before title and pb are looked up; this works because onPageFinished only runs after
		// loadUrl, and by then both are assigned.
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				title.setText("教学计划");
				pb.setVisibility(View.GONE);
			}
		});
		title=(TextView) findViewById(R.id.title_name);
		back=(LinearLayout) findViewById(R.id.title_back_btn);
		pb=(ProgressBar) findViewById(R.id.loading_title);
		internetService=new InternetService(TeachPlan.this);
		pb.setVisibility(View.VISIBLE);
		title.setText("加载中...");
		back.setOnClickListener(this);
		// Created in initView on the main thread, so both cases run there and may touch the
		// WebView.
		handler =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case complete:
					wv.loadUrl(url);
					break;
				case failed:
					showMsgLong("服务忙");
					TeachPlan.this.finish();
					break;

				default:
					break;
				}
			};
		};
	}
	/**
	 * Only posts the success code; the Handler then loads whatever url holds at that moment.
	 */
	public void getUrl() throws Exception{
		doSomethingInWorkThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					handler.obtainMessage(complete).sendToTarget();
				} catch (Exception e) {
					if(e!=null){
						e.printStackTrace();
					}
					handler.obtainMessage(failed).sendToTarget();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
