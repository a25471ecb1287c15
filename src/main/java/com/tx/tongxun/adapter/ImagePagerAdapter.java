/*
 * Feeds a ViewPager with full-size pictures. Each page is a PhotoView that is created in
 * instantiateItem, filled asynchronously by the shared ImageLoader, and removed from the container
 * again in destroyItem, so a page exists only while the pager holds it.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.entity.PictureBean;
import com.tx.tongxun.view.PhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.List;

/**
 * 大图浏览：one zoomable page per picture, showing its original picture (getImgOPath()). A page
 * takes the touches to zoom, so a tap on it is handed on as a click of the pager.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private List<PictureBean> list;
	private Context context;
	private DisplayImageOptions option;

	public ImagePagerAdapter(List<PictureBean> list, Context context) {
		this.list = list;
		this.context = context;
		// Built once and shared by every page. It shows a placeholder while loading, shows the
		// error picture for an empty path or a failed load, and caches in memory and on disk, so
		// paging back does not fetch again.
		option = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic).showImageOnFail(R.drawable.error_pic)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the PhotoView itself as the page object, so identity is the
		// whole test.
		return view == object;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		PhotoView photo = new PhotoView(context);
		// The page must be added to the container here, because the pager only keeps the returned
		// object.
		container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(list.get(position).getImgOPath(), photo, option);
		photo.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				container.performClick();
			}
		});
		return photo;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the PhotoView that instantiateItem returned, hence the cast.
		container.removeView((View) object);
	}
}
