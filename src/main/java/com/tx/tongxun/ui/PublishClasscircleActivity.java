/*
 * Lets the user write text, attach photos or a short video, and post them to the class circle.
 * initView sets up the views, a progress dialog and a Handler. The add-picture chooser launches a
 * photo picker (request 1) or a video picker (request 2), and onActivityResult stores the returned
 * paths in pics, sets isvideo and rebuilds the grid. publish sends photos through
 * InternetService.publishClasscircle on a worker thread; for a video it posts the first path plus
 * a Base64 PNG thumbnail through AsyncHttpClient. Each outcome reaches the Handler as a message
 * code, which shows a toast, dismisses the dialog and, on success, finishes with RESULT_OK.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.GlobalVariable;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassCircleEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.upload.AsyncHttpClient;
import com.tx.tongxun.upload.AsyncHttpResponseHandler;
import com.tx.tongxun.upload.RequestParams;
import com.tx.tongxun.util.UploadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.kobjects.base64.Base64;

@SuppressLint("HandlerLeak")
public class PublishClasscircleActivity extends BaseActivity {
	private LinearLayout back;
	private TextView title, publish,backTv;
	private EditText content;
	private GridView grid;
	private LinearLayout addPic;
	private Handler handler;
	private LayoutInflater inflater;
	private ArrayList<String> pics;
	/**
	 * Message codes for the Handler; code 99 (network error) is used as a literal beside them.
	 */
	private final int publish_success = 1, publish_failed = 2;
	private ImageLoader imageloader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions option;
	/**
	 * Static, so it is shared by every instance; it is set in initView and later sizes the grid
	 * cells.
	 */
	public static int screenWidth;
	private InternetService internetService;
	private Dialog dialog;
	private LinearLayout dialogLayout;
	private ClassCircleEntity cce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_classcircle);
		initView();
		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * The custom layout is put into the window after show(), so dialogLayout is what appears.
	 * Outside touches don't cancel it, so it stays up until the Handler dismisses it.
	 */
	public void showDialog(){
		dialog.show();
		dialog.getWindow().setContentView(dialogLayout);
		dialog.setCanceledOnTouchOutside(false);
		TextView messgeTxt = (TextView) dialogLayout
				.findViewById(R.id.message_progress);
		messgeTxt.setText("发表中");
	}
	public void initView() {
		// Width in pixels of the default display, read once when the screen is built.
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		pics = new ArrayList<String>();

		internetService=new InternetService(this);

		content = (EditText) findViewById(R.id.publish_classCircle_content);
		backTv=(TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		inflater = LayoutInflater.from(this);

		dialog=new AlertDialog.Builder(this).create();
		dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);

		title = (TextView) findViewById(R.id.title_name);
		publish = (TextView) findViewById(R.id.title_complete_btn);
		publish.setVisibility(View.VISIBLE);
		addPic = (LinearLayout) findViewById(R.id.publish_classCircle_add_pic);
		grid = (GridView) findViewById(R.id.publish_classCircle_pic_grid);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);
		addPic.setOnClickListener(this);
		publish.setOnClickListener(this);

		title.setText("发表动态");
		imageloader = ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.fcu)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		animateFirstListener = new AnimateFirstDisplayListener();

		// Built in onCreate, so messages posted from the worker thread or the upload callbacks are
		// handled on the main thread. After any code, even an unknown one, a showing dialog is
		// dismissed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case publish_success:
					showMsgShort("发布成功");
					Intent intent = new Intent();
					// The result is set before finish() so the calling screen receives RESULT_OK
					// and can refresh.
					setResult(RESULT_OK, intent);
					finish();
					break;
				case publish_failed:
					showMsgShort("发布失败");
					break;
				case 99:
					// network error
					showNetwrokException();
					break;
				}
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
		};
	}
	/**
	 * Set only by onActivityResult; it picks the upload path in publish and how the grid draws its
	 * thumbnails.
	 */
	private boolean isvideo=false;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.publish_classCircle_add_pic:
			String[] items={"图片","小视频"};
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// addPic stays disabled until onActivityResult re-enables it, which blocks
						// opening a second picker. Dismissing the chooser without picking leaves
						// addPic enabled.
						addPic.setEnabled(false);
						Intent intent = new Intent(PublishClasscircleActivity.this,
								PickOwnPhotoDetialActivity.class);
						intent.putExtra("max", 9);
						Bundle b=new Bundle();
						b.putString("lastPageTitle", "发表动态");
						intent.putExtras(b);
						startActivityForResult(intent, 1);
						break;
					case 1:
						addPic.setEnabled(false);
						Intent intent2 = new Intent(PublishClasscircleActivity.this,
								PickVideoDetialActivity.class);
						intent2.putExtra("max", 9);
						Bundle b2=new Bundle();
						b2.putString("lastPageTitle", "发表动态");
						intent2.putExtras(b2);
						startActivityForResult(intent2, 2);
						
						break;
					}
				}
			}).show();

			break;
		case R.id.title_complete_btn:
			// Any exception thrown synchronously by publish becomes a failed message, so the
			// Handler also closes the dialog.
			try {
				publish();
			} catch (Exception e) {
				handler.obtainMessage(publish_failed).sendToTarget();
			}
			break;

		default:
			break;
		}
	}

	public void publish( ) throws Exception {
		// Empty text only shows an error on the field: no dialog appears and nothing is sent, even
		// when pictures are attached.
		if(TextUtils.isEmpty(content.getText().toString())){
			content.setError("不能为空");
		}else{
			showDialog();
			// For a video, only the first path in pics is uploaded. For photos, pics may be empty,
			// which sends a text-only post.
			if(isvideo){
				testUploadHttp(pics.get(0));
			}else{
				doSomethingInWorkThread(new Runnable(){
					public void run() {
						try {
							// A false return maps to "failed", while a thrown exception maps to
							// code 99 (network error).
							if(internetService.publishClasscircle(content.getText().toString(), pics)){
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
		}
		
	}
	 /**
	  * Builds a 200x200 thumbnail of the video, encodes it as PNG and then Base64, and sends it as
	  * picData beside the raw file as uploadfile. The user id, description and mark travel in the
	  * URL query. The outcome arrives only through the callbacks, and the method returns false in
	  * every case.
	  */
	 private boolean testUploadHttp(final String path ) {
		Bitmap bm= getVideoThumbnail(pics.get(0),200, 200,MediaStore.Images.Thumbnails.MICRO_KIND);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);  
		byte output[] = out.toByteArray();
		String imageBuffer = new String(Base64.encode(output)); 
	    Map<String, File> files = new HashMap<String, File>();
	    files.put("0", new File(pics.get(0)));
	    AsyncHttpClient c= new AsyncHttpClient();
	    System.out.println("人员"+ getUser_2().getUserID());
	    // Uri.encode keeps characters in the text from breaking the query string; "a&b" becomes
	    // "a%26b".
	    String url = GlobalVariable.getUploadFile("AddModeVideoFile", "Add")+"&memberUid="+getUser_2().getUserID()+"&description="+Uri.encode(content.getText().toString())+"&mark=android";
		RequestParams params =new RequestParams();
		File file = new File(path);
		// An exception while adding parameters is only printed, and the post is still sent with
		// whatever parameters were added.
		try {
		    params.put( "picData",imageBuffer );
		    params.put( "uploadfile",file );
		} catch (Exception e) {
			System.out.println("文件不存在----------");
		}
        c.post(url, params,new AsyncHttpResponseHandler(){
        	 @Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		        	 // Only status 200 counts as success; for example, 201 is reported as a
		        	 // failure.
		        	 if(statusCode==200){
		        		 handler.obtainMessage(publish_success).sendToTarget();
		        	 }else{
		        		 handler.obtainMessage(publish_failed).sendToTarget();
		        	 }
			}
        	 @Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				handler.obtainMessage(publish_failed).sendToTarget();
			}
		}
        );
		return false;
	 }
	 
	 /**
	  * 这个是 先压缩后 经base64加密 再上传的
	  */
	 private boolean testUpload( final String Url ) {
			try {
				Bitmap bm= getVideoThumbnail(pics.get(0),200, 200,MediaStore.Images.Thumbnails.MICRO_KIND);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);  
				byte output[] = out.toByteArray();
				String imageBuffer = new String(Base64.encode(output)); 
		        Map<String, File> files = new HashMap<String, File>();
		        files.put("0", new File(pics.get(0)));
		        Map<String,String> params=new HashMap<String, String>();
		        params.put("memberUid", getUser_2().getUserID());
		        params.put("picData", imageBuffer);
		        params.put("mark", "android");
		        params.put("description", content.getText().toString());
		String resultString=UploadUtil.postFile(GlobalVariable.getUploadFile("AddModeVideoFile", "Add"), params, files);
		  System.out.println("接口返回"+resultString);
			} catch (Exception e) {
				e.printStackTrace();
				handler.obtainMessage(publish_failed).sendToTarget();
			}
	        return false;
	    }
	 
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-enabled on every return, including cancel, to match the disable done when a picker is
		// launched.
		addPic.setEnabled(true);
		// Only RESULT_OK is handled, so a cancelled picker keeps the previous pics and isvideo.
		switch (resultCode) {
		case RESULT_OK:
			// Request code 1 means photos; any other code is treated as the video picker. In both
			// cases the returned list replaces pics entirely.
			if(requestCode==1){
				isvideo=false;
				pics = data.getExtras().getStringArrayList("pics");
				grid.setVisibility(View.VISIBLE);
				grid.setAdapter(new PicAdapter());
				// Once there are items, the grid's trailing add cell takes over adding, so the
				// separate button is hidden.
				if(pics.size()!=0){
					addPic.setVisibility(View.GONE);
				}
			}else{
				isvideo=true;
				pics = data.getExtras().getStringArrayList("pics");
				grid.setVisibility(View.VISIBLE);
				grid.setAdapter(new PicAdapter());
				if(pics.size()!=0){
					addPic.setVisibility(View.GONE);
				}
			}
			break;
		}
	}
	/**
	 * 获取视频缩略图
	 * @param videoPath 视频路径
	 * @param width 指定输出视频缩略图的宽度
	 * @param height 指定输出视频缩略图的高度度
	 * @param kind 参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
	 * 其中，MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
	 * @return 指定大小的视频缩略图
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
	    	int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
		    	ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	/**
	 * Shows one cell per path plus a trailing add cell. With 3 photos, getCount is 4: positions 0
	 * to 2 show pictures and position 3 is the add cell.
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows reuse the holder stored in the tag, which avoids repeated findViewById
			// calls.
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

			// The position equal to pics.size() is the add cell.
			if (position != pics.size()) {
				if(isvideo){
					// Video thumbnails are decoded synchronously on each bind. Photos load
					// asynchronously through ImageLoader with memory and disk caching.
					holder.img.setImageBitmap(getVideoThumbnail(pics.get(position),200, 200,MediaStore.Images.Thumbnails.MICRO_KIND));
				}else{
					imageloader.displayImage(pics.get(position), holder.img,
							option, animateFirstListener);
				}
				holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.delete.setVisibility(View.VISIBLE);
				// Clears any add-cell listener left on a recycled view.
				holder.img.setOnClickListener(null);
				holder.delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the position captured at bind time. notifyDataSetChanged rebinds
						// every cell, so after removing index 1 of 3, the old index 2 becomes 1.
						pics.remove(position);
						PicAdapter.this.notifyDataSetChanged();
					}
				});
			} else {
				holder.delete.setVisibility(View.GONE);
				holder.img.setImageResource(R.drawable.add_pic);
				holder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] items=new String[]{"图片","小视频"};
						new AlertDialog.Builder(PublishClasscircleActivity.this).setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									// Photos are capped at 9. Existing paths are handed to the
									// picker only when the current selection is photos, so after a
									// video the picker starts empty.
									if (pics.size() < 9) {
										Intent intent = new Intent(PublishClasscircleActivity.this,
												PickOwnPhotoDetialActivity.class);
										intent.putExtra("max", 9);
										Bundle b=new Bundle();
										if(!isvideo){
											b.putStringArrayList("pics", pics);
										}
										b.putString("lastPageTitle", "发表动态");
										intent.putExtras(b);
										startActivityForResult(intent, 1);
									} else {
										showMsgShort("不能选择更多");
									}
									break;
								case 1:
									// The video picker is never given the current selection; its
									// result replaces pics.
									addPic.setEnabled(false);
									Intent intent = new Intent(PublishClasscircleActivity.this,
											PickVideoDetialActivity.class);
									intent.putExtra("max", 9);
									Bundle b=new Bundle();
									b.putString("lastPageTitle", "发表动态");
									intent.putExtras(b);
									startActivityForResult(intent, 2);
									
									break;
								}
							}
						}).show();
						
					}
				});
			}

			// Four square cells fit across the screen after 20 px of margin; on a 1080 px screen
			// each side is (1080-20)/4 = 265 px, with integer division.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(screenWidth - 20) / 4, (screenWidth - 20) / 4);
			holder.img.setLayoutParams(params);
			return convertView;
		}

		class ViewHolder {
			ImageView img, delete;
		}

	}
}
