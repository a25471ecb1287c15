/*
 * Builds the kindergarten hub screen. findview reads the logged-in user's details from getUser_2
 * to show the head photo, name, account and class line. onClick opens the introduction, cookbook,
 * notice and news pages by passing a name string and the title 我的幼儿园 to BaseActivity's
 * startActivity. The head photo loads through the shared ImageLoader with stub and error images
 * and memory and disk caching, and fades in only on its first display. findview must run before
 * listener, because listener registers clicks on views that findview looks up.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyReceptionActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView headPhotos;
	private TextView title;
	private RelativeLayout cookbook;// 食谱
	private RelativeLayout reception_introduce;
	private LinearLayout back;
	private LayoutInflater inflater;
	private Dialog dialog;
	private DatabaseService dbHelper;
	private LinearLayout layout;
	private TextView message;
	private String url;
	private String memberUid;

	private TextView top_backName;

	private ImageLoader imageloader;
	private DisplayImageOptions option;
	private ImageLoadingListener animateFirstListener;

	private String headPicPath = null;

	/**
	 * Static, so every instance holds the service created by the most recent findview.
	 */
	private static InternetService internetService;

	private String searchType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_reception);
		findview();
		MyApplication.getInstance().addActivity(this);
		listener();
	}

	private void listener() {
		cookbook.setOnClickListener(this);
		reception_introduce.setOnClickListener(this);
		back.setOnClickListener(this);
		findViewById(R.id.reception_notice).setOnClickListener(this);
		findViewById(R.id.reception_news).setOnClickListener(this);
	}

	private void findview() {
		internetService = new InternetService(this);
		dbHelper = new DatabaseService(this);
		imageloader = ImageLoader.getInstance();
		top_backName = (TextView) this.findViewById(R.id.back_tv);
		top_backName.setText(BaseActivity.getLastPageTitle(this));
		back = (LinearLayout) this.findViewById(R.id.title_back_btn);
		cookbook = (RelativeLayout) this.findViewById(R.id.cookbook);
		reception_introduce = (RelativeLayout) this
				.findViewById(R.id.reception_introduce);
		title = (TextView) this.findViewById(R.id.title_name);
		title.setText("我的幼儿园");
		// Prepares the dialog and its inflated layout with the message_progress text; the handler
		// dismisses this dialog.
		this.dialog = new AlertDialog.Builder(MyReceptionActivity.this)
				.create();
		this.inflater = LayoutInflater.from(MyReceptionActivity.this);
		this.layout = (LinearLayout) this.inflater
				.inflate(R.layout.dialog, null);
		this.message = (TextView) this.layout
				.findViewById(R.id.message_progress);

		memberUid = getUser_2().getUserID();

		headPhotos = (ImageView) this.findViewById(R.id.setting_info_head);

		option = new DisplayImageOptions.Builder().showStubImage(
				R.drawable.defaultpic) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.error_pic)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.error_pic) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.build();
		animateFirstListener = new AnimateFirstDisplayListener();

		headPicPath = getUser_2().getMemberHeadPath();
		imageloader.displayImage(headPicPath, headPhotos, option,
				animateFirstListener);

		String className = getUser_2().getClassName();
		String userName = getUser_2().getUserName();
		String realName = getUser_2().getRealName();
		String companyName = getUser_2().getCompanyName();

		TextView usertext = (TextView) this
				.findViewById(R.id.setting_info_account);
		TextView classtext = (TextView) this
				.findViewById(R.id.setting_info_class);
		TextView nikename = (TextView) this.findViewById(R.id.setting_info_name);

		nikename.setText(realName);
		// An empty user name or class name leaves the layout's default text in place.
		if (!userName.equals("")) {
			usertext.setText(userName);
		}
		if (!className.equals("")) {
			classtext.setText(className);
		}
		// This runs after the class-name check, so the class line always ends up showing the
		// company name.
		classtext.setText(companyName);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.title_back_btn:
			this.finish();
			break;

		case R.id.reception_introduce:
			startActivity(MyReceptionActivity.this,
					"youzi.activity.GardenProduce", "我的幼儿园");
			break;
		case R.id.cookbook:
			startActivity(MyReceptionActivity.this,
					"youzi.activity.CookBookActivity", "我的幼儿园");
			break;
		case R.id.reception_notice:
			startActivity(MyReceptionActivity.this,
					"youzi.activity.noticeActivity", "我的幼儿园");
			break;
		case R.id.reception_news:
			startActivity(MyReceptionActivity.this, "nobel.activity.newsActivity", "我的幼儿园");
			break;

		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; later loads of
	 * the same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener shares this record of shown URIs. Nothing
		 * clears it, so it lasts for the life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
	 * Message 3 shows a failure notice; the dialog is dismissed for every message code, not only
	 * for 3.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			final Intent intent = new Intent();
			switch (msg.what) {
			case 3:
				Toast.makeText(MyReceptionActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
			MyReceptionActivity.this.dialog.dismiss();
		};
	};

}
