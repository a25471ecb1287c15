/*
 * Shows a full-screen, swipeable gallery of the image URIs passed in the launching intent.
 * initView reads the extras and builds one PhotoView per image up front through getImgView, giving
 * each one the thumbnail geometry it animates from and back to. It then installs MyAdapter over
 * that list, opens the 1-based currentImg page and keeps a "n/Count" counter in step with the
 * selected page. Tapping a photo starts its exit transform, and the activity finishes once that
 * transform reports mode 2; back finishes at once with the same animation pair.
 */
package com.tx.tongxun.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.view.HackyViewPager;
import com.tx.tongxun.view.PhotoView;
import com.tx.tongxun.view.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImgDetail extends BaseActivity{
	
	static final int DRAG = 1;
	static final int NONE = 0;
	private static final String TAG = "Touch";
	static final int ZOOM = 2;
	private static final double ZOOM_IN_SCALE = 1.25;
	private static final double ZOOM_OUT_SCALE = 0.8;
	private TextView title,backName,edit;
	private LinearLayout backBtn;
	private TextView jishuqi;
	private ImageLoader imageloader;
	private DisplayImageOptions option;
	private LayoutInflater inflater;
	private HackyViewPager viewPager;
	private List<View> listViews;
	private int imgCount;
	private ArrayList<String> imgPaths;
	private int currentImg;
	private int mPosition;
	private int mWidth;
	private int mHeight;
	private List<Integer> mLocationX;
	private List<Integer> mLocationY;
	private View top;
	private Bitmap bmp;
	private View content;
	private ImageView view;
	private Button zoomIn;
	private Button zoomOut;
	private Bitmap zoomedBMP;
	float oldDist;
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	PointF mid = new PointF();
	private float scaleWidth = 1.0F;
	private float scaleHeight = 1.0F;
	private int zoom_level = 0;
	int mode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_detail_interactive);
		MyApplication.getInstance().addActivity(this);
		initView();
	}
	private void initView() {
		inflater = LayoutInflater.from(this);
		top=findViewById(R.id.top);
		top.setVisibility(View.GONE);
		// Both location lists are indexed by image position in getImgView, so each must hold at
		// least Count entries.
		mLocationX=getIntent().getExtras().getIntegerArrayList("locationX");
		mLocationY=getIntent().getExtras().getIntegerArrayList("locationY");
		// Width and height default to 0 when missing, and every page shares them as its origin
		// size.
		mWidth=getIntent().getIntExtra("width", 0);
		mHeight=getIntent().getIntExtra("height",0);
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
		// Shows a stub while loading and error_pic for an empty URI or a failed load. Caches in
		// memory and on disk, so the repeated display call in instantiateItem can reuse the
		// result.
		option = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.fcu)
				.showImageForEmptyUri(R.drawable.error_pic).showImageOnFail(R.drawable.error_pic).cacheInMemory(true).cacheOnDisk(true)
				.build();
		//获取ImageLoader 的实例
		imageloader = ImageLoader.getInstance();
		listViews = new ArrayList<View>();
		// All pages are built before the adapter is set, so an index into listViews always equals
		// the page position; imgPaths must hold at least Count entries.
		for (int j = 0; j< imgCount; j++){
			String ss=imgPaths.get(j);
			System.out.println(ss);
		listViews.add(getImgView(imgPaths.get(j),j));
		}
		viewPager.setAdapter(new MyAdapter());
		// Converts the 1-based extra to the pager's 0-based index.
		viewPager.setCurrentItem(currentImg-1);
		
		jishuqi.setText(currentImg+"/"+imgCount);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// arg0 is the 0-based page index, shifted by one for display.
				jishuqi.setText((arg0+1)+"/"+imgCount);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	//返回图片的View
	PhotoView imageView = null;
		/**
		 * Each call creates a fresh PhotoView and reassigns the imageView field to it. The view
		 * gets the shared width and height plus the location entries for this position, and
		 * transformIn is called before the view is attached or loaded.
		 */
		public View getImgView(String pathString,int position){
			
			imageView = new PhotoView(this);
			imageView.setOriginalInfo(mWidth, mHeight, mLocationX.get(position), mLocationY.get(position));
			imageView.transformIn();
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageloader.displayImage(pathString, imageView, option, new AnimateFirstDisplayListener());
			return imageView;
		}
		/**
		 * Fades an image in only the first time its URI finishes loading. The static list outlives
		 * any single activity instance, so a URI shown before is never faded again.
		 */
		private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					// A null bitmap skips this check, so a failed load never marks its URI as
					// displayed.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}
	/**
	 * Pages over the prebuilt listViews; the page count comes from imgCount, not from the size of
	 * imgPaths.
	 */
	public class MyAdapter extends PagerAdapter {
		@Override  
	         public int getCount() {  
	         return imgCount;
	     }  
		@Override  
	         public boolean isViewFromObject(View arg0, Object arg1) {  
	         // instantiateItem returns the page view itself as its key, so identity comparison is
	         // enough.
	         return arg0 == arg1;  
	     }  
		@Override  
	         public void destroyItem(ViewGroup container, int position, Object object) {  
			// Only detaches the view; it stays in listViews and is re-added when the page comes
			// back.
			container.removeView(listViews.get(position));
	     }  
		@Override  
	         public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(listViews.get(position));
			final PhotoView img = (PhotoView) listViews.get(position);  
			// Re-issues the load each time the page is instantiated, on top of the load already
			// started in getImgView.
			imageloader.displayImage(imgPaths.get(position), img, option,new AnimateFirstDisplayListener());
			// A new tap listener replaces the old one on every instantiate. The transform listener
			// is attached only when a tap arrives, so the exit check applies only to tap-started
			// transforms.
			img.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View view, float x, float y) {
					System.out.println("single tap");
					img.setOnTransformListener(new PhotoView.TransformListener() {
						
						@Override
						public void onTransformComplete(int mode) {
							// mode 2: the zoom-out transform has finished, close the viewer
							if (mode==2){
								
								ImgDetail.this.finish();
								overridePendingTransition(R.anim.imgenter, R.anim.imgexit);
							}
							
						}
					});
					// Starts the exit transform; the activity closes later, from the transform
					// callback, not here.
					img.transformOut();
				}
			});

	         return listViews.get(position);  
	     }  
}
	@Override
	public void onBackPressed() {
		// Back closes without running the photo's exit transform, using only the window animation.
		finish();
		overridePendingTransition(R.anim.imgenter, R.anim.imgexit);
	}
}
