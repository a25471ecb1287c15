/*
 * Lets the user crop a square head picture and upload it. initView picks the starting image: the
 * first path in the pics extra if there is one, otherwise the user's current head image loaded in
 * the background. Either image is enlarged to screen width when narrower. Pressing complete takes
 * the crop and shows a progress dialog. A worker then writes bm as a PNG under external storage
 * and starts a second worker to upload that file. Both steps report to handler, which closes the
 * dialog and then either clears the loader's disk cache and finishes, or asks the user to retry.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.CodeEntityResult;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.FileUtil;
import com.tx.tongxun.util.ScreenTools;
import com.tx.tongxun.util.UploadUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CropHeadActivity extends BaseActivity{
	private CropImageView head;
	private LinearLayout back;
	private TextView complete;
	/**
	 * The current image. It is set from the picked file or the loaded head, then replaced by the
	 * crop, and then by its compressed copy just before writing.
	 */
	private Bitmap bm;
	private List<String> path;
	private TextView title;
	private LayoutInflater inflater;
	private Dialog dialog;
	private LinearLayout dialogLayout;
	private DatabaseService dbService;
	private InternetService internetService;
	private Handler handler;
	private TextView backTv;
    private ImageLoader loader;
    private DisplayImageOptions option;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crophead);
		initView();
		MyApplication.getInstance().addActivity(this);
	}
	/**
	 * The content view and the progress label are set after show, each time the dialog opens.
	 */
	public void showDialog(){
		dialog.show();
		dialog.getWindow().setContentView(dialogLayout);
		dialog.setCanceledOnTouchOutside(false);
		((TextView)dialogLayout.findViewById(R.id.message_progress)).setText("上传中");
	}
	public void initView(){
		try {
			path=this.getIntent().getExtras().getStringArrayList("pics");
		} catch (Exception e) {
			if(e!=null){
				e.printStackTrace();
			}
		}
		if(path==null){
			path=new ArrayList<String>();
		}
		inflater=LayoutInflater.from(this);
		dialog=new AlertDialog.Builder(this).create();
		dialogLayout=(LinearLayout)inflater.inflate(R.layout.dialog, null);
		title=(TextView)findViewById(R.id.title_name);
		title.setText("编辑头像");
		complete=(TextView)findViewById(R.id.title_complete_btn);
		back=(LinearLayout)findViewById(R.id.title_back_btn);
		backTv=(TextView)findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		head=(CropImageView)findViewById(R.id.crop_head_iv);
		internetService=new InternetService(this);
		dbService=new DatabaseService(this);
		loader=ImageLoader.getInstance();
        option=new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic).showImageOnFail(R.drawable.error_pic)
				.cacheInMemory(false).cacheOnDisk(false)
				.build();
        // The current head image is loaded in the background with both caches off. It is shown only
        // when no picture is set by then. If "pics" holds any path, the first picked picture is used.
        loader.loadImage(getUser_2().getMemberHeadPath(), option, new SimpleImageLoadingListener(){
        	@Override
        	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        		// Skips the update if loading gave no image or bm is already set. If scaling
        		// throws, the unscaled image is shown instead.
        		if(loadedImage==null||bm!=null){
        			return;
        		}
        		try {
        			bm=scaleBitmap(loadedImage);
        		} catch (Exception e) {
        			bm=loadedImage;
        			e.printStackTrace();
        		}
        		head.setImageBitmap(bm);
        	}
        });
		if(path.size()!=0){
		try {
			bm=UploadUtil.getimage(path.get(0).replace("file:/", ""));	
		} catch (Exception e) {
			if(e!=null){
				e.printStackTrace();
			}
		}
		}
		try {
			if(bm!=null){
				bm=scaleBitmap(bm);
			}
		} catch (Exception e) {
			if(e!=null){
				e.printStackTrace();
			}
		}
		// bm is still null here if no picture was given or reading failed. The background head
		// load may fill it in later.
		head.setImageBitmap(bm);
		// Locks the crop frame to 1:1, so the cropped head is square.
		head.setFixedAspectRatio(true);
		head.setAspectRatio(1, 1);
		head.setGuidelines(2);
		back.setOnClickListener(this);
		complete.setVisibility(View.VISIBLE);
		complete.setOnClickListener(this);
		// what 1 means the upload succeeded. what 2 covers a failed save, a result code other than
		// 10000, or an upload exception. The dialog is dismissed first for every message.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				dialog.dismiss();
				switch (msg.what) {
				case 1:
					loader.clearDiskCache();
					loader.clearDiscCache();
					showMsgShort("上传成功");
					finish();
					break;
				case 2:
					checkNetWork();
					showMsgLong("请重试");
					break;
				default:
					break;
				}
			}
		};
	}
	/**
	 * Writes tongxunPic/<bitName>.png under external storage. If the file is missing,
	 * FileUtil.makeDirectory is called for it; otherwise the old file is deleted. In both cases
	 * the file is then created anew. If bm is null, nothing is written, but the file is still
	 * uploaded.
	 */
	public void saveMyBitmap(String bitName) throws Exception{
       File f = new File(Environment.getExternalStorageDirectory()+"/tongxunPic/"+bitName+".png");
       if(!FileUtil.isFileExist(Environment.getExternalStorageDirectory()+"/tongxunPic/"+bitName+".png")){
    	   FileUtil.makeDirectory(f);
       }else{
    	   f.delete();
       }
       f.createNewFile();
       FileOutputStream fOut = null;
       try {
                    fOut = new FileOutputStream(f);
       } catch (FileNotFoundException e) {
    	   if(e!=null){
    		   e.printStackTrace();
    	   }
    	   throw e;
        }
       try {
    	   if(bm!=null){
            	   // bm is replaced by its recompressed copy before it is encoded as PNG, so the
            	   // file holds the pixels that survived the JPEG passes.
            	   bm=compressImage(bm);
                   bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
           }	
		} catch (Exception e) {
			// The stream is closed and the exception is rethrown, so the caller's catch sends
			// message 2 and no upload starts.
			fOut.close();
			throw e;
		}
			try {
				fOut.flush();
			} catch (IOException e) {
				if(e!=null){
					e.printStackTrace();
				}
			}
			try {
				fOut.close();
			} catch (IOException e) {
				if(e!=null){
					e.printStackTrace();
				}
			}
		uploadHead(Environment.getExternalStorageDirectory()+"/tongxunPic/"+bitName+".png");
     }
	/**
	 * Re-encodes as JPEG until the result is at most 100 KB. It tries quality 100 first, then 50,
	 * 40, 30, 20 and 10, and stops after the quality 10 attempt even if the result is still
	 * larger. Size is compared in whole KB by integer division, so 103321 bytes (100.9 KB) counts
	 * as 100 and passes.
	 */
	public Bitmap compressImage(Bitmap image) {
		 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
 
		int options = 50;  
 
		while (baos.toByteArray().length / 1024 > 100) { 
		         baos.reset();//清空baos 
		         image.compress(Bitmap.CompressFormat.JPEG, options, baos);

		      if(options<=10)  
		        { 
		         break;
		        }
		         options -= 10;//每次都减少10  
		 
		}
    	ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray()); 
 
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null); 
 
		return bitmap;
	}
	public void uploadHead(final String filePath) throws Exception{
		doSomethingInWorkThread("upload", new Runnable() {

			@Override
			public void run() {
				try {
					CodeEntityResult result=internetService.uploadHead(filePath);
					// 10000 is the only code treated as success. result.getResult() goes into
					// msg.obj, but handler does not read it.
					if(result.getCode()==10000){
						handler.obtainMessage(1, result.getResult()).sendToTarget();
					}else{
						handler.obtainMessage(2, result.getResult()).sendToTarget();
					}
				} catch (Exception e) {
					handler.obtainMessage(2).sendToTarget();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.title_complete_btn:
			// The view is refreshed only when the crop is not null. bm takes the crop's value
			// either way.
			bm=head.getCroppedImage();
			if(bm!=null){
			head.setImageBitmap(bm);
			}
			showDialog();
			try {
				// Saving runs under the "save" tag and starts the upload itself, so the dialog
				// stays open until handler receives 1 or 2.
				doSomethingInWorkThread("save", new Runnable() {
					
					@Override
					public void run() {
						try {
							saveMyBitmap("temphead");
						} catch (Exception e) {
							handler.obtainMessage(2).sendToTarget();
							if(e!=null){
								try {
									e.printStackTrace();
								} catch (Exception e1) {
									if(e1!=null){
										e1.printStackTrace();
									}
								}
							}
						}
					}
				});
			} catch (Exception e) {
				if(e!=null){
					e.printStackTrace();
				}
			}
			
		}
	}
	/**
	 * Only enlarges. An image narrower than the screen is scaled on both axes by screen width
	 * divided by its width, which keeps its aspect ratio. For example, a 540-wide image on a
	 * 1080-wide screen gets a factor of 2.0. Wider images pass through at scale 1.
	 */
	public Bitmap scaleBitmap(Bitmap bm) throws Exception{
		int width=ScreenTools.instance(this).getScreenWidth();
		Bitmap bitmap=bm;
		float scaleWidht = 1;
    	float scaleHeight = 1;	
    	if(bitmap.getWidth()<width){
        	scaleWidht=(float)width/bitmap.getWidth();
        	scaleHeight=scaleWidht;
        }
    	Matrix matrix = new Matrix();
    	 matrix.postScale(scaleWidht, scaleHeight);
    	 return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
