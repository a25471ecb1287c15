/*
 * Shows the service list in a grid, first from the local database and then merged with the list
 * fetched from the network. initData loads the stored services, seeding the database from a
 * built-in array on first run, records their titles and creates the adapter. getService then
 * fetches on a worker thread, appends each service whose title is not yet stored, replaces its
 * database row, and posts to handler, which hides the progress bar and refreshes the adapter.
 */
package com.tx.tongxun.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.ServiceManageAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ServiceEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务管理主界面
 */
public class ServiceManageActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout back;
	private TextView backTv;
	private TextView title;
	private InternetService internetService;

	private ServiceManageAdapter adapter;
	/**
	 * What codes for handler; both hide the progress bar, and only data_load_complete refreshes
	 * the grid.
	 */
	private final int data_load_complete = 1;
	private final int data_load_failed = 2;
	private Handler handler;
	private GridView list;
	private List<ServiceEntity> services;
	/**
	 * Static reference to the live screen, set in onCreate and cleared in onDestroy only while it
	 * still points to this instance, so a newer screen's value is kept.
	 */
	private static Context instance;
	private DatabaseService dbService;
	private List<String> titles;
	private ProgressBar loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_manage);
		MyApplication.getInstance().addActivity(this);
		initView();
		// initData has to run before getService, whose worker reads titles, services and adapter
		// created there.
		initData();
		instance = this;
		try {
			this.getService();
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
	}

	public void initView() {
		internetService = new InternetService(this);
		loading=(ProgressBar) findViewById(R.id.loading_title);
		dbService = new DatabaseService(ServiceManageActivity.this);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_name);
		title.setText("管理");
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		list = (GridView) findViewById(R.id.manage_service_list);
		// 数据加载控制
		handler = new Handler() {
			public void handleMessage(Message msg) {
				loading.setVisibility(View.GONE);
				switch (msg.what) {
				case data_load_complete:
					adapter.updateData(services);
					break;
				}
			}
		};
	}

	/**
	 * 获取全部的服务
	 * 
	 **/
	public void getService() throws Exception {
		loading.setVisibility(View.VISIBLE);
		this.doSomethingInWorkThread("get", new Runnable() {

			@Override
			public void run() {
				try {
					List<ServiceEntity> s = internetService
							.getServiceFromInternet();
					for (int i = 0; i < s.size(); i++) {
						boolean isSkip = false;
						// Compares each fetched title with every stored one; a match skips it, so
						// stored services are neither added again nor rewritten.
						for (int o = 0; o < titles.size(); o++) {
							if (s.get(i).getTitle().equals(titles.get(o))) {
								isSkip = true;
							}
						}
						if (!isSkip) {
							services.add(s.get(i));
							// Deleting by title before saving keeps one database row per title.
							dbService.deleteServiceByTitle(s.get(i).getTitle());
							dbService.saveServiece(s.get(i));
						}
					}
					// services was changed on the worker thread and is handed to the adapter on
					// the main thread here.
					handler.obtainMessage(data_load_complete).sendToTarget();
				} catch (Exception e) {
					if (e != null)
						e.printStackTrace();
					handler.obtainMessage(data_load_failed).sendToTarget();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void initData() {
		try {
			// When the database returns nothing, the built-in array is passed to reSortService on
			// the single pool named sort, while services stays empty here, so every fetched
			// service later counts as new.
			services = dbService.getService(2);
			if (services.size() == 0) {
				final List<ServiceEntity> servicesList = new ArrayList<ServiceEntity>();
				for (int i = 0; i < com.tx.tongxun.base.service.service.length; i++) {
					servicesList.add(com.tx.tongxun.base.service.service[i]);
				}
				ThreadManager.getSinglePool("sort").execute(new Runnable() {

					@Override
					public void run() {
						try {
							System.out.println("第一次加载服务");
							dbService.reSortService(servicesList);
						} catch (Exception e) {
							if (e != null)
								e.printStackTrace();
						}
					}
				});

			}

			// Titles of the stored services, used by getService to skip fetched services already
			// present.
			titles = new ArrayList<String>();
			for (int i = 0; i < services.size(); i++) {
				titles.add(services.get(i).getTitle());
			}
			adapter = new ServiceManageAdapter(ServiceManageActivity.this,
					services);
			list.setAdapter(adapter);
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
	}

}
