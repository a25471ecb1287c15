/*
 * Shows a web page whose address comes from the server, and goes on to MainActivity when the enter
 * button is tapped or when the address comes back empty. The worker runnable fetches the address
 * and passes it to the handler, which loads it into the WebView.
 */
package com.tx.tongxun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;

/**
 * 家长登录后的过渡页：显示服务器提供的家长页面（wap），点击进入主界面
 */
public class TurnNewActivity extends BaseActivity {

	private WebView webView;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_turn_new);
		MyApplication.getInstance().addActivity(this);
		webView = (WebView) findViewById(R.id.turn_new_web);
		Button enter = (Button) findViewById(R.id.turn_new_enter);
		enter.setOnClickListener(this);
		// Created in onCreate, so the handler runs on the main thread. It ignores the what code.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String url = (String) msg.obj;
				if (TextUtils.isEmpty(url)) {
					enterMain();
				} else {
					webView.loadUrl(url);
				}
			}
		};
		doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
				String url = null;
				try {
					url = getInternetService(TurnNewActivity.this).getLoadUrl();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed fetch leaves url null, which the handler treats like an empty address
				// and opens MainActivity at once.
				handler.obtainMessage(1, url).sendToTarget();
			}
		});
	}

	private void enterMain() {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing takes this page off the back stack, so going back from MainActivity does not
		// return here.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.turn_new_enter) {
			enterMain();
		}
	}
}
