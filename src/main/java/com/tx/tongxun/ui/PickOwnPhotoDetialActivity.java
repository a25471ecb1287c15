/*
 * Shows the device's images in a grid of square cells, each a third of the screen wide. The first
 * cell opens the camera; every other cell toggles whether that image is selected, and the chosen
 * image URLs are then handed back. initData reads the caller's extras (a preselected "pics" list,
 * a "max" limit and a "hehe" flag), loads the static mediaImage map and attaches PhotoAdapter. The
 * adapter keeps each Model's checked flag and the selectedUri list in step as cells are drawn and
 * clicked. A camera shot is written to filePath, which is kept in the saved-instance bundle, and
 * onActivityResult rescans that file and reloads the grid.
 */
package com.tx.tongxun.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.Model;
import com.tx.tongxun.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PickOwnPhotoDetialActivity extends BaseActivity implements OnClickListener {
	public static final int PICK_PHOTO = 125;
	private TextView title_tv;
	private LinearLayout back_btn;
	private PhotoAdapter adapter;
	private TextView complete;
	/**
	 * Static, so it is shared by every instance of this activity and outlives any single one. Its
	 * keys are adapter positions, and both initData and the camera-result reload replace the whole
	 * map.
	 */
	private static HashMap<Integer, Model> mediaImage;
	/**
	 * URLs of the selected images, in the order they were picked. getView and the cell click
	 * handler keep it in step with each Model's checked flag, and its size is what canSelectNumber
	 * caps.
	 */
	private ArrayList<String> selectedUri;
	private int canSelectNumber; // 单次最多可选数量
	public static int screenWidth;
	public static int screenHeight;
	private TextView backTv;
	public Handler mAsynHandler = new Handler();
	private GridView mPhotoGridView;
	private DisplayImageOptions option;
	private ImageLoader imageloader;
	private ImageLoadingListener animateFirstListener;
	/**
	 * Set only when the "hehe" extra equals "en". It makes the complete button start the crop
	 * activity instead of returning a result.
	 */
	private boolean ishead = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The path of a pending camera shot is restored here, so onActivityResult can still find
		// the file if the activity was recreated while the camera was in front.
		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString("filePath");
		}
		setContentView(R.layout.activity_pick_photo_detial);
		initData();
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void updateGallery(String filename) {
		MediaScannerConnection.scanFile(this, new String[] { filename }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {

					}
				});
	}

	private void initData() {
		// Missing extras or a missing "hehe" string throw here and are only logged, which leaves
		// ishead false.
		try {
			String str = getIntent().getExtras().getString("hehe");
			if (str.equals("en"))
				ishead = true;
		} catch (Exception e2) {
			if (null != e2)
				e2.printStackTrace();
		}
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		try {
			// With no "max" extra the limit is 6, and any preselected "pics" entries count toward
			// it.
			canSelectNumber = intent.getIntExtra("max", 6);
			selectedUri = b.getStringArrayList("pics");
		} catch (Exception e1) {
			if (null != e1)
				e1.printStackTrace();
		}
		// Keeps the list non-null when no "pics" extra was passed, so the adapter's size, contains
		// and add calls work.
		if (selectedUri == null)
			selectedUri = new ArrayList<String>();
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));

		mediaImage = ImageUtil.getMediaImage1(this);
		imageloader = ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder().showStubImage(R.drawable.fcu)
				.showImageForEmptyUri(R.drawable.error_pic).showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		animateFirstListener = new AnimateFirstDisplayListener();
		complete = (TextView) findViewById(R.id.title_complete_btn);
		complete.setVisibility(View.VISIBLE);
		complete.setOnClickListener(this);
		complete.setText("确定");
		// Stored statically and used by the adapter to size each cell; for example, a
		// 1080-pixel-wide screen gives 360×360 cells.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		back_btn = (LinearLayout) findViewById(R.id.title_back_btn);
		back_btn.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_name);// 页面主题
		title_tv.setText("选择图片");
		mPhotoGridView = (GridView) findViewById(R.id.photo_grid);
		adapter = new PhotoAdapter();
		mPhotoGridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View src) {
		switch (src.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.title_complete_btn:
			Intent intent = null;
			Bundle bundle = null; // 页面跳转的数据传递
			try {
				// An empty selection only shows a toast and keeps the page open.
				if (selectedUri.size() != 0) {
					intent = new Intent();
					bundle = new Bundle();
					intent.putExtra("lastPageTitle", "设置");
					bundle.putStringArrayList("pics", selectedUri);
					intent.putExtras(bundle);
					// In both branches the intent carries the list under "pics". In the head case
					// this activity starts the crop screen itself and finishes without setting a
					// result.
					if (!ishead) {
						setResult(RESULT_OK, intent);
						finish();
					} else {
						intent.setAction("youzi.activity.CropHeadActivity");
						startActivity(intent);
						finish();
					}
				} else {

					showMsgLong("请选择图片");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, so the camera's target path survives recreation.
		outState.putString("filePath", filePath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		selectedUri = null;
	}

	/**
	 * Path of the file the camera was told to write to. It is set when the first cell is clicked
	 * and read back in onActivityResult.
	 */
	String filePath = null;

	public class PhotoAdapter extends BaseAdapter {
		LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			return mediaImage.size();
		}

		@Override
		public Object getItem(int position) {
			return mediaImage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_pick_photo_grid, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.pickBtn = (ImageButton) convertView.findViewById(R.id.check_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ImageButton pickBtn = holder.pickBtn;
			final ImageView imageView = holder.imageView;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 3, (screenWidth * 1) / 3);
			holder.imageView.setLayoutParams(params);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first cell is the camera tile. It creates an empty timestamped JPEG
					// under DCIM/Camera on external storage and asks the camera app to write into
					// that file, with request code 2.
					if (position == 0) {
						filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/"
								+ System.currentTimeMillis() + ".jpg";
						File imageFile = new File(filePath);
						if (!imageFile.exists()) {
							try {
								imageFile.createNewFile();
							} catch (IOException e) {
							}

						}
						Intent useCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
						useCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
						Bundle b = new Bundle();
						b.putString("lastPageTitle", "相册");
						useCameraIntent.putExtras(b);
						startActivityForResult(useCameraIntent, 2);
					} else {

						try {
							if (mediaImage.get(position) != null && mediaImage.get(position).getUrl() != null)
								if (pickBtn.getVisibility() == View.INVISIBLE) {
									if (selectedUri.size() < canSelectNumber) {
										pickBtn.setVisibility(View.VISIBLE);
										mediaImage.get(position).setChecked(true);
										selectedUri.add(mediaImage.get(position).getUrl());
									} else {
										showMsgShort("最多选择" + canSelectNumber + "张");
									}
								} else if (pickBtn.getVisibility() == View.VISIBLE) {
									pickBtn.setVisibility(View.INVISIBLE);
									mediaImage.get(position).setChecked(false);
									selectedUri.remove(mediaImage.get(position).getUrl());
								}

						} catch (Exception e) {
						}

					}
				}
			});
			if (mediaImage.get(position) != null) {
				if (mediaImage.get(position).isChecked()) {
					pickBtn.setVisibility(View.VISIBLE);
				} else {
					pickBtn.setVisibility(View.INVISIBLE);
				}
				if (selectedUri.contains(mediaImage.get(position).getUrl())) {
					pickBtn.setVisibility(View.VISIBLE);
					mediaImage.get(position).setChecked(true);
				}
				// The camera tile shows a fixed drawable with padding instead of loading its
				// Model's URL.
				if (position == 0) {
					holder.imageView.setImageResource(R.drawable.add_pic);
					holder.imageView.setScaleType(ScaleType.FIT_XY);
					holder.imageView.setPadding(5, 5, 5, 5);
				} else {
					imageloader.displayImage(mediaImage.get(position).getUrl(), holder.imageView, option,
							animateFirstListener);
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			ImageButton pickBtn;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A photo file that the camera left empty, on cancel or otherwise, is deleted.
		if (requestCode == 2 && filePath != null && new File(filePath).length() == 0) {
			new File(filePath).delete();
			return;
		}
		// 2 is the camera request code.
		if (resultCode == RESULT_OK && requestCode == 2) {
			// Scanning adds the new file to the media store. The scan callback is empty, so the
			// reload below relies on a fixed 1000 ms delay rather than on scan completion before
			// mediaImage is queried again.
			updateGallery(filePath);
			Handler mHandler=new Handler();
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mediaImage = ImageUtil.getMediaImage1(PickOwnPhotoDetialActivity.this);
					adapter.notifyDataSetChanged();
					
				}
			},1000);
		}
	}
}
