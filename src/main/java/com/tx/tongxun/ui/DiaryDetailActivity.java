/*
 * Shows one diary entry taken from the intent extra "de": its day, its emoji-decoded text, and one
 * square thumbnail per image path, chosen from nine fixed views. Tapping a thumbnail opens
 * ImgDetail with every path and the on-screen position of each thumbnail. The title button toggles
 * a popup with two rows: one starts EditDiaryActivity for result under code 1001, the other
 * confirms and runs a delete on a worker thread. The worker reports back through handler message
 * codes, and the string in flag is returned to the caller when leaving.
 */
package com.tx.tongxun.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.DiaryEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.EmojiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DiaryDetailActivity extends BaseActivity implements OnClickListener {

	private LinearLayout backBtn;
	private LinearLayout dialogLayout;
	public static Dialog dialog;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Thumbnail view ids in display order; the image path at index i is shown in the view
	 * imgIds[i].
	 */
	private int[] imgIds = new int[] { R.id.diaryDetail_img1, R.id.diaryDetail_img2, R.id.diaryDetail_img3, R.id.diaryDetail_img4,
			R.id.diaryDetail_img5, R.id.diaryDetail_img6, R.id.diaryDetail_img7, R.id.diaryDetail_img8, R.id.diaryDetail_img9 };

	/**
	 * Sent to the caller as extra "flag" by the back button and back key; starts as "back" and
	 * takes whatever flag the edit screen returns.
	 */
	String flag = "back";

	private static InternetService internetService;

	private TextView title, edit, showTime, content;

	public int screenWidth;

	private TextView backName;

	private DisplayImageOptions option;
	private ImageLoadingListener animateFirstListener;
	private ImageLoader loader;

	private PopupWindow pop;

	private DiaryEntity de;

	/**
	 * True while the popup menu is shown; the edit button reads it to choose between dismissing
	 * the popup and building a new one.
	 */
	private boolean isShow = false;

	private MyAdapter myadapter;

	/**
	 * Popup row labels; the row position decides the action in MyAdapter.getView, with 0 for edit
	 * and 1 for delete.
	 */
	private List<String> right_m = new ArrayList<String>();

	private ListView listView;

	/**
	 * Set in onCreate so that the static intentPserson and the handler can reach the current
	 * screen.
	 */
	static DiaryDetailActivity diaryTx;

	// 0: delete failed, 1: deleted, 2: network error
	private Handler handler = new Handler() {
		// Runs on the main thread with the codes posted by del(). Whatever the code, the popup is
		// dismissed and isShow cleared afterwards.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(diaryTx, "删除失败", 1000).show();
				break;
			case 1:
				Toast.makeText(diaryTx, "删除成功", 1000).show();
				diaryTx.finish();
				break;
			case 2:
				Toast.makeText(diaryTx, "网络异常", 1000).show();
				break;
			}

			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			isShow = false;

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_detail);
		// Screen width in pixels; it sizes both the thumbnails and the popup.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		context = this;
		MyApplication.getInstance().addActivity(this);
		diaryTx = this;
		initView();
	}

	public void initView() {

		right_m.add("编辑日记");
		right_m.add("删除日记");

		internetService = new InternetService(this);
		inflater = LayoutInflater.from(this);
		dialog = new AlertDialog.Builder(this).create();
		dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		content = (TextView) findViewById(R.id.diaryDetail_content);
		title = (TextView) findViewById(R.id.title_name);
		backName = (TextView) findViewById(R.id.back_tv);
		backName.setText(getLastPageTitle(DiaryDetailActivity.this));
		backBtn = (LinearLayout) findViewById(R.id.title_back_btn);
		showTime = (TextView) findViewById(R.id.showTime);
		edit = (TextView) findViewById(R.id.title_complete_btn);
		edit.setVisibility(View.VISIBLE);
		edit.setText("编辑");

		loader = ImageLoader.getInstance();

		this.option = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultpic).showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true).cacheOnDisk(true).build();

		animateFirstListener = new AnimateFirstDisplayListener();

		// The entity must be present, because its time, text and image paths are read right away.
		de = (DiaryEntity) getIntent().getSerializableExtra("de");
		edit.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		title.setText("日记详情");
		// Keeps only the text before the first space; a time "A B" shows as "A".
		showTime.setText(de.getTime().split(" ")[0]);
		content.setText(EmojiUtil.decodeEmoji("\t\t" + de.getTextContent()));
		// Square thumbnails one third of the width less 30 pixels; for example, a width of 720
		// gives (720 - 30) / 3 = 230.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenWidth - 30) / 3, (screenWidth - 30) / 3);
		for (int i = 0; i < de.getImgPath().size(); i++) {

			ImageView img = (ImageView) findViewById(imgIds[i]);
			img.setVisibility(View.VISIBLE);
			img.setLayoutParams(params);
			// Per-iteration copy of the index for the listener; ImgDetail receives it 1-based as
			// currentImg.
			final int s = i;
			loader.displayImage(de.getImgPath().get(i), img, option, animateFirstListener);
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(DiaryDetailActivity.this, ImgDetail.class);
						Bundle bundle = new Bundle();
						bundle.putInt("Count", de.getImgPath().size());

						bundle.putString("lastPageTitle", "班级空间");
						bundle.putStringArrayList("ImgPaths", (ArrayList<String>) getImagePath(de));
						bundle.putInt("currentImg", s + 1);
						// Positions are read at click time from every thumbnail that has a path,
						// in the same order as ImgPaths.
						ArrayList<Integer> locationXs = new ArrayList<Integer>();
						ArrayList<Integer> locationYs = new ArrayList<Integer>();
						for (int i = 0; i < getImagePath(de).size(); i++) {
							final int[] location = new int[2];
							final ImageView img = (ImageView) findViewById(imgIds[i]);
							img.getLocationOnScreen(location);
							locationXs.add(location[0]);
							locationYs.add(location[1]);
						}
						bundle.putIntegerArrayList("locationX", locationXs);
						bundle.putIntegerArrayList("locationY", locationYs);
						// img is the tapped thumbnail from the enclosing loop iteration, not the
						// views read in the position loop.
						intent.putExtra("width", img.getWidth());
						intent.putExtra("height", img.getHeight());
						intent.putExtras(bundle);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.imgenter, R.anim.imgexit);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * Builds a new ArrayList holding the paths of the field de; the parameter is not read.
	 */
	private List<String> getImagePath(DiaryEntity list) {
		List<String> li = new ArrayList<String>();
		for (int i = 0; i < de.getImgPath().size(); i++) {
			li.add(de.getImgPath().get(i));
		}
		return li;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			Intent intent = new Intent();
			// Hands the current flag back to the opening screen before closing.
			intent.putExtra("flag", flag);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.title_complete_btn:

			// The first tap builds and shows the popup. Later taps alternate between dismissing it
			// and building a fresh ListView and popup.
			if (pop == null) {
				if (myadapter == null) {
					listView = new ListView(this);
					pop = new PopupWindow(listView, screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
					listView.setAdapter(new MyAdapter());
					pop.showAsDropDown(edit, 10, 0);
					isShow = true;
				}
			} else if (isShow) {
				pop.dismiss();
				isShow = false;
			} else if (!isShow) {
				listView = new ListView(this);
				pop = new PopupWindow(listView, screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
				listView.setAdapter(new MyAdapter());
				pop.showAsDropDown(edit, 10, 0);
				isShow = true;
			}
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only replies from the editor started by intentPserson are handled. "edit_success" closes
		// this screen too. If the flag extra is missing, flag becomes null and the resulting
		// exception is swallowed by the catch.
		if (requestCode == 1001 && data != null) {
			try {
				flag = data.getStringExtra("flag");
				if (flag.equals("edit_success")) {
					finish();
				}

			} catch (Exception e) {
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the popup so its window is not left attached once the activity is gone.
		if (pop != null) {
			pop.dismiss();
			pop = null;
		}
	}

	/**
	 * Starts through the instance held in diaryTx, so the reply arrives in that instance's
	 * onActivityResult.
	 */
	public static void intentPserson(Intent intent) {
		diaryTx.startActivityForResult(intent, 1001);
	}

	/**
	 * The dialog window's content is replaced only after show(), with the inflated loading layout.
	 */
	public void showDialog() {
		dialog.show();
		dialog.getWindow().setContentView(dialogLayout);
		TextView msg = ((TextView) dialogLayout.findViewById(R.id.message_progress));
		msg.setText("加载中...");
	}

	/**
	 * Shows the loading dialog, then opens the editor with the entity and its image paths. It is
	 * reached only from a popup row, so pop is set by then.
	 */
	public void edit() {
		showDialog();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("de", de);
		bundle.putString("lastPageTitle", "日记详情");
		// The cast succeeds only if getImgPath returns an ArrayList; any other List type throws
		// ClassCastException here.
		bundle.putStringArrayList("ImgPaths", (ArrayList<String>) de.getImgPath());
		intent.putExtras(bundle);
		intent.setClass(diaryTx, EditDiaryActivity.class);
		intentPserson(intent);

		if (pop.isShowing()) {
			pop.dismiss();
		}
		isShow = false;

	}

	/**
	 * The network call runs off the main thread. It posts 1 when the service returns 1, 0 for any
	 * other result, and 2 if the call throws.
	 */
	public void del() throws Exception {
		doSomethingInWorkThread(new Runnable() {

					@Override
					public void run() {
						try {
							int request = internetService.DelDiary(de.getId());
							if (request == 1) {
								DiaryDetailActivity.this.handler.obtainMessage(1).sendToTarget();
							} else {
								DiaryDetailActivity.this.handler.obtainMessage(0).sendToTarget();
							}
						} catch (Exception e) {
							DiaryDetailActivity.this.handler.obtainMessage(2).sendToTarget();
						}
					}
				});
	}

	public void functionKey() {
		Intent intent = new Intent(this, DialogActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns flag exactly as the title back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("flag", flag);
			setResult(RESULT_OK, intent);
			finish();
		}

		return false;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every screen in the process; it records URIs already faded in
		 * so that each image fades only the first time it loads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Half-second fade-in for the freshly loaded bitmap.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Supplies the popup's rows from right_m and maps each row's click to edit or delete.
	 */
	class MyAdapter extends BaseAdapter {

		LayoutInflater mInflater = LayoutInflater.from(DiaryDetailActivity.this);

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return right_m.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read their label straight from right_m, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final String name = right_m.get(position);

			Holder holder = null;
			// Inflates a row only when none is being recycled, and keeps its text view in a Holder
			// tag for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.popup, null);
				holder = new Holder();
				holder.view = (TextView) convertView.findViewById(R.id.mQQ);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (holder != null) {

				// Both the row and its text view take the position as their view id.
				convertView.setId(position);
				holder.setId(position);
				holder.view.setText(name);
				holder.view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Row 0 opens the editor; row 1 asks for confirmation before deleting.
						if (position == 0)
							edit();
						else if (position == 1)
							showCreateAlbumDialog();
					}
				});
			}
			return convertView;
		}

		class Holder {
			ImageButton button;
			TextView view;

			void setId(int id) {
				view.setId(id);
			}

		}
	}

	/**
	 * Confirmation dialog for deleting; setCancelable(false) means it closes only through its two
	 * buttons.
	 */
	public void showCreateAlbumDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_del, null);
		dialog.setContentView(view);
		View btn1 = view.findViewById(R.id.confirm_btn);
		View btn2 = view.findViewById(R.id.cancel_btn);
		// Closes the dialog and starts the background delete; the handler finishes this screen
		// once the delete succeeded.
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				try {
					del();
				} catch (Exception e) {
					if (e != null)
						e.printStackTrace();
				}
			}
		});
		// Cancel just closes the dialog and leaves the entry untouched.
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
}
