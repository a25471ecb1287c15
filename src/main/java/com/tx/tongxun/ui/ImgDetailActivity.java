/*
 * Shows a full-screen pager of images whose paths, count and 1-based start position arrive as
 * intent extras. initView wraps every path in a PictureBean and gives the list to
 * ImagePagerAdapter, which supplies the pages. It then selects the start page and updates a
 * "n/Count" counter as pages change. The file also holds a fade-in loading listener and an
 * adapter, MyAdapter, that pages inflated item_imgdetail layouts and loads each path into the
 * layout's imgDetail view.
 */
package com.tx.tongxun.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.adapter.ImagePagerAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.PictureBean;
import com.tx.tongxun.view.HackyViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImgDetailActivity extends BaseActivity{
	
	private TextView title,backName,edit;
	private LinearLayout backBtn;
	private TextView jishuqi;
	private ImageLoader imageloader;
	private DisplayImageOptions option;
	private ImageLoadingListener animateFirstListener;
	private LayoutInflater inflater;
	private HackyViewPager viewPager;
	private List<View> listViews;
	private int imgCount;
	private ArrayList<String> imgPaths;
	private int currentImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_detail_interactive);
		MyApplication.getInstance().addActivity(this);
		initView();
	}
	private void initView() {
		jishuqi=(TextView) findViewById(R.id.jishuqi);
		viewPager = (HackyViewPager) findViewById(R.id.viewPager);
		title = (TextView) findViewById(R.id.title_name);
		backName = (TextView) findViewById(R.id.back_tv);
		backName.setText(getLastPageTitle(this));
		backBtn = (LinearLayout) findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(this);
		title.setText("查看大图");
		//从主页面传过来的Intent和Bundle
		Intent i = getIntent();
		Bundle b = i.getExtras();
		
		//总共加载的张数
		imgCount = b.getInt("Count");
		//图片加载的路径
		imgPaths = b.getStringArrayList("ImgPaths");
		//点进图片的位置
		currentImg = b.getInt("currentImg");
		inflater =LayoutInflater.from(this);
		
		// Shows defaultpic while loading and error_pic for an empty URI or a failed load, with
		// memory and disk caching on.
		option = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic).showImageOnFail(R.drawable.error_pic).cacheInMemory(true).cacheOnDisk(true)
				.build();
		//获取ImageLoader 的实例
		imageloader = ImageLoader.getInstance();
		// One listener instance is shared by every load started through MyAdapter.
		animateFirstListener = new AnimateFirstDisplayListener();
		listViews = new ArrayList<View>();
		// Inflates one item layout per counted image with no parent, so MyAdapter can attach each
		// later by position.
		for (int j=0;j<imgCount;j++){
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_imgdetail, null);
			listViews.add(layout);
		}
		List<PictureBean> pb=new ArrayList<PictureBean>();
		for(int k=0;k<imgPaths.size();k++){
			// The same path fills the fourth and sixth constructor slots, and all other fields are
			// null.
			pb.add(new PictureBean(null, null, null, imgPaths.get(k), null, imgPaths.get(k)));
		}
		viewPager.setAdapter(new ImagePagerAdapter(pb,ImgDetailActivity.this));
		// Converts the 1-based extra to the pager's 0-based index.
		viewPager.setCurrentItem(currentImg-1);
		
		jishuqi.setText(currentImg+"/"+imgCount);
		
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int arg0) {
				// arg0 is 0-based, so page index 0 reads "1/Count".
				jishuqi.setText((arg0+1)+"/"+imgCount);
			}
		});
	}
	/**
	 * Fades in an image only the first time its URI completes with a non-null bitmap. The static
	 * synchronized list keeps that record across activity instances.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	/**
	 * Uses the inflated layouts as pages, keyed by the layout view itself, and detaches rather
	 * than discards them in destroyItem.
	 */
	public class MyAdapter extends PagerAdapter {
		@Override  
	         public int getCount() {  
	         return imgCount;
	     }  
		@Override  
	         public boolean isViewFromObject(View arg0, Object arg1) {  
	         return arg0 == arg1;  
	     }  
		@Override  
	         public void destroyItem(ViewGroup container, int position, Object object) {  
			container.removeView(listViews.get(position));
	     }  
		@Override  
	         public Object instantiateItem(ViewGroup container, int position) {
			container.addView(listViews.get(position));
			RelativeLayout layout=(RelativeLayout) listViews.get(position);
			// Looks up the progress bar and image view inside this page's own layout, so the ids
			// resolve per page.
			final ProgressBar pb = (ProgressBar) layout.findViewById(R.id.progressBar3);
			final ImageView img = (ImageView)layout.findViewById(R.id.imgDetail);  
			// Starts the load again on each instantiate and relies on the caching options for
			// repeats.
			imageloader.displayImage(imgPaths.get(position), img, option,animateFirstListener);

	         return listViews.get(position);  
	     }  
	}
}
