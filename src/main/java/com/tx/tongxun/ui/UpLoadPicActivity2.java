/*
 * Lets a user replace or add the picture for one week's menu, titled "修改每周食谱". The week comes from
 * the "thisWeek" extra and an optional "cooksUid". Tapping the add image opens
 * AddPicSingleActivity with request code 1001, and the returned path is previewed. Confirm shows a
 * progress dialog and runs testUpload on a worker thread, which posts message 1 or 2 to the
 * handler, which closes the dialog and either returns RESULT_OK or shows failure. MyAdapter
 * renders listNumber as "第N周" rows that close the popup when tapped.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.WeekNumberEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.NetWorkUtil;
import com.tx.tongxun.util.UploadUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.List;

import org.kobjects.base64.Base64;

/**
 * 修改每周食谱页面
 */
public class UpLoadPicActivity2 extends BaseActivity{

	private PopupWindow pop;
	private Spinner spinner_week;
	private LinearLayout back_btn;
	private TextView title_tv;
	private TextView backTv;
	private TextView title_finish;
	/**
	 * Week number parsed from "thisWeek"; used for the label and as the week sent when a new menu
	 * picture is added.
	 */
	private int weekSelect;
	/**
	 * Week numbers that back MyAdapter's row count and labels.
	 */
	private List<Integer> listNumber;
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout dialogLayout;
	private DisplayImageOptions option;
	private ImageLoader imageloader;
	private ImageLoadingListener animateFirstListener;
	private ImageView addPic;
	private String uploadUrl;
	private InternetService internetService;
	private ProgressBar pb;
	private Dialog dialog;
	private TextView weekNumber;
	private Spinner spinner_class;
	/**
	 * When non-empty, the upload replaces the picture of this existing menu; when empty or absent,
	 * a new one is added for weekSelect.
	 */
	private String cooksUid;
	private List<WeekNumberEntity> weekList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_load_pic2);
		MyApplication.getInstance().addActivity(this);
		this.context = this;
		findView();
		setListener();
	}

	@SuppressWarnings("unchecked")
	void findView() {
		imageloader=ImageLoader.getInstance();
		option=new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.fcu)          //设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.error_pic)  //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.error_pic)       //设置图片加载或解码过程中发生错误显示的图片      
		.cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)                          //设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)                    //是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)        //设置图片的解码类型          
		.build();                                    //创建配置过得DisplayImageOption对象
		animateFirstListener=new AnimateFirstDisplayListener();
		internetService=new InternetService(this);
		addPic=(ImageView) findViewById(R.id.add_btn);
		back_btn = (LinearLayout) findViewById(R.id.title_back_btn);
		back_btn.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_name);
		title_tv.setText("修改每周食谱");
		backTv=(TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		title_finish = (TextView) findViewById(R.id.title_isOk);
		title_finish.setText("确定");
		title_finish.setOnClickListener(this);
		inflater=LayoutInflater.from(this);
		dialog=new AlertDialog.Builder(this).create();
		dialogLayout=(LinearLayout) inflater.inflate(R.layout.dialog,null);

		title_finish.setVisibility(View.VISIBLE);
		weekNumber=(TextView) findViewById(R.id.week_number);
		// A missing or non-numeric "thisWeek" is printed and leaves weekSelect at 0, so the label
		// reads "第0周"; "12" gives "第12周".
		try {
			listNumber = (List<Integer>) getIntent().getIntegerArrayListExtra("list");
			weekSelect=Integer.parseInt(getIntent().getStringExtra("thisWeek"));
			weekList=(List<WeekNumberEntity>) getIntent().getSerializableExtra("weekList");
			cooksUid=getIntent().getStringExtra("cooksUid");
			System.out.println(weekSelect);
		} catch (Exception e) {
			e.printStackTrace();
		}
		weekNumber.setText("第"+weekSelect+"周");
	}
