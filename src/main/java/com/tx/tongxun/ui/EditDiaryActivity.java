/*
 * Lets the user change the text and pictures of an existing diary entry and send the changes to
 * the server. initView reads the entry and its picture URLs from the launching intent, fills the
 * text box and starts loading each URL. Each loaded bitmap is saved as a PNG under TX_diaryPic,
 * and its local path replaces the URL in the static pics list that PicAdapter draws. Publishing
 * calls InternetService.EditDiary on a worker thread and posts the outcome to the handler. On
 * success the handler deletes the local picture folder, and only if that deletion succeeds does it
 * return "edit_success" to the caller and close.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassCircleEntity;
import com.tx.tongxun.entity.DiaryEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.EmojiUtil;
import com.tx.tongxun.util.FileUtil;
import com.tx.tongxun.util.UploadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 编辑日记
 * 
 */
@SuppressLint("HandlerLeak")
public class EditDiaryActivity extends BaseActivity {
	/**
	 * Set in initView from the display width; PicAdapter sizes every cell from it, so it must be
	 * set before the grid draws.
	 */
	public static int screenWidth;// 屏幕宽度

	/**
	 * Message codes posted by the worker in publish and read by the handler.
	 */
	private final int publish_success = 1;
	private final int publish_failed = 2;

	private EditText content;// 日记内容

	private LinearLayout addPic;// 添加图片
	/**
	 * Static and shared with PicAdapter. Its entries may be remote URLs or local file paths, and
	 * onActivityResult replaces the whole list.
	 */
	private static ArrayList<String> pics;// 图片地址列表
	private LayoutInflater inflater;
	private PicAdapter adapter;// 图片适配器

	private GridView grid;// 图片显示列表


	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions option;
	private LinearLayout dialogLayout;// 弹出框布局
	private Dialog dialog;

	private TextView title;// 标题栏内容
	private TextView backTv;// 之前页面标题
	private LinearLayout back;// 返回

	private TextView publish;// 发表

	private Handler handler;

	private InternetService internetService;

	private ClassCircleEntity cce;
	private DiaryEntity de;
	private ImageLoader imageloader;

	/**
	 * Folder where initView's loaded copies are written; the handler deletes it after a successful
	 * publish.
	 */
	String sdpath = Environment.getExternalStorageDirectory() + "/";
	String mSavePath = sdpath + "TX_diaryPic/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_diary);
		// Closes the static dialog DiaryDetailActivity may have left open before this screen
		// appears.
		if (DiaryDetailActivity.dialog != null) {
			DiaryDetailActivity.dialog.dismiss();
		}
		initView();
		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * 显示进度条
	 */
	public void showDialog() {
		dialog.show();
		// The layout is set on the window after show() so it replaces the AlertDialog's own
		// content.
		dialog.getWindow().setContentView(dialogLayout);
		((TextView) dialogLayout.findViewById(R.id.message_progress))
				.setText("发表中");
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		imageloader = ImageLoader.getInstance();
		// No memory or disk caching, and RGB_565 halves bitmap memory compared with ARGB_8888.
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.fcu)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(false)
				.cacheOnDisk(false).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		animateFirstListener = new AnimateFirstDisplayListener();

		pics = new ArrayList<String>();
		inflater = LayoutInflater.from(this);
		internetService = new InternetService(this);
		content = (EditText) findViewById(R.id.publish_classCircle_content);
		dialog = new AlertDialog.Builder(this).create();
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		title = (TextView) this.findViewById(R.id.title_name);
		publish = (TextView) this.findViewById(R.id.title_complete_btn);
		publish.setVisibility(View.VISIBLE);
		publish.setText("发表");
		addPic = (LinearLayout) findViewById(R.id.publish_classCircle_add_pic);
		grid = (GridView) findViewById(R.id.publish_classCircle_pic_grid);

		back = (LinearLayout) this.findViewById(R.id.title_back_btn);
		// Null when the intent carries no "ImgPaths" extra; the block further down checks for that
		// before touching the list.
		pics = getIntent().getStringArrayListExtra("ImgPaths");
		adapter = new PicAdapter();
		back.setOnClickListener(this);
		addPic.setOnClickListener(this);
		publish.setOnClickListener(this);
		title.setText("编辑日记");

