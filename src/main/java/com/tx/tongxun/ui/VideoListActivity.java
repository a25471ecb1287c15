/*
 * Shows a pager of advertisement images above an expandable list of video groups, both fetched
 * through InternetService. onCreate calls initView, which binds the views and builds the Handler.
 * It then calls getTopAD and getVideoList, each of which hands a Runnable to
 * doSomethingInWorkThread. Those runnables store their results in fields (adList, topList,
 * groupList, vList) and post a WHAT_* message, and the Handler then installs the matching adapter.
 * The adapters read those fields only after the message arrives, so the message orders the
 * hand-off. The one progress spinner is shown before the ad load and hidden by the outcome of the
 * video load.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.adapter.VideoListAdapter;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.VideoAdvEntity;
import com.tx.tongxun.entity.VideoEntity;
import com.tx.tongxun.service.InternetService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class VideoListActivity extends BaseActivity{

	private ExpandableListView list;
	private ViewPager topPager;
	private LayoutInflater inflater;
	private ProgressBar loading;
	
	private LinearLayout back;
	private TextView backTv;
	private TextView title;
	
	private DisplayImageOptions option;
	
	/**
	 * Static, so each initView overwrites it with the current display width in pixels; the
	 * video-list handler passes it to VideoListAdapter.
	 */
	public static int screenWidth;
	private ImageLoader loader;
	private ImageLoadingListener animateFirstListener;
	private Handler handler;
	/**
	 * Message codes for handler. A WHAT_EXCEPTION with arg1 set to 1 comes from the video load,
	 * and one with arg1 0 comes from the ad load.
	 */
	public final int WHAT_AD_LAOD_COMPLETE = 1; 
	public final int WHAT_EXCEPTION = 2;
	public final int WHAT_VIDEO_LOAD_COMPLETE = 3;
	
	/**
	 * Holds one inflated item_video_top view per entry of adList, at the same index; the ad
	 * runnable builds it and adAdapter reads it.
	 */
	private ArrayList<View> topList;
	private List<VideoAdvEntity> adList;
	private InternetService internetService;
	/**
	 * Group titles and per-group video lists from getVideoList, handed together to
	 * VideoListAdapter.
	 */
	private List<String> groupList;
	private List<List<VideoEntity>> vList;
	private ArrayList<VideoEntity> vs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);
		initView();
		// Exceptions thrown while starting the loads are only printed, and the activity is still
		// registered with MyApplication below.
		try {
			getTopAD();
			getVideoList();
		} catch (Exception e) {
			if(e!=null){
				e.printStackTrace();
			}
		}
		MyApplication.getInstance().addActivity(this);
	}
	/**
	 * Must run before getTopAD and getVideoList. Their runnables use handler, inflater and
	 * internetService, and getTopAD shows loading, all of which are assigned here.
	 */
	public void initView(){
		backTv = (TextView)findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		loading = (ProgressBar)findViewById(R.id.loading_title);
		screenWidth = (int)getWindow().getWindowManager().getDefaultDisplay().getWidth();
		inflater = LayoutInflater.from(this);
		topPager = (ViewPager)findViewById(R.id.videoTopPager);
		list = (ExpandableListView)findViewById(R.id.videoList);
		back = (LinearLayout)findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);
		loader = ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultpic).showImageForEmptyUri(R.drawable.error_pic).showImageOnFail(R.drawable.error_pic).cacheInMemory(true).cacheOnDisk(true).build();
		title = (TextView)findViewById(R.id.title_name);
		title.setText("儿童动画");
		animateFirstListener = new AnimateFirstDisplayListener();
		internetService = new InternetService(this);
		// Created on the thread running onCreate, so handleMessage runs there and may touch views;
		// the runnables only send it messages.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_AD_LAOD_COMPLETE:
					topPager.setAdapter(new adAdapter());
					break;
					
				case WHAT_EXCEPTION:
					// arg1 1 marks a failed video list; a failed ad load changes nothing.
					if (msg.arg1 == 1) {
						loading.setVisibility(View.GONE);
						Toast.makeText(VideoListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case WHAT_VIDEO_LOAD_COMPLETE:
					// The spinner shown in getTopAD is hidden here once the video list has
					// arrived, or when a load fails.
					loading.setVisibility(View.GONE);
					list.setAdapter(new VideoListAdapter(VideoListActivity.this, groupList, vList, screenWidth));
					// getCount counts visible rows. Read before any group is expanded, it equals
					// the number of groups: with 3 groups, count is 3 and groups 0, 1 and 2 are
					// expanded.
					int count = list.getCount();
					for(int i=0;i<count;i++){
						list.expandGroup(i);
					}
					// groups stay expanded: clicks on a group header are consumed
					list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						
						@Override
						public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
							return true;
						}
					});
					break;
				}
			}
		};
		
		
	}
	
	/**
	 * Serves the pre-inflated ad views. instantiateItem fills the view at a position from adList
	 * and returns that same view as the page key, so isViewFromObject compares identity and
	 * destroyItem removes topList.get(position).
	 */
	public class adAdapter extends PagerAdapter{

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(topList.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return topList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(topList.get(position),0);
			ImageView img = (ImageView)topList.get(position).findViewById(R.id.ad_top_img);
			TextView title = (TextView)topList.get(position).findViewById(R.id.video_ad_title);
			loader.displayImage(adList.get(position).getAdvImgPicUrl(), img, option, animateFirstListener);
			title.setText(adList.get(position).getAdvTitle());
			topList.get(position).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			return topList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view==object);
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	/**
	 * Shows the spinner, then fetches ads through doSomethingInWorkThread and signals
	 * WHAT_AD_LAOD_COMPLETE. If the ad load fails, the spinner stays up until the getVideoList
	 * outcome arrives.
	 */
	public void getTopAD() throws Exception{
		loading.setVisibility(View.VISIBLE);
		doSomethingInWorkThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					adList = internetService.getAds();
					topList = new ArrayList<View>();
					// Sizing topList from adList.size() keeps the two lists the same length for
					// getCount and instantiateItem.
					for(int i=0;i<adList.size();i++){
						View v = inflater.inflate(R.layout.item_video_top, null);
						topList.add(v);
					}
					handler.obtainMessage(WHAT_AD_LAOD_COMPLETE).sendToTarget();
				} catch (Exception e) {
					if(e!=null){
						e.printStackTrace();
					}
					handler.obtainMessage(WHAT_EXCEPTION).sendToTarget();
				}
			}
		});
	}
	
	public void getVideoList() throws Exception{
		doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Index 0 holds the group titles and index 1 the per-group lists. A result of
					// the wrong shape throws inside the try and is reported as a failed load with
					// arg1 1.
					Object[] d = internetService.getVideoList();
					groupList = (List<String>)d[0];
					vList = (List<List<VideoEntity>>)d[1];
					handler.obtainMessage(WHAT_VIDEO_LOAD_COMPLETE).sendToTarget();
				} catch (Exception e) {
					if(e!=null){
						e.printStackTrace();
					}
					handler.obtainMessage(WHAT_EXCEPTION, 1, 0).sendToTarget();
				}
			}
		});
	}
}
