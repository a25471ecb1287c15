/*
 * Shows the home screen: a top banner pager that advances on its own and a draggable grid of
 * service entries read from the local database. onAttach builds the shared database and preference
 * helpers and, on first open, seeds the database from the service.service array on a background
 * pool, then posts to handler1 so initData and initView rebuild the grid on the main thread. Each
 * onResume reloads serviceList, wires the grid listeners and starts a background banner fetch
 * whose completion message builds the pager adapter and a timer that posts a switch message every
 * five seconds. Drags and clicks both write the current order of serviceList back to the database
 * on the "resort" pool. Most fields are static and shared by every instance, so onAttach must run
 * before the static methods, and initData before initView.
 */
package com.tx.tongxun.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.ServiceAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.service;
import com.tx.tongxun.entity.BinnerEntity;
import com.tx.tongxun.entity.ServiceEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.service.SharedpreferencesService;
import com.tx.tongxun.util.ThreadManager;
import com.tx.tongxun.view.DynamicGridUtils;
import com.tx.tongxun.view.DynamicGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Fragment
 * 
 */
public class HomeFragment extends Fragment
{

	/**
	 * Set in onAttach; the static methods setData, initData and firstLoadService read it, so they
	 * only work after an attach.
	 */
	private static Context context;

	// 顶部轮播广告栏
	private ViewPager pager;
	// 轮播广告栏Fragment
	private List<Fragment> fragmentlist;
	// 顶部轮播广告栏信息
	private List<BinnerEntity> data;
	private List<ServiceEntity> version;
	private InternetService internetService;
	private View view;

	private static DynamicGridView serviceGrid;
	private static DatabaseService dbService;
	/**
	 * Grid entries in database order; the adapter, the click handler and the resort writes all use
	 * this list, and each initData call replaces it.
	 */
	private static List<ServiceEntity> serviceList;
	private static ServiceAdapter adapter;
	/**
	 * Created on the main thread in onAttach, so the first-load worker can post here and have the
	 * grid rebuilt on the UI thread.
	 */
	private static  Handler handler1;
	private static SharedpreferencesService spService;

	private TextView fragment_service_noData;

