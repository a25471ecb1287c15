/*
 * Searches as the user types and lists the results. Each edit hides the progress bar, calls
 * shutdownByName with "search" and then calls search, which resets sel, shows the progress bar and
 * runs the query on a worker thread. The worker stores its result in sel and posts a completion or
 * exception message. The handler hides the progress bar and then either shows the results, with a
 * no-data message for an empty list, or runs the network check.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.SearchAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.SearchEntity;
import com.tx.tongxun.service.InternetService;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning for the anonymous, non-static Handler created in initView.
 */
@SuppressLint("HandlerLeak")
public class SearchActivity extends BaseActivity {

	private EditText search;

	private ListView list;

	private TextView noData;

	private final int WHAT_TIME_UP = 1;

	private final int WHAT_EXCEPTION = 2;

	private final int WHAT_SEARCH_COMPLETE = 3;

	private final int time = 2;

	/**
	 * Shared between threads: reset on the UI thread in search, replaced by the worker, and read
	 * by the handler.
	 */
	private List<SearchEntity> sel;

	private TextView cancle_search;

	private ProgressBar searching;

	private InternetService internetService;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		MyApplication.getInstance().addActivity(this);
		initView();
	}

	public void initView() {
		search = (EditText) findViewById(R.id.search_editText);
		searching = (ProgressBar) findViewById(R.id.searching);
		searching.setVisibility(View.GONE);
		list = (ListView) findViewById(R.id.search_list);
		noData = (TextView) findViewById(R.id.search_nodata);
		cancle_search = (TextView) findViewById(R.id.cancle_search);
		cancle_search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		internetService = new InternetService(this);

		// Every text change cancels the running search and starts a new one
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				searching.setVisibility(View.GONE);
				// Uses the same name, "search", that search() gives to its worker.
				shutdownByName("search");
				try {
					// An emptied field also reaches this point and searches with an empty string.
					search();
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
				}
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				searching.setVisibility(View.GONE);
				switch (msg.what) {
				case WHAT_EXCEPTION:
					checkNetWork();
					break;
				case WHAT_SEARCH_COMPLETE:
					// A fresh adapter is set on every completion and replaces the previous
					// results.
					list.setAdapter(new SearchAdapter(SearchActivity.this, sel));
					noData.setVisibility(View.GONE);
					// The message quotes the field's text at display time, which can differ from
					// the query if the user kept typing.
					if (sel.size() == 0) {
						noData.setVisibility(View.VISIBLE);
						noData.setText("没有 \"" + search.getText().toString()
								+ "\" 相关的结果");
					}
					break;
				}
			}
		};
	}

	public void search() throws Exception {
		sel = new ArrayList<SearchEntity>();
		searching.setVisibility(View.VISIBLE);
		doSomethingInWorkThread("search", new Runnable() {

			@Override
			public void run() {
				try {
					// The text is read when the worker runs, not at the moment of the edit.
					sel = internetService.search(search.getText().toString());
					handler.obtainMessage(WHAT_SEARCH_COMPLETE).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(WHAT_EXCEPTION).sendToTarget();
					if (e != null) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without a transition animation. Every other key is passed on to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)// 监控手机上的返回键是否被按下
		{
			finish();// 结束当前活动
			// Passing zero for both animations removes the exit transition.
			overridePendingTransition(0, 0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