		de = (DiaryEntity) this.getIntent().getSerializableExtra("de");
		if (de != null) {
			// Two tabs are put before the stored text before emoji decoding, so the edited text
			// starts indented.
			content.setText(EmojiUtil.decodeEmoji("\t\t" + de.getTextContent()));
		}
		// Created on the main thread, so it runs there and may touch views and finish the
		// activity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// onDestroy sets dialog to null, so a result that arrives after the screen closes
				// is dropped here.
				if (dialog == null) {
					return;
				}
				dialog.dismiss();
				switch (msg.what) {
				case publish_success:
					showMsgShort("发布成功");
					// If the folder cannot be deleted, no result is set and the activity stays
					// open after the success toast.
					boolean b = FileUtil.deleteDirectory(mSavePath);
					if (b) {
						// 将是否修改过日记返回前页面
						Intent intent = new Intent();
						intent.putExtra("flag", "edit_success");
						setResult(RESULT_OK, intent);
						finish();
					}
					break;
				case publish_failed:
					showMsgShort("发布失败");
					break;

				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

			}
		};

		// The grid and adapter are attached only for a non-empty list; otherwise the add-picture
		// view stays visible.
		if (pics != null) {
			if (pics.size() != 0) {
				grid.setVisibility(View.VISIBLE);
				addPic.setVisibility(View.GONE);
				grid.setAdapter(adapter);
			}
			// 本身拿过来的是url  所以要加载过  同时保持原照片不变
			for (int i = 0; i < pics.size(); i++) {
				// One file per slot. For example, 3 URLs become diary_0.png, diary_1.png and
				// diary_2.png under TX_diaryPic/, and each replaces pics[i]. If a load fails,
				// that slot keeps its URL.
				final String bitName = "diary_" + i + ".png";
				// Loaded off the main thread; the copy replaces the slot that still holds its URL.
				imageloader.loadImage(pics.get(i), option, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						// Finds the slot that still holds this URL. It is -1 if the slot was
						// already replaced or the list was swapped by the picker.
						int at = pics.indexOf(imageUri);
						try {
							if (at != -1) {
								saveMyBitmap(bitmap, bitName, at);
							}
						} catch (IOException e) {
							if (e != null) {
								e.printStackTrace();
							}
						}
					}
				});

			}
		}

	}

	/**
	 * Writes bmp as a PNG named bitName into mSavePath, then puts that local path in slot i and
	 * refreshes the grid. It returns false without doing anything when external storage is not
	 * mounted, and false when the file cannot be opened. Otherwise it returns true once compress
	 * has run.
	 */
	public boolean saveMyBitmap(Bitmap bmp, String bitName, int i)
			throws IOException {
		boolean flag = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File f = new File(mSavePath, bitName);
			File dirFile = new File(mSavePath);
			if (!dirFile.exists()) {
				// mkdir creates only the last folder level; its parent is the storage root.
				dirFile.mkdir();
			}
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {

					if (e != null) {
						e.printStackTrace();
					}
				}
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);

				bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				flag = true;
			} catch (FileNotFoundException e) {
				if (e != null) {
					e.printStackTrace();
				}
				return flag;
			}
			try {
				fOut.flush();
			} catch (IOException e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
			try {
				fOut.close();
			} catch (IOException e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
			// Removing before adding at the same index keeps the list size and order, so other
			// slots keep their positions.
			pics.remove(i);
			pics.add(i, mSavePath + bitName);
			adapter.updateList();
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.publish_classCircle_add_pic://照片选择
			// Stays disabled until onActivityResult runs, so a second tap cannot open the picker
			// twice.
			addPic.setEnabled(false);
			Intent intent = new Intent(this, PickPhotoDetialActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("max", 9);
			bundle.putString("lastPageTitle", "发表日记");
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		case R.id.title_complete_btn://发表
			// Text that is only whitespace counts as empty and is not sent.
			if (!content.getText().toString().trim().equals("")) {
				try {
					publish();
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
				}

			} else {
				showMsgShort("请填写日记内容");
			}
			break;
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog = null;
		}

	}

	/**
	 * 完成
	 */
	public void publish() throws Exception {
		// The dialog is shown first; the handler closes it when the worker posts its result.
		showDialog();
		doSomethingInWorkThread(new Runnable() {
			public void run() {
				// 请求结果
				try {
					// The list may mix local copies and URLs whose load has not finished yet. If
					// de is null this throws, and the catch below reports it as a failure.
					int request = internetService.EditDiary(de.getId(),
							content.getText().toString().trim(), pics);
					// Only a result of 1 counts as success; any other value or an exception posts
					// publish_failed.
					if (request == 1) {
						handler.obtainMessage(publish_success).sendToTarget();
					} else {
						handler.obtainMessage(publish_failed).sendToTarget();
					}
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
					handler.obtainMessage(publish_failed).sendToTarget();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-enabled for every result, cancelled ones included, because onClick disabled it.
		addPic.setEnabled(true);
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 1) {
				// The picker's list replaces all current pictures, including the local copies
				// saved by saveMyBitmap.
				pics = data.getExtras().getStringArrayList("pics");
				grid.setVisibility(View.VISIBLE);
				grid.setAdapter(new PicAdapter());
				if (pics.size() != 0) {
					addPic.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	/**
	 * Adds one cell after the pictures for adding more. For example, 3 pictures give 4 cells:
	 * positions 0 to 2 show images and position 3 shows the add button.
	 */
	private class PicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pics.size() + 1;
		}

		@Override
		public String getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void updateList() {
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_pic, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.item_pic_img);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.item_pic_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position != pics.size()) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.img.setOnClickListener(null);
				// Removes the "file:/" prefix so UploadUtil.getimage receives a file path.
				String filepath = pics.get(position).replace("file:/", "");
				Bitmap map = null;
				try {
					map = UploadUtil.getimage(filepath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The delete listener is attached only when the image was decoded.
				if (map != null) {
					holder.img.setImageBitmap(map);
					holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes by the position captured when this cell was bound, then
							// redraws so the positions after it move down.
							if (pics.get(position) != null) {
								pics.remove(position);
							}
							notifyDataSetChanged();
						}
					});
				}

			} else {
				holder.delete.setVisibility(View.GONE);
				holder.img.setImageResource(R.drawable.add_pic);
				holder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Caps the selection at 9. Unlike the add-picture view in onClick, this
						// passes the current list to the picker.
						if (pics.size() < 9) {
							Intent intent = new Intent(
									EditDiaryActivity.this,
									PickPhotoDetialActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("pics", pics);
							intent.putExtra("max", 9);
							bundle.putString("lastPageTitle", "日记修改");
							intent.putExtras(bundle);
							startActivityForResult(intent, 1);
						} else {
							showMsgShort("不能选择更多");
						}
					}
				});
			}
			// Each cell is a square a quarter of the width less 20 px; on a 1080 px screen that is
			// 1060 / 4 = 265 px.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(screenWidth - 20) / 4, (screenWidth - 20) / 4);
			holder.img.setLayoutParams(params);
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			ImageView delete;
		}
	}
}
