/*
 * Shows videos as rows, each with a thumbnail sized from a width given at construction and a
 * title. Tapping a row starts VideoPlayActivity with that video's play URL under the "url" extra.
 * Thumbnails load through the shared ImageLoader with placeholder and error images. A nested
 * listener fades an image in only the first time its URI is displayed.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.entity.VideoEntity;
import com.tx.tongxun.ui.VideoPlayActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<VideoEntity> videos;
	private LayoutInflater mInflater;
	private ImageLoader loader;
	private DisplayImageOptions option;
	private ImageLoadingListener animateFirstListener;
	/**
	 * Width that the thumbnails are sized from.
	 */
	private int width;
	
	public VideoAdapter(Context mContext,List<VideoEntity> videos,int width){
		if(mContext!=null){
			this.mContext=mContext;
		}
		// Null videos become an empty list, so getCount and getItem work on an empty adapter.
		if(videos!=null){
			this.videos = videos;
		}else{
			this.videos = new ArrayList<VideoEntity>(); 
		}
		
		this.width =width;
		
		mInflater = LayoutInflater.from(mContext);

		loader = ImageLoader.getInstance();

		option = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.defaultpic)
		.showImageForEmptyUri(R.drawable.error_pic)
		.showImageOnFail(R.drawable.error_pic)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();

		animateFirstListener = new AnimateFirstDisplayListener();
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public VideoEntity getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		// Inflates a new row on every call without reusing convertView, so the click listener
		// captures only this row's position.
		View view1 = mInflater.inflate(R.layout.item_video, null);
		
		TextView title = (TextView) view1.findViewById(R.id.videoName);
		
		// The thumbnail is a third of the width with a 4:3 ratio. With width 720 the integer steps
		// give 720/3=240 and 240*3/4=180, so the thumbnail is 240 by 180.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width/3,(width/3*3)/4);
		
		ImageView img = (ImageView) view1.findViewById(R.id.videoImage);
		
		img.setLayoutParams(params);
		
		loader.displayImage(getItem(position).getVideoPicUrl(), img, option, animateFirstListener);
		
		title.setText(getItem(position).getVideoName());
		
		view1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,VideoPlayActivity.class);
				intent.putExtra("url", videos.get(position).getVideoPlayUrl());
				mContext.startActivity(intent);
				
			}
		});
	

		return view1;
	
	}
	
	

	
	/**
	 * The URI list is static and synchronized, so every adapter instance and the loader callbacks
	 * share it. It only grows and lasts as long as the class is loaded.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Fades the image in over 500 ms only on the first successful load of a URI. Later
			// displays of the same URI skip the fade, and a null bitmap is ignored.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
