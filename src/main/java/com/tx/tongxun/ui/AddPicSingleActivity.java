/*
 * Shows the device's images in a grid and returns one chosen image, or a new camera photo, to the
 * caller through setResult. initData reads the selection limit and any preselected paths from the
 * intent, loads the media map from ImageUtil and attaches PhotoAdapter. Grid cell 0 opens the
 * camera with request code 2 and writes to a file under DCIM/Camera, and onSaveInstanceState keeps
 * that path across recreation. The other cells toggle entries in selectedUri and the Model checked
 * flag together. The confirm button returns the first selected path, and onActivityResult returns
 * the camera file when it is not empty.
 */
package com.tx.tongxun.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 单张图片选择界面
 */
public class AddPicSingleActivity extends BaseActivity implements View.OnClickListener
{
	/**.选择照片*/
	public static final int PICK_PHOTO = 125;
	/**
	 * Static and set in initData; each grid cell is a square of screenWidth / 3, for example 360
	 * px on a 1080 px wide display.
	 */
	public static int screenWidth, screenHeight;

	private LinearLayout back_btn;
	private TextView backTv;
	private TextView complete;
	private TextView title_tv;
	private GridView mPhotoGridView;
	/**
	 * Ordered list of picked image URLs; the confirm button returns only index 0, and onDestroy
	 * sets it to null.
	 */
	private ArrayList<String> selectedUri;
	public Handler mAsynHandler = new Handler();

	/**
	 * Static, so the loaded map and each Model's checked flag are shared by every instance; it is
	 * looked up by grid position.
	 */
	private static HashMap<Integer, Model> mediaImage;
	private ImageLoader imageloader;
	private DisplayImageOptions option;
	private ImageLoadingListener animateFirstListener;
	private PhotoAdapter adapter;

	/**
	 * Upper bound on selectedUri size, taken from the "max" extra with a default of 6.
	 */
	private int canSelectNumber;
	private boolean ishead = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restores the camera target path so onActivityResult can still find the file if the
		// activity was recreated while the camera was open.
		if(savedInstanceState != null && savedInstanceState.getString("filePath") != null)
		{
			filePath = savedInstanceState.getString("filePath");
			imageFile = new File(filePath);
		}
		setContentView(R.layout.activity_pick_photo_detial);
		initData();
		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		try
		{
			// A "hehe" extra equal to "en" sets ishead; a missing extra throws here and is caught,
			// leaving ishead false.
			if(getIntent().getExtras().getString("hehe").equals("en"))
			{
				ishead = true;
			}
		}
		catch (Exception e1)
		{
			if(e1 != null)
				e1.printStackTrace();
		}
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		try
		{
			canSelectNumber = intent.getIntExtra("max", 6);
			// With no extras at all, b is null and this throws; the catch lets selectedUri fall
			// back to an empty list below.
			selectedUri = b.getStringArrayList("pics");
		}
		catch (Exception e)
		{
			if(e != null)
				e.printStackTrace();
		}
		if(selectedUri == null)
		{
			selectedUri = new ArrayList<String>();
		}
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		// Map from grid position to Model, loaded again on each onCreate.
		mediaImage = ImageUtil.getMediaImage1(this);

