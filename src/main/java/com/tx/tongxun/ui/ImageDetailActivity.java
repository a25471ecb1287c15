/*
 * Shows one image full screen from the path passed in the "ImgPath" extra, and closes the screen
 * when the pager is clicked. onCreate registers the activity with MyApplication and calls
 * initView. initView builds display options with a stub image, an error image for empty or failed
 * loads, and memory and disk caching, wraps the path in one PictureBean, and hands that to
 * ImagePagerAdapter. The inner MyAdapter keeps one inflated layout in listViews and loads imgPath
 * into it through the shared image loader.
 */
package com.tx.tongxun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.adapter.ImagePagerAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.PictureBean;
import com.tx.tongxun.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailActivity extends BaseActivity {

	/**
	 * 图片层
	 */
	private HackyViewPager viewPager;
	/**
	 * 页面集合
	 */
	private List<View> listViews;
	/**
	 * imageloader
	 */
	private ImageLoader imageloader;
	/**
	 * option
	 */
	private DisplayImageOptions option;
	/**
	 * 图片路径
	 */
	private String imgPath;

	/**
	 * 布局填充器
	 */
	private LayoutInflater inflater;

	private ImageLoadingListener animateFirstListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_detail);
		MyApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		viewPager = (HackyViewPager) findViewById(R.id.viewPager);
		Intent intent = getIntent();
		// The starting intent must carry extras, or getExtras returns null and this line throws.
		imgPath = intent.getExtras().getString("ImgPath");
		inflater = LayoutInflater.from(this);
		option = new DisplayImageOptions.Builder().showStubImage(R.drawable.fcu).showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true).cacheOnDisk(true).build();
		imageloader = ImageLoader.getInstance();
		listViews = new ArrayList<View>();
		// Runs once, so listViews holds exactly one page layout, which is what MyAdapter's count
		// of 1 relies on.
		for (int i = 0; i < 1; i++) {
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_imgdetail, null);
			listViews.add(layout);
		}
		List<PictureBean> pb = new ArrayList<PictureBean>();
		for (int i = 0; i < 1; i++) {
			// The same path fills three fields of the bean, and its other fields are empty
			// strings.
			pb.add(new PictureBean("", imgPath, "", "", imgPath, imgPath));
		}

		viewPager.setAdapter(new ImagePagerAdapter(pb, this));

		viewPager.setCurrentItem(0);

		// Clicking the pager finishes the activity.
		viewPager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With one page, position is always 0, so this removes the view that instantiateItem
			// added.
			container.removeView(listViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(listViews.get(position));
			RelativeLayout layout = (RelativeLayout) listViews.get(position);
			ProgressBar bar = (ProgressBar) layout.findViewById(R.id.progressBar3);
			ImageView img = (ImageView) layout.findViewById(R.id.imgDetail);

			// Shows the stub image until the picture loads and the error image if it fails, using
			// the cached copy when there is one.
			imageloader.displayImage(imgPath, img, option, animateFirstListener);

			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			return listViews.get(position);
		}

	}

}
