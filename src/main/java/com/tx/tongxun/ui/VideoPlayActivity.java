/*
 * Plays the video named by the "url" intent extra, full screen and in landscape, in a VideoView
 * with a MediaController. A non-cancelable dialog reads 正在连接 until onPrepared dismisses it. After
 * that, buffering updates go through updateProgress, which shows a percentage while buffering is
 * below 100 and closes the dialog at 100. FloatButtonService runs alongside the activity: it is
 * started in onCreate and onRestart and stopped in onStop. The static play field exposes the live
 * instance.
 */
package com.tx.tongxun.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.tx.tongxun.R;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.view.FloatButtonService;

import java.math.BigDecimal;

public class VideoPlayActivity extends Activity implements MediaPlayer.OnPreparedListener{
	private VideoView v;
	private PopupWindow pop;
	TextView back;
	Intent intent;
	private boolean falg = false;
	private Dialog dialog;
	private TextView message;
	private LinearLayout dialogLayout;
	/**
	 * Set in onCreate. onDestroy clears it only if it still points to this instance, so destroying
	 * an older instance does not unset a newer one.
	 */
	public static VideoPlayActivity play;
	private AudioManager manager;
	private Handler handler;
	private LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		setContentView(R.layout.activity_video_play);
		handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				
			}
		};
		play = VideoPlayActivity.this;
		// initView must precede playVideo, because playVideo calls showDialog, which uses the
		// dialog and message view created there.
		try {
			initView();
			playVideo(getIntent().getStringExtra("url")); 
		} catch (Exception e) {
			if(e!=null){
				e.printStackTrace();
			}
		}
		intent=new Intent(this,FloatButtonService.class);  
		startService(intent);  
		super.onStart();
		manager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);  
		// Sets the music stream to absolute volume index 5, not a percentage; flags 0 shows no
		// volume UI.
		manager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		back.bringToFront();
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				VideoPlayActivity.this.finish();
			}
		});
	}
	  
	@Override
	protected void onStop() {
		stopService(intent);   
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		startService(intent);
	}
	@Override
	protected void onDestroy() {
		if(play==this){
			play = null;
		}
		super.onDestroy();
	}
	public void functionKey(){
		Intent in = new Intent(this,DialogActivity.class);   
		startActivity(in);
	}
	  @Override
	  protected void onResume() {
	    super.onResume();
	        // Reports this page's resume and pause to the StatService statistics library.
	        StatService.onResume(this);
	  }
	 
	  @Override
	  protected void onPause() {
	    super.onPause();
	        StatService.onPause(this);
	  }
	public void initView() throws Exception{
		dialog = new AlertDialog.Builder(VideoPlayActivity.this).create();
		inflater = LayoutInflater.from(this);
		back = (TextView)findViewById(R.id.back);
		back.bringToFront();
		dialogLayout = (LinearLayout)inflater.inflate(R.layout.dialog, null);
		message = (TextView)dialogLayout.findViewById(R.id.message_progress);
	}
	/**
	 * dialogLayout replaces the dialog window's content after show(). The same layout is reused on
	 * every call, so only its text changes.
	 */
	public void showDialog(String msg) throws Exception{
		dialog.show();
		dialog.setCancelable(false);
		dialog.getWindow().setContentView(dialogLayout);
		message.setText(msg);
	}
	public void cancleDialog() throws Exception{
		dialog.dismiss();
	}
	
	/**
	 * If the dialog is open, 40 updates the text to 正在缓冲 40% and 100 dismisses it. If it is
	 * closed, 40 reopens it showing 40%, and 100 does nothing.
	 */
	public void updateProgress(int progress) throws Exception{
		if(dialog.isShowing()){
			if(progress<100){
				message.setText("正在缓冲 "+progress+"%");
			}
			if(progress>=100){
				cancleDialog();
			}
		}else{
			if(progress<100){
				showDialog("正在缓冲");
				message.setText("正在缓冲 "+progress+"%");
			}
		}
	}
	/**
	 * The connecting dialog is shown before the URI is set and playback starts; onPrepared
	 * dismisses it later.
	 */
	public void playVideo(String uri) throws Exception{
		showDialog("正在连接");
		v = (VideoView) findViewById(R.id.videoView);
		v.setVideoURI(Uri.parse(uri));
		MediaController mediaController = new MediaController(this);
		v.setMediaController(mediaController);
		v.start();
		v.setOnPreparedListener(this);
	}
	
    /**
     * Buffering progress is tracked only once the player is prepared, and the connecting dialog
     * closes at that point. A later update below 100 brings the dialog back.
     */
    @Override 
    public void onPrepared(MediaPlayer mp) {
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			
			@Override
			public void onBufferingUpdate(MediaPlayer arg0, int progress) {
				try {
					updateProgress(progress);
				} catch (Exception e) {
					if(e!=null){
						e.printStackTrace();
					}
				}
			}
		});
    	try {
			cancleDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		finish();
    		return true;
    	}
        // Back is consumed here; every other key gets default handling.
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Divides by 8, rounds to two decimals half-even, multiplies by 100 and cuts at the decimal
     * point. For 5: 0.625 rounds to 0.62, giving 62.00 and the result 62. For 100: 12.50 gives
     * 1250.00 and the result 1250.
     */
    public int calculationAngle(int process) throws Exception{
    	BigDecimal b1 = new BigDecimal(process+"");
    	BigDecimal b2 = new BigDecimal("8");
    	BigDecimal b3 = b1.divide(b2, 2,BigDecimal.ROUND_HALF_EVEN);
    	BigDecimal b4 = new BigDecimal(b3.toString());
    	BigDecimal b5 = new BigDecimal("100");
    	String strAngle = b4.multiply(b5).toString();
    	int index = strAngle.indexOf(".");
    	if(index!=-1){
    		return Integer.parseInt(strAngle.substring(0,index));
    	}else{
    		return Integer.parseInt(strAngle);
    	}
    }
}
