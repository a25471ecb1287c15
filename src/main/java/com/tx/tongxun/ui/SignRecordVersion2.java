/*
 * Shows a paged list of sign-in records, with the user's avatar in a list header and a "load more"
 * footer. onCreate builds the views and a main-thread Handler, then picks the teacher or the
 * regular first-page fetch by role name. Each fetch Runnable runs through the BaseActivity
 * work-thread helpers, fills the shared data list and num, then posts a message code. The Handler
 * turns that code into creating the adapter, refreshing it and advancing currentPage, or a short
 * toast. The first page must succeed before the footer is used, because the page-complete branch
 * calls updateList on the adapter that the first-load branch creates.
 */
package com.tx.tongxun.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.adapter.SignAdapter;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.SignEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;

import java.util.ArrayList;
import java.util.List;

public class SignRecordVersion2 extends BaseActivity {
	// 返回按钮
	private LinearLayout back;
	private TextView title;
	private TextView backTv;
	private TextView loadMore;
	private ListView signList;
	// 显示头像
	private ImageView headHead;
	private ProgressBar loadingMore;
	private ProgressBar loading;
	private InternetService internetService;
	// 打卡记录
	private List<SignEntity> data;
	private SignAdapter adapter;
	private View footView;
	private View headView;
	private LayoutInflater inflater;
	// 数据数量
	private int num;
	private DatabaseService dbService;
	/**
	 * Receives the message codes declared below and runs their handling on the main thread, so
	 * worker Runnables never touch views directly.
	 */
	private Handler handler;
	// 当前页码
	private int currentPage;
	// data update complete
	private final int dataloadcomplete = 1;
	// data update fail(system)
	private final int dataloadfail = 2;
	// page update complete
	private final int pageloadcomplete = 3;
	// page update fail
	private final int pageloadfail = 4;
	// no more data
	private final int noMoreData = 5;
	private ImageLoader loader;
	private DisplayImageOptions option;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_signrecord_version2);
		initView();
		MyApplication.getInstance().addActivity(this);
		try {
			// A null user or role name throws here and is caught, so no load starts and the list
			// keeps no adapter.
			if (BaseActivity.getUser_2().getRoleName().equals("teacher")) {
				getDataForTecher();
			} else {
				getData();
			}
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	public void initView() {
		dbService = new DatabaseService(this);
		loader = ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic).showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(true).build();

		inflater = LayoutInflater.from(this);
		footView = inflater.inflate(R.layout.foot_load_more, null);
		headView = inflater.inflate(R.layout.head_sign, null);
		headHead = (ImageView) headView.findViewById(R.id.sign_head_head);
		loadMore = (TextView) footView.findViewById(R.id.load_more_text);
		title = (TextView) findViewById(R.id.title_name);
		backTv = (TextView) findViewById(R.id.back_tv);
		loadingMore = (ProgressBar) footView.findViewById(R.id.loading_More);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		signList = (ListView) findViewById(R.id.sign_list);
		internetService = new InternetService(this);
		data = new ArrayList<SignEntity>();
		loading = (ProgressBar) findViewById(R.id.loading_title);
		// Header and footer are added before any adapter is set in the Handler, since older
		// Android versions reject headers added after setAdapter.
		signList.addFooterView(footView);
		signList.addHeaderView(headView);

		try {
			// The avatar loads only when a path exists; the options show defaultpic while loading
			// and error_pic for an empty URI or a failure, caching in memory and on disk.
			if (BaseActivity.getUser_2().getMemberHeadPath() != null) {
				loader.displayImage(BaseActivity.getUser_2().getMemberHeadPath(), headHead, option, new AnimateFirstDisplayListener());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		title.setText("打卡记录");
		back.setOnClickListener(this);
		backTv.setText(this.getLastPageTitle(this));
		// Footer clicks reach onClick, which requests the next page when the clicked id is
		// R.id.foot.
		footView.setOnClickListener(this);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Every message first hides both spinners and restores the footer text, so the
				// failure branches also clear the loading state.
				loading.setVisibility(View.GONE);
				loadingMore.setVisibility(View.GONE);
				loadMore.setText("加载更多");

				switch (msg.what) {
				case dataloadcomplete:
					adapter = new SignAdapter(SignRecordVersion2.this, data);
					signList.setAdapter(adapter);
					break;
				case dataloadfail:
					showMsgShort("服务忙");
					// A failed first page closes the screen instead of leaving an empty list.
					SignRecordVersion2.this.finish();
					break;
				case pageloadcomplete:
					// data already holds the appended page from getNextPage; currentPage advances
					// only here, so a failed or empty page is asked for again on the next click.
					adapter.updateList(data);
					currentPage++;
					break;
				case pageloadfail:
					showMsgShort("服务忙,请重试");
					break;
				case noMoreData:
					showMsgShort("没有更多了");
					break;
				}
			}

		};
	}

	public void getData() throws Exception {
		loading.setVisibility(View.VISIBLE);
		doSomethingInWorkThread("getData", new Runnable() {

			public void run() {
				currentPage = 1;
				try {
					// The first argument is the page number. The service is called twice with the
					// same arguments (1, 10, 0): index 0 gives the record list and index 1 the
					// count kept in num.
					data = (List<SignEntity>) internetService.getSignRecord(1, 10, 0)[0];
					num = (Integer) internetService.getSignRecord(1, 10, 0)[1];
					handler.obtainMessage(dataloadcomplete).sendToTarget();
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
					handler.obtainMessage(dataloadfail).sendToTarget();
				}
			}
		});
	}

	public void getDataForTecher() throws Exception {
		// Unlike getData, this path does not show the title spinner before fetching.
		doSomethingInWorkThread1(new Runnable() {
			public void run() {
				currentPage = 1;
				try {
					data = (List<SignEntity>) internetService.getSignRecordForTeacher(1, 10, 0)[0];
					num = (Integer) internetService.getSignRecordForTeacher(1, 10, 0)[1];
					handler.obtainMessage(dataloadcomplete).sendToTarget();
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
					handler.obtainMessage(dataloadfail).sendToTarget();
				}
			}
		});
	}

	public void getNextPage() throws Exception {
		loadMore.setText("正在加载...");
		loadingMore.setVisibility(View.VISIBLE);
		doSomethingInWorkThread("getData", new Runnable() {

			public void run() {
				try {
					Object[] o = null;
					if (getUser_2().getRoleName().equals("teacher")) {
						// Requests the page after the last loaded one, passing the count from the
						// previous response; after the first load currentPage is 1, so page 2 is
						// requested.
						o = internetService.getSignRecordForTeacher(currentPage + 1, 10, num);
					} else {
						o = internetService.getSignRecord(currentPage + 1, 10, num);
					}
					List<SignEntity> d = (List<SignEntity>) o[0];
					num = (Integer) o[1];
					// Items are appended on the worker thread before the Handler refreshes the
					// adapter, and num is replaced by the newest count.
					data.addAll(d);
					// An empty page means the end of the list; noMoreData leaves currentPage
					// unchanged.
					if (d.size() == 0) {
						handler.obtainMessage(noMoreData).sendToTarget();
					} else {
						handler.obtainMessage(pageloadcomplete).sendToTarget();
					}

				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
					handler.obtainMessage(pageloadfail).sendToTarget();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Only the footer id is handled here; other ids go just to the superclass handler.
		case R.id.foot:
			try {
				getNextPage();
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
