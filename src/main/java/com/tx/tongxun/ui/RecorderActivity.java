/*
 * Records one video clip from the camera with a 60-second countdown, then closes. Once the preview
 * surface exists, surfaceCreated opens the camera and starts the preview. The first tap on the
 * stop button builds a MediaRecorder on that camera, starts it and posts updateThread.
 * updateThread counts down the number shown in the second view once a second and ends the activity
 * at zero. A second tap, the countdown reaching zero, or onPause all go through stop(), which
 * frees the recorder before the activity finishes.
 */
package com.tx.tongxun.ui;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.util.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 视频的录制
 */

public class RecorderActivity extends Activity implements
		View.OnClickListener, SurfaceHolder.Callback {

	private TextView stopbutton;
	/**
	 * Holds the remaining seconds as text; updateThread parses it back on each tick, so it must
	 * contain only digits.
	 */
	private TextView second = null;
	/**
	 * True until the first tap; it decides whether a tap starts recording or stops it.
	 */
	private Boolean isStart = true;
	private MediaRecorder mediaRecorder;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceholder;
	private Camera camera;
	/**
	 * Created in onCreate on the main thread, so updateThread runs on the UI thread and can touch
	 * views.
	 */
	private Handler mHandler;
	private TextView txt_title;

	String ip = "";

	/***
	 * 处理秒数线程
	 */
	Runnable updateThread = new Runnable() {

		public void run() {
			// Onclick sets the text to "60" before the first post, so the ticks read 59, 58 … 0
			// and the clip lasts about a minute.
			int Second = Integer.parseInt(second.getText().toString());
			if(Second>0){
				Second--;
			}else{
				try {
					// At zero the recorder is freed first, so the file is finalized before the
					// activity closes.
					stop();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			second.setText(Second + "");
			// Reschedules itself every second until removeCallbacks is called in onPause or
			// onClick.
			mHandler.postDelayed(updateThread, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent();

		// requestWindowFeature only takes effect before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题    
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,      
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏  

		setContentView(R.layout.activity_recording);

		second = (TextView) findViewById(R.id.second);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceholder = surfaceView.getHolder();
		surfaceholder.addCallback(this);
		surfaceholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceholder.setFixedSize(176, 144);
		surfaceholder.setKeepScreenOn(true);

		stopbutton = (TextView) findViewById(R.id.stopbutton);
		stopbutton.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);

		// Creates the output directory up front, so the recorder can write the file when recording
		// starts.
		File file = new File(UploadUtil.savePath);
		if (!file.exists()) {// 判断文件目录是否存在
			file.mkdirs();
		}

		mHandler = new Handler();
	}

	/**
	 * 使用系统当前日期作为视频的名称
	 */
	private String onLoad() {
		// The pattern yields a 14-digit name that is unique only to the second; two clips started
		// in the same second would share a file name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * 停止录制
	 */
	public void stop() {
		if (mediaRecorder != null) {
			// The listener and preview are detached before stopping, so no callback reaches a
			// recorder that is being released.
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.setPreviewDisplay(null);

			// stop() throws IllegalStateException if the recorder never started. The same instance
			// is then reset so release() below still frees it.
			try {
				mediaRecorder.stop();
			} catch (IllegalStateException e) {
				mediaRecorder.reset();
			}
			mediaRecorder.release();
			// Clearing the field makes later calls a no-op, for example onPause running after
			// onClick has already stopped the recording.
			mediaRecorder = null;
		}
	}

	/**
	 * 暂停录制销毁当前视图
	 */
	protected void onPause() {
		super.onPause();
		stop();
		mHandler.removeCallbacks(updateThread);
		// Leaving the screen ends the session outright instead of keeping a half-used recorder and
		// camera.
		finish();
	}

	@Override
	public void onClick(View v) {
		System.out.println("点击" + isStart);
		switch (v.getId()) {
		case R.id.stopbutton:
			if (isStart) {
				isStart = false;
				try {
					File videoFile = new File(UploadUtil.savePath, onLoad() + ".mp4");
					mediaRecorder = new MediaRecorder();
					// The camera opened in surfaceCreated must be unlocked before setCamera so
					// that MediaRecorder can take control of it.
					camera.unlock();
					mediaRecorder.setCamera(camera);

					// 这两项需要放在setOutputFormat之前
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					//旋转90度
					mediaRecorder.setOrientationHint(90);
					mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

					// Set output file format
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

					// 这两项需要放在setOutputFormat之后
					// 设置音频编码格式
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					// 每秒的比特率
					mediaRecorder.setVideoEncodingBitRate(3000000);
					// 设置视频编码格式
					mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
					mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
					mediaRecorder.setPreviewDisplay(surfaceholder.getSurface());
					mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
					System.out.println(videoFile.getAbsolutePath());
					// prepare must succeed before start; if any setup call throws, the catch below
					// logs it and the countdown still begins.
					mediaRecorder.prepare();

					second.setVisibility(View.VISIBLE);// 录制秒数可见
					txt_title.setVisibility(View.VISIBLE);
					txt_title.setText("拍摄中");
					mediaRecorder.start();
					second.setText("60");
				} catch (Exception e) {
					System.out.println("开启录像都报错");
					e.printStackTrace();
				}

				mHandler.post(updateThread);
				stopbutton.setText("结束");
			} else {
				stop();// 停止录制
				mHandler.removeCallbacks(updateThread);
				finish();
			}
			break;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// The null check keeps repeated surface creation from opening the camera twice while it is
		// still held.
		if(camera ==null){
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		//销毁
		camera.stopPreview();
		// Releasing the camera and clearing the field lets the next surfaceCreated open it again.
		camera.release();
		camera = null;
		surfaceView = null;
	}
}