/**
	 * 按钮的点击事件
	 */
	void setListener() {
		addPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UpLoadPicActivity2.this, AddPicSingleActivity.class);
				intent.putExtra("max", 1);
				intent.putExtra("lastPageTitle", "修改每周食谱");
				startActivityForResult(intent, 1001);
			}
		});
		

	}

	/**
	 * Only the confirm button is handled, after BaseActivity's onClick. The upload starts only
	 * with a network and a chosen picture; without a picture, the tap does nothing.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_isOk:
			if (NetWorkUtil.isNetworkConnected(context)) {
				if (uploadUrl!=null) {
					showDialog("数据上传中");
					doSomethingInWorkThread1(new Runnable() {
						
						@Override
						public void run() {
							testUpload();
						}
					});
				}
			}else {
				showMsgShort("请检查网络是否连接");
			}
			break;
		}
	}

	/**
	 * 处理上传结果
	 */
	private Handler handler=new Handler(){

		// Created as a field, so it runs on the main thread. Every message dismisses the dialog.
		// Code 1 returns "result"="success" with RESULT_OK and finishes; code 2 only shows a
		// failure toast.
		public void handleMessage(Message msg) {
			if (dialog!=null) {
				if (dialog.isShowing()) {
					dialog.dismiss();	
				}
			}
			switch (msg.what) {
			case 1:
				Intent intent=new Intent();
				intent.putExtra("result", "success");
				setResult(RESULT_OK, intent);
				finish();
				showMsgShort("数据上传成功");
				break;

			case 2:
				showMsgShort("数据上传失败");
				break;
			}
		};
	};

	/**
	 * Compresses the chosen image to temp.jpg under UploadUtil.savePath, reads it in 1024-byte
	 * chunks, and Base64-encodes the bytes. It then calls upLoadCooksPic or addCookBookPic,
	 * depending on cooksUid.
	 */
	private boolean testUpload() {
		FileInputStream fis = null;
		int request = -1;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();// 存储数据
			if (UploadUtil.conventPic(uploadUrl)) {
				fis = new FileInputStream(UploadUtil.savePath + "temp.jpg");// 读入压缩后的图片
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}
				String uploadBuffer = new String(Base64.encode(baos.toByteArray()));// 打包和编码
				// Week is sent as a string, e.g. weekSelect 7 becomes "7".
				if (!TextUtils.isEmpty(cooksUid)) {
					//传图片uid来修改此页
					request = internetService.upLoadCooksPic(uploadBuffer, cooksUid);
				}else {
					//新增页
					request = internetService.addCookBookPic(uploadBuffer,weekSelect+"");
				}
				
				// Only a service result of 1 is success; the early return still runs finally.
				if (request == 1) {
					handler.obtainMessage(1).sendToTarget();
					return true;
				}
			}
			// 图片转换失败时fis为null，在此抛出异常并走失败处理
			fis.close();
			handler.obtainMessage(2).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			// Posting 2 on any exception makes sure the progress dialog is dismissed.
			handler.obtainMessage(2).sendToTarget();
		} finally {
			// Closes the stream on every exit, including after success.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	/**
	 * The content view is set after show() so the dialog's own layout does not override
	 * dialogLayout. The dialog cannot be cancelled by touching outside it.
	 */
	public void showDialog(String msg) {
		dialog.show();
		dialog.getWindow().setContentView(dialogLayout);
		dialog.setCanceledOnTouchOutside(false);
		TextView message=(TextView) dialogLayout.findViewById(R.id.message_progress);
		message.setText(msg);
	}

	/**
	 * Any 1001 result is taken regardless of resultCode. If data is null, the exception is
	 * swallowed before uploadUrl changes, so the earlier choice stays.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			try {
				String url=data.getStringExtra("url");
				uploadUrl=url;
				System.out.println(url);
				imageloader.displayImage("file:/"+url, addPic, option, animateFirstListener);
			} catch (Exception e) {
			}
			break;

		default:
			break;
		}
	}
	//adapter
	class MyAdapter extends BaseAdapter {
		/**
		 * Reads the outer context when the adapter is constructed, so the adapter must be created
		 * after onCreate has set context.
		 */
		LayoutInflater mInflater = LayoutInflater.from(context);

		public MyAdapter() {

		}

		@Override
		public int getCount() {
			// One row per entry in listNumber.
			return listNumber.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through the Holder kept in the view's tag, inflating R.layout.popup only
		 * when there is no convertView to recycle.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int name = listNumber.get(position);
			Holder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.popup, null);
				holder = new Holder();
				holder.view = (TextView) convertView.findViewById(R.id.mQQ);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();

			}

			if (holder != null) {
				// The row and its TextView both get the position as their id, so the same ids
				// repeat across recycled rows.
				convertView.setId(position);
				holder.setId(position);
				holder.view.setText("第"+name+"周");
				// Tapping a row only dismisses pop, so pop must already be set when a row is
				// clicked.
				holder.view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
			}
			return convertView;
		}

		class Holder {
			TextView view;
			ImageButton button;

			/**
			 * Any exception while setting the id is printed and ignored, so building the row
			 * continues.
			 */
			void setId(int position) {
				try {
					view.setId(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