		imageloader = ImageLoader.getInstance();
		// Shows a stub while loading and an error image for empty or failed URIs, caches in memory
		// and on disk, applies EXIF orientation, and uses RGB_565, which takes two bytes per pixel
		// instead of the four of ARGB_8888.
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.fcu)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		animateFirstListener = new AnimateFirstDisplayListener();

		complete = (TextView) findViewById(R.id.title_isOk);
		complete.setVisibility(View.VISIBLE);
		complete.setOnClickListener(this);

		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

		back_btn = (LinearLayout) findViewById(R.id.title_back_btn);
		back_btn.setOnClickListener(this);
		
		title_tv = (TextView) findViewById(R.id.title_name);
		title_tv.setText("选择图片");

		mPhotoGridView = (GridView) findViewById(R.id.photo_grid);
		adapter = new PhotoAdapter();
		mPhotoGridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_back_btn:

			this.finish();
			break;
		case R.id.title_isOk:
			try
			{
				// With nothing selected, the user is asked to pick an image and the screen stays
				// open.
				if(selectedUri.size()!=0){
				Intent intent = new Intent();
				intent.putExtra("lastPageTitle",
						"设置");
				// Every "file:/" substring is removed from the first selected URL before it is
				// returned as url.
				intent.putExtra("url", selectedUri.get(0).replace("file:/", ""));
				setResult(RESULT_OK, intent);
				this.finish();
				}else {
					showMsgLong("请选择图片");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;

		}
	}

	public class PhotoAdapter extends BaseAdapter
	{
		LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount()
		{
			// The cell count equals the map size, but position 0 is always drawn as the camera
			// entry, so mediaImage.get(0) is never displayed.
			return mediaImage.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mediaImage.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Cells are recycled through ViewHolder, so the branches below set state on a reused
			// view instead of assuming a fresh one.
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_pick_photo_grid, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.pickBtn = (ImageButton) convertView.findViewById(R.id.check_btn);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final ImageButton pickBtn = holder.pickBtn;
			ImageView imageView = holder.imageView;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					screenWidth / 3, screenWidth / 3);
			holder.imageView.setLayoutParams(params);

			// 第一格为拍照入口
			if(position == 0)
			{
				// Stops any pending load into this recycled view, so a late gallery image does not
				// overwrite the camera icon.
				imageloader.cancelDisplayTask(imageView);
				pickBtn.setVisibility(View.INVISIBLE);
				imageView.setImageResource(R.drawable.pic_icon);
				imageView.setBackgroundColor(getResources().getColor(
						R.color.black));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The current time in milliseconds names the file, so each capture gets a
						// new path.
						filePath = Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/DCIM/Camera/"
								+ System.currentTimeMillis() + ".jpg";

						imageFile = new File(filePath);
						if(!imageFile.exists())
						{
							try
							{
								// The empty file is created in advance; if the capture is
								// cancelled, onActivityResult deletes it while it is still empty.
								imageFile.createNewFile();
							}
							catch (IOException e)
							{
							}
						}
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(imageFile));
						Bundle b = new Bundle();
						b.putString("lastPageTitle", "相册");
						intent.putExtras(b);
						// Request code 2 is the value onActivityResult checks for the camera
						// result.
						startActivityForResult(intent, 2);
					}
				});
			}
			else
			{
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							if(mediaImage.get(position) == null
									|| mediaImage.get(position).getUrl() == null)
							{
							}
							else
							{
								// 4 is View.INVISIBLE and 0 is View.VISIBLE, so the check button's
								// visibility serves as this cell's selection state.
								if(pickBtn.getVisibility() == 4)
								{
									// Adding stops at canSelectNumber, and at the limit a toast
									// shows the maximum instead.
									if(selectedUri.size() < canSelectNumber)
									{
										pickBtn.setVisibility(View.VISIBLE);
										mediaImage.get(position).setChecked(true);
										selectedUri.add(mediaImage.get(position)
												.getUrl());
									}
									else
									{
										showMsgShort("最多选择" + canSelectNumber	+ "张");
									}
								}
								else if(pickBtn.getVisibility() == 0)
								{
									pickBtn.setVisibility(View.INVISIBLE);
									mediaImage.get(position).setChecked(false);
									// Removes the first entry equal to this Model's URL.
									selectedUri.remove(mediaImage.get(position).getUrl());
								}
							}
						}
						catch (Exception e)
						{
						}
						// The counter is refreshed after every tap, including taps on entries
						// without a URL, which change nothing.
						complete.setText("确定(" + selectedUri.size() + "/1)");
					}
				});

				// The Model flag sets the check mark, and membership in selectedUri forces it on
				// and writes the flag back, so paths preselected through the intent appear
				// checked.
				if(mediaImage.get(position) != null)
				{
					if(mediaImage.get(position).isChecked())
					{
						pickBtn.setVisibility(View.VISIBLE);
					}
					else
					{
						pickBtn.setVisibility(View.INVISIBLE);
					}
					if(selectedUri.contains(mediaImage.get(position).getUrl()))
					{
						pickBtn.setVisibility(View.VISIBLE);
						mediaImage.get(position).setChecked(true);
					}
					imageloader.displayImage(mediaImage.get(position).getUrl(),	holder.imageView, option,animateFirstListener);
				}
			}
			return convertView;
		}

		class ViewHolder
		{
			ImageView imageView;
			ImageButton pickBtn;
		}
	}

	File imageFile;
	String filePath = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode first and on requestCode second.
		switch (resultCode)
		{
		case RESULT_OK:
			switch (requestCode)
			{
			case 2:
				// A photo from the camera is returned as a plain path, with no "file:" prefix, and
				// only if the file exists and is not empty.
				if(imageFile.exists() && imageFile.length() > 0)
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.putExtra("lastPageTitle","设置");
					bundle.putString("url", filePath);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					this.finish();
				}
				else
				{
					Toast.makeText(this, "图片文件不存在", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		// Reached by a cancelled capture, and also by falling through from RESULT_OK because that
		// case has no break after its inner switch; the zero-length check keeps a non-empty photo
		// from being deleted.
		case RESULT_CANCELED:
			if(requestCode == 2 && imageFile != null && imageFile.length() == 0)
			{
				imageFile.delete();
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the camera target path, which is null if the camera was never opened; onCreate
		// restores it only when it is not null.
		outState.putString("filePath", filePath);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		selectedUri = null;
	}
}
