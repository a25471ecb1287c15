/*
 * Screen where the user writes diary text, attaches picked photos and uploads both through
 * InternetService on a worker thread. The text is prefilled when a DiaryEntity arrives in the
 * launching intent. Photos come from PickPhotoDetialActivity under request code 1, and the
 * returned path list replaces pics. A grid adapter then shows that list, and its last cell reopens
 * the picker. The worker posts a result code to the handler, which shows a toast on the main
 * thread, closes the progress dialog and re-enables publishing; on success it returns flag
 * "success" to the caller, while every back navigation returns flag "back".
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassCircleEntity;
import com.tx.tongxun.entity.DiaryEntity;
import com.tx.tongxun.service.InternetService;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class PublishDiaryActivity extends BaseActivity{
	private EditText content;
	private Dialog dialog;
	private LinearLayout dialogLayout;
	private TextView title,publish;
	private Handler handler;
	private LinearLayout addPic;
	private DiaryEntity de;
	private LinearLayout back;
	private InternetService internetService;
	private LayoutInflater inflater;
	private GridView grid;
	/**
	 * Paths of the selected images: replaced as a whole by each picker result, shrunk by the
	 * grid's delete buttons, and sent with the text on publish.
	 */
	private ArrayList<String> pics;
	private ImageLoader imageloader;
	private DisplayImageOptions option;
	private ImageLoadingListener animateFirstListener;
	private ClassCircleEntity cce;
	private TextView backTv;
	/**
	 * Handler message codes; a third code, 99, marks an exception during upload.
	 */
	private final int publish_success = 1;
	private final int publish_failed = 2;
	/**
	 * Static, set in initView from the display width and used to size every grid cell.
	 */
	public static int screenWidth;// 屏幕宽度
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_classcircle);
		initView();
		MyApplication.getInstance().addActivity(this);
	}

	public void showDialog() {// 显示对话框
		dialog.show();
		// The custom progress layout is put into the window after show(), replacing the dialog's
		// default view.
		dialog.getWindow().setContentView(dialogLayout);
		dialog.setCanceledOnTouchOutside(false);
		TextView message = (TextView) dialogLayout.findViewById(R.id.message_progress);
		message.setText("发表中");
	}

	public void initView() {
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		pics=new ArrayList<String>();
		inflater=LayoutInflater.from(this);
		internetService=new InternetService(this);
		content = (EditText) findViewById(R.id.publish_classCircle_content);
		dialog = new AlertDialog.Builder(this).create();
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		title = (TextView) findViewById(R.id.title_name);
		publish = (TextView) findViewById(R.id.title_complete_btn);
		publish.setVisibility(View.VISIBLE);
		publish.setText("发表");
		addPic=(LinearLayout) findViewById(R.id.publish_classCircle_add_pic);
		grid=(GridView) findViewById(R.id.publish_classCircle_pic_grid);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);
		addPic.setOnClickListener(this);
		publish.setOnClickListener(this);
		title.setText("发表日记");
		// Optional extra; only its text is copied into the editor, so pics stays empty until the
		// picker returns.
		de=(DiaryEntity) this.getIntent().getSerializableExtra("de");
		if(de!=null){
			content.setText(de.getTextContent());
		}
		imageloader=ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder().showStubImage(R.drawable.fcu)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();// 构建完成
		animateFirstListener = new AnimateFirstDisplayListener();
		// Each handled code falls through to dismissing the dialog and re-enabling publish, so
		// after a failure or exception the user can simply tap again; success finishes the screen
		// instead.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case publish_success:
					showMsgShort("发布成功");
					Intent intent = new Intent();
					intent.putExtra("flag", "success");
					setResult(RESULT_OK, intent);
					finish(); 
					break;
				case publish_failed:
					showMsgShort("发布失败");
					break;
				// Sent by the worker when publishDiary throws.
				case 99:
					showNetwrokException();
					break;
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				publish.setEnabled(true);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			Intent intent = new Intent();
			intent.putExtra("flag", "back");
			setResult(RESULT_OK, intent);
			PublishDiaryActivity.this.finish();
			break;
			
		case R.id.publish_classCircle_add_pic:
			// Kept disabled until onActivityResult runs, so a double tap cannot open two pickers.
			addPic.setEnabled(false);
			Intent intent1=new Intent(this,PickPhotoDetialActivity.class);
			Bundle b=new Bundle();
			// This first launch passes no current list, so the picker's result replaces pics
			// entirely.
			intent1.putExtra("max",9);
			b.putString("lastPageTitle", "发表日记");
			intent1.putExtras(b);
			startActivityForResult(intent1, 1);
			break;
		case R.id.title_complete_btn:
			// Whitespace-only text is rejected, so photos alone can never be published.
			if (!content.getText().toString().trim()
					.equals("")) {
				try {
					// Exceptions thrown while starting the upload are swallowed here.
					publish();
				} catch (Exception e) {
				}
			} else {
				showMsgShort("请填写日记内容");
			}
			break;
		}
	}

	public void publish() throws Exception{
		showDialog();
		// Blocks repeat taps during the upload; the handler enables it again for every result.
		publish.setEnabled(false);
		doSomethingInWorkThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Reads the editor text and the current pics list from the worker thread;
						// true maps to success, false to failure, and any exception to code 99.
						if(internetService.publishDiary(content.getText().toString(), pics)){
							handler.obtainMessage(publish_success).sendToTarget();
						}else{
							handler.obtainMessage(publish_failed).sendToTarget();
						}
					} catch (Exception e) {
						handler.obtainMessage(99).sendToTarget();
					}
				}
			});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-enabled for every result, cancel included, so the add button always works again.
		addPic.setEnabled(true);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				// A fresh adapter is set, and it reads the new list through the pics field.
				pics=data.getExtras().getStringArrayList("pics");
				grid.setVisibility(View.VISIBLE);
				grid.setAdapter(new PicAdapter());
				// Once a photo exists, the standalone add button is hidden and the grid's trailing
				// cell takes over; with an empty list both stay visible.
				if(pics.size()!=0)addPic.setVisibility(View.GONE);
				break;

			}
			break;
		}
	}
	/**
	 * One cell per picked path plus a trailing add cell; it reads the outer pics field live, so
	 * deletions appear after notifyDataSetChanged.
	 */
	private class PicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// For example, three paths give four cells, with index 3 being the add cell.
			return pics.size()+1;
		}
		@Override
		public String getItem(int position) {
			return pics.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new view is inflated on every call; convertView is not reused.
			View view=inflater.inflate(R.layout.item_pic, null);
			ImageView img=(ImageView) view.findViewById(R.id.item_pic_img);
			ImageView delete=(ImageView) view.findViewById(R.id.item_pic_delete);
			if(position!=pics.size()){
				imageloader.displayImage(pics.get(position),img, option, animateFirstListener);
				System.out.println(pics.get(position));
				img.setScaleType(ScaleType.CENTER_CROP);
				delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// After the removal the whole grid rebuilds, so later cells get new
						// positions that match the shortened list.
						pics.remove(position);
						notifyDataSetChanged();
					}
				});
			}else{
				delete.setVisibility(View.GONE);
				img.setImageResource(R.drawable.add_pic);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the current list so the picker can start from it; at nine photos
						// the picker is not opened.
						if(pics.size()<9){
							Intent intent=new Intent(PublishDiaryActivity.this,PickPhotoDetialActivity.class);
							Bundle b=new Bundle();
							b.putStringArrayList("pics", pics);
							b.putString("lastPageTitle", "发表日记");
							intent.putExtra("max",9);
							intent.putExtras(b);
							startActivityForResult(intent, 1);
						}else{
							showMsgShort("不能选择更多");
						}
					}
				});
			}
			// Four square cells across: a width of 1080 gives (1080-20)/4 = 265 px per side.
			LayoutParams params = new RelativeLayout.LayoutParams((screenWidth-20)/4,
					(screenWidth-20)/4);
			img.setLayoutParams(params);
			return view;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the title back button by returning flag "back"; the method returns false for
		// every key, so no key is marked consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putExtra("flag", "back");
			setResult(RESULT_OK, intent);
			PublishDiaryActivity.this.finish();
		}
		return false;
	}
}
