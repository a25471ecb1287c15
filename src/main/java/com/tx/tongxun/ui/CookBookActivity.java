/*
 * Shows a web page in a WebView whose address is fetched on a worker thread. onCreate builds the
 * views and the handler in initView before getUrl starts the request, so both exist when the
 * worker posts back. The worker stores the address in url and posts complete or failed. The
 * handler, on the UI thread, then either loads url or shows a message and closes the activity.
 * When the page finishes, the client replaces the loading title and hides the progress bar.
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

@SuppressLint("SetJavaScriptEnabled") public class CookBookActivity extends BaseActivity{
    private WebView wv;
    private String url;
    private LinearLayout back;
    private TextView title;
    private InternetService internetService;
    private ProgressBar pb;
    private Handler handler;
    private final int complete=1;
    private final int failed=2;
    private TextView backTv;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_web);
        MyApplication.getInstance().addActivity(this);
        initView();
        try {
			getUrl();
		} catch (Exception e) {
			if(e!=null){
				e.printStackTrace();
			}
		}
    }

    public void initView() {
    	wv=(WebView)findViewById(R.id.web_wv);
    	wv.getSettings().setSupportZoom(true); 
    	wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setJavaScriptEnabled(true);
        // onPageFinished uses title and pb, which are assigned below. This works because a page
        // load only starts from the handler, after initView has returned.
        wv.setWebViewClient(new WebViewClient(){
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		title.setText("每周食谱");
        		pb.setVisibility(View.GONE);
        	}

        });
    	title=(TextView)findViewById(R.id.title_name);
    	back=(LinearLayout)findViewById(R.id.title_back_btn);
    	pb=(ProgressBar)findViewById(R.id.loading_title);
    	internetService=new InternetService(this);
    	pb.setVisibility(View.VISIBLE);
    	title.setText("加载中...");
        backTv=(TextView)findViewById(R.id.back_tv);
        backTv.setText(getLastPageTitle(this));
    	back.setOnClickListener(this);
    	// Created on the UI thread, so handleMessage runs there. Any msg.what other than the two
    	// constants above is ignored.
    	handler=new Handler(){
    		public void handleMessage(Message msg) {
    			switch(msg.what){
    			case complete:
    				wv.loadUrl(url);
    				break;
    			case failed:
    				showMsgLong("服务忙");
    				CookBookActivity.this.finish();
    				break;
    				default:
    					break;
    			}
    		}
    	};
    }

    /**
     * Returns as soon as the task is handed to doSomethingInWorkThread, and the result arrives
     * later through handler. url is written on the worker and read only after the complete message
     * is delivered. Any exception from getCookbookUrl becomes a failed message, which finishes the
     * activity.
     */
    public void getUrl() throws Exception {
    	doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					url=internetService.getCookbookUrl("", "");
					handler.obtainMessage(complete).sendToTarget();
				} catch (Exception e) {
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