	private Handler handler;
	/**
	 * What values 1 and 3 mean to the banner handler; top_switch is posted by the timer thread,
	 * and case 1 in the handler is top_load_complete.
	 */
	private final int top_load_complete = 1;
	private final int top_load_failed = 2;
	private final int top_switch = 3;
	boolean isLoad = false;
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		context = activity;
		data = new ArrayList<>();
		fragmentlist = new ArrayList<>();
		dbService = new DatabaseService(context);
		spService = new SharedpreferencesService(context);
		handler1 = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				initData ();
				initView();
			}
		};
		// Any failure is only printed, so the attach carries on.
		try
		{
			//判断是否第一次加载服务项目
			if(spService.isFirstOpen())
				firstLoadService();
			//判断是否更新服务项目
			if(spService.isNeedRefreshService())
			{
				// Only clears the flag; the grid is read again from the database in onResume
				// regardless.
				spService.setNeedRefreshService(false);
			}
		}
		catch(Exception e)
		{
			if(e != null){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置从数据库获取到的新的首页显示内容
	 */
	public static void setData ()
	{
		// Reloads serviceList first so the new adapter gets fresh rows; serviceGrid must already
		// exist, which means initView has run.
		initData ();
		serviceGrid.setAdapter(new ServiceAdapter(context, serviceList,4, serviceGrid));
	}

	/**
	 * Copies the static service array, stores it through reSortService off the main thread, clears
	 * the first-open flag and posts message 1 to handler1. If the write throws, the flag stays
	 * set, so the next attach seeds again.
	 */
	public static void firstLoadService(){
		final List<ServiceEntity> servicesList = new ArrayList<>();
		for(int i = 0; i < service.service.length; i++){
			servicesList.add(service.service[i]);
		}

		ThreadManager.getSinglePool("sort").execute(new Runnable() {
			@Override
			public void run() {
				try {
					System.out.println("第一次加载服务");
					dbService.reSortService(servicesList);
					spService.setFirstOpen(false);
					// Handled on the main thread by handler1, which runs initData and then
					// initView.
					handler1.obtainMessage(1).sendToTarget();
				} catch (Exception e) {
					if(e != null){
						e.printStackTrace();
					}
				}
			}
		});

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.fragment_home_page, container, false);
		fragment_service_noData = (TextView) view.findViewById(R.id.fragment_service_noData);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	public boolean isEditMode ()
	{
		boolean isEditMode = false;
		try
		{
			isEditMode = serviceGrid.isEditMode();
		}
		catch(Exception e)
		{
			if(e != null)
			e.printStackTrace();
		}
		return isEditMode;
	}

	@Override
	public void onResume() 
	{
		// Order matters: initData fills serviceList before initView hands it to the adapter, and
		// initPager's worker posts to the handler that initView creates.
		initData();
		initView();
		initPager(view);
		super.onResume();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		// Stops the banner timer; onResume starts it again once the banners are set
		ThreadManager.getSinglePool("time").shutdown();
	}

	/**
	 * 初始化广告栏控件及内部功能图标
	 */
	public void initView ()
	{
		// A new handler is made on every initView; the banner worker and the timer post to
		// whichever one was current.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch(msg.what)
				{
					case 1 : 
						
						// Builds the pager from fragmentlist with the child fragment manager, then
						// starts the auto-advance timer.
						serviceTopPagerAdapter adapter = new serviceTopPagerAdapter(getChildFragmentManager());
						
						pager.setAdapter(adapter);
						
						//创建线程池
						ThreadManager.getSinglePool("time").execute(new Runnable() {
							
							@Override
							public void run() {
								
								try {
									// Sleeps 5000 ms and posts top_switch, repeating until the
									// thread is interrupted.
									while(true){
										Thread.sleep(5000);
										handler.obtainMessage(top_switch).sendToTarget();
									}
								} catch (InterruptedException e) {
									if(e != null){
										e.printStackTrace();
									}
								}
								
								
							}
						});
						
						break;

					case top_switch : 
						
						// Wraps around: with 3 banners the pages go 0, 1, 2, 0. With no banners,
						// size-1 is -1, neither branch matches and nothing moves.
						if(pager.getCurrentItem() < data.size()-1){
							
							pager.setCurrentItem(pager.getCurrentItem()+1);
							
						}else if(pager.getCurrentItem() == data.size()-1){
							
							pager.setCurrentItem(0);
							
						}
						
						break;
						
				}
			}
		};
		internetService = new InternetService(context);

		// Needs the view inflated in onCreateView.
		serviceGrid = (DynamicGridView) view.findViewById(R.id.fragment_service_list);
        adapter= new ServiceAdapter(context,serviceList,4, serviceGrid);
		serviceGrid.setAdapter(adapter);

		// Shows the no-data label only when the database returned no services.
		fragment_service_noData.setVisibility(serviceList.size()==0?View.VISIBLE:View.GONE);

		serviceGrid.setOnDragListener(new DynamicGridView.OnDragListener() {
			public void onDragStarted(int position)
                {

                }

			public void onDragPositionsChanged(int oldPosition, int newPosition)
                {
                    // Called on each swap during a drag, so every step is both applied to the list
                    // and persisted.
                    resortList(oldPosition, newPosition);
                }
		});
		
		serviceGrid.setOnDropListener(new DynamicGridView.OnDropListener() {
			
			@Override
			public void onActionDrop() {
				
				
			}
		});

        serviceGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

				// Enters drag edit mode at the pressed cell; returning true consumes the press so
				// no click follows.
				serviceGrid.startEditMode(position);

                return true;
            }
        });

        serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                try {


                    // 已点击，不再是新增加功能
                    HomeFragment.serviceList.get(position).setFirstAdd(false);

                    // For this one title, also clears the new-message mark in MessageListFragment,
                    // keyed by the title.
                    if (HomeFragment.serviceList.get(position).getTitle().equals("园长信箱")) {
                        // 消除“新”标记
                        String categoryCode = HomeFragment.serviceList.get(position).getTitle();
                        MessageListFragment.cleanNewMessageByTitle(categoryCode);
                    }
                    // 1为本地activity
                    if (HomeFragment.serviceList.get(position).getOptionType() == 1) {

                        // The marker action means the target depends on the user's role: company
                        // opens the leader screen, student the parent screen, and any other role
                        // opens nothing.
                        if (!HomeFragment.serviceList.get(position).getAction().equals("needCheckPremission")) {

                            // Re-sets the list on the adapter so the cleared first-add mark is
                            // redrawn.
                            startActivity(HomeFragment.serviceList
                                    .get(position).getAction(),
                                    HomeFragment.serviceList.get(position)
                                            .getTitle());
                            ((ServiceAdapter) serviceGrid.getAdapter())
                                    .set(serviceList);

                        } else {
                            if (HomeFragment.serviceList.get(position).getTitle().equals("老师点评")) {
                                if (BaseActivity.getUser_2().getRoleName().equals("company")) {
                                    startActivity("youzi.activity.TeacherCommentLeaderActivity",
                                            HomeFragment.serviceList
                                                    .get(position).getTitle());
                                    ((ServiceAdapter) serviceGrid.getAdapter())
                                            .set(serviceList);

                                } else if (BaseActivity.getUser_2().getRoleName().equals("student")) {

                                    startActivity("youzi.activity.TeacherCommentParentActivity",
                                            HomeFragment.serviceList
                                                    .get(position).getTitle());
                                    ((ServiceAdapter) serviceGrid.getAdapter())
                                            .set(serviceList);
                                }

                            }
                        }

                    } else {

                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", HomeFragment.serviceList.get(position).getWebUrl());
                        Bundle b = new Bundle();
						b.putString("lastPageTitle", "主页");
                        intent.putExtras(b);
                        startActivity(intent);

                    }

					//新开线程写入数据库
					ThreadManager.getSinglePool("resort").execute(new Runnable() {
						
						@Override
						public void run() {
							try {
								// Saves the whole list, including the changed first-add flag,
								// after every click.
								dbService.reSortService(serviceList);
							} catch (Exception e) {
								if(e != null){
									e.printStackTrace();
								}
							}
						}
					});

                } catch (Exception e) {
                    if (e != null)
                        e.printStackTrace();
                }
            }
        });
	}

	/**
	 * 轮播广告栏数据初始化及控件初始化
	 * @param parentView :fragment的视图
	 */
	public void initPager (final View parentView)
	{
		pager = (ViewPager) parentView.findViewById(R.id.service_top_pager);
		
		//获取广告栏信息
		ThreadManager.getLongPool().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Banners are fetched only while fragmentlist is empty; later resumes reuse
					// the built fragments and go straight to the complete message.
					if(fragmentlist.size() == 0){

						data = internetService.getBinner();
						
						for(int i = 0; i < data.size(); i++){
							
							ServiceTopFragment f = new ServiceTopFragment();
							Bundle bundle = new Bundle();
							// Each banner fragment gets its image path as "path" and its link as
							// "key".
							bundle.putString("path", data.get(i).getImgPath());
							bundle.putString("key", data.get(i).getURL());
							f.setArguments(bundle);
							fragmentlist.add(f);
							
						}
					}
					// Sent even when no banners came back, so the pager gets an empty adapter.
					handler.obtainMessage(top_load_complete).sendToTarget();
				} catch (Exception e) {
					if(e != null){
						e.printStackTrace();
					}
					handler.obtainMessage(top_load_failed).sendToTarget();
					System.out.println("get top fragment info exception");
				}
			}
		});

	}
	
	//拖动后重新排序并写入数据库
	public void resortList (int oldPosition, int newPosition)
	{
		try {
			// Moves the item inside serviceList before the whole list is written back off the main
			// thread.
			DynamicGridUtils.reSort(serviceList, oldPosition, newPosition);
			ThreadManager.getSinglePool("resort").execute(new Runnable() {
					
				@Override
				public void run() {
					try {
						dbService.reSortService(serviceList);
					} catch (Exception e) {
						if(e != null){
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			if(e != null){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Launches by implicit action with "lastPageTitle" set, counting the visit by title first. A
	 * null action skips the launch but still counts. A launch that throws, for example because no
	 * activity matches, is only logged.
	 */
	public void startActivity (String action, String title)
	{
		try
		{
			Intent intent=new Intent();

			intent.setAction(action);


			// 向跳转的activity发送参数
            Bundle b = new Bundle();
            b.putString("lastPageTitle", "主页");
            BaseActivity.countPage(title, context);
            intent.putExtras(b);

			if(action!=null)
				context.startActivity(intent);

		}
		catch(Exception e)
		{
			System.out.println("HomePage startActivity() throw a exception!");
		}
	}
	
	/**
	 * 初始化服务表格视图数据
	 */
	public static void initData ()
	{
		try
		{
			// Rebuilt from the static context on each call.
			dbService = new DatabaseService(context);
			serviceList = HomeFragment.getServices();
			// A null list is left alone; an empty list triggers first loading, which posts to
			// handler1 and comes back through initData.
			if (serviceList != null && serviceList.size() == 0) {
				firstLoadService();
			}

		}
		catch(Exception e)
		{
			if(e != null)
			e.printStackTrace();
			System.out.println("HomePage initData() throw a exception!");
		}
	}
	
	/**
	 * Failures go to the caller; initData catches them.
	 */
	public static List<ServiceEntity> getServices () throws Exception{
		
		return dbService.getService(1);
	}
	
	/*
     * 判断是否已经在编辑中，如果是，退出
     */
    public void onBackPressed () {
    	
    	// Not a Fragment callback, so the host has to call it; outside edit mode it does nothing.
    	if(serviceGrid.isEditMode())
    		serviceGrid.stopEditMode();
    }

	/**
	 * 轮播广告栏的适配器
	 * 
	 *
	 */
	public class serviceTopPagerAdapter extends FragmentPagerAdapter
	{

		/**
		 * Pages come from fragmentlist, so the count reflects whatever the banner worker has added
		 * by the time the adapter is asked.
		 */
		public serviceTopPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) 
		{
				return fragmentlist.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentlist.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			
			return super.getItemPosition(object);
			
		}
	}
	
}
