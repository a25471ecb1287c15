/*
 * Plays one video address from the launching intent full screen in a video view, with a popup
 * control bar for pausing, seeking and showing the time. Playback starts off the UI thread:
 * EVENT_PLAY on a background handler thread waits until the player status is idle, sets the
 * source, restores any saved position and starts the player. Player callbacks move the status
 * through preparing, prepared and back to idle. A UI handler polls the position every 200 ms to
 * drive the seek bar and the time labels. onPause saves the position and stops playback, onResume
 * posts EVENT_PLAY again, and a finished video closes the activity.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
import com.tx.tongxun.R;
import com.tx.tongxun.view.PlayerProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Registers itself as the video view's prepared, completion, error, info and buffer-cache
 * listener, so all player callbacks land in the methods below.
 */
public class VideoViewPlayingActivity extends Activity implements
        BVideoView.OnPreparedListener, BVideoView.OnCompletionListener, BVideoView.OnErrorListener,BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener {
    private final String TAG = "VideoViewPlayingActivity";

    private String AK = "YOUR_BAIDU_AK";    				//****百度账户AK****
    private String SK  = "YOUR_BAIDU_SK";				//****百度账户SK****
    private static final String POWER_LOCK = "VideoViewPlayingActivity";

    /**
     * Filled by getScreenSize during onCreate; showController uses the width for the popup.
     */
    private int screenWidth,screenHeight;
    private View time_controlView;
    private View controlView;
    private PopupWindow controler;
    /**
     * A quarter of the screen height once getScreenSize has run, and the control popup gets half
     * of it: a 1920 px tall screen gives 480 here and a 240 px popup.
     */
    private static int controlHeight = 0;


    private TextView tv_menu;
    private SeekBar seekBar;
    private TextView tv_currentTime;
    private TextView tv_totalTime;
    private ImageButton ib_playStatus;
    private TextView tv_time;
    private TextView tv_mv_name,tv_mv_return,tv_mv_speed;


    private String mVideoSource = null;
    /**
     * Position saved by onPause while prepared; the next EVENT_PLAY seeks to it once and resets it
     * to 0, so 0 means start from the beginning.
     */
    private int mLastPos = 0;

    private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
	}

	/**
	 * IDLE after creation, error or completion, PREPARING once EVENT_PLAY starts the player, and
	 * PREPARED from onPrepared. It is read on the event thread and written from the player
	 * callbacks.
	 */
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;

	private BVideoView mVV = null;
	/**
	 * Monitor that the event thread waits on until onError or onCompletion sets the status to idle
	 * and notifies.
	 */
	private final Object SYNC_Playing = new Object();
	/**
	 * Acquired in onResume and released in onPause, so the screen is held on only while the
	 * activity is in the foreground.
	 */
	private PowerManager.WakeLock mWakeLock = null;
    private boolean mIsHwDecode = false;

    private static final int EVENT_PLAY = 0;
    private static final int UI_EVENT_UPDATE_CURRPOSITION = 1;
    private static final int SHOWPROGRESS = 2;
    private static final int CLOSEPROGRESS = 3;
    private static final int CLOSEDIALOG = 4;
    private static final int SHOWPAYDIALOG = 5;
    /**
     * Background thread and handler that run EVENT_PLAY, so waiting for an idle player blocks this
     * thread instead of the UI thread.
     */
    private HandlerThread mHandlerThread;
    private EventHandler mEventHandler;
    private PlayerProgressBar mProgressBar;
    /**
     * Bound to the main looper, so it can touch views; player callbacks post here to change the
     * progress bar.
     */
    Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case UI_EVENT_UPDATE_CURRPOSITION:{
                    // The seek bar's max and progress take these values directly, so the thumb
                    // follows playback in the player's own units.
                    int currPosition = mVV.getCurrentPosition();
                    int duration = mVV.getDuration();
                    updateTextViewWithTimeFormat(tv_currentTime, currPosition);
                    updateTextViewWithTimeFormat(tv_totalTime, duration);
                    seekBar.setMax(duration);
                    seekBar.setProgress(currPosition);

                    Log.v(TAG, "currPosition-" + currPosition
                            + "duration-" + duration );
                    // Shows the controls when playback sits at its end; the non-zero check keeps
                    // an unloaded video, where both values are 0, from triggering it.
                    if (currPosition != 0 && currPosition == duration && !VideoViewPlayingActivity.this.isFinishing()) {
                            showController();
                    }

                    // Re-posts itself, which makes this a 200 ms polling loop that runs until it
                    // is removed in onError, onCompletion, onDestroy or when a seek-bar drag
                    // begins.
                    mUIHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 200);
                }
                break;
                case SHOWPROGRESS:
                    mProgressBar.setVisibility(View.VISIBLE);
                    break;
                case CLOSEPROGRESS:
                    // Hides with INVISIBLE, which keeps the bar's layout space, whereas initUI
                    // starts it as GONE.
                    mProgressBar.setVisibility(View.INVISIBLE);
                    break;



                default:
                    break;
            }
        }
    };

    // runs of Chinese characters, which get URL-encoded in the video address
    String DEF_ZH_PATTERN = "[\u4e00-\u9fa5]+";

    /**
     * Percent-encodes only the runs of Chinese characters in the address with the given charset
     * and copies all other text unchanged: in "a/中b", "a/" and "b" stay and "中" becomes its
     * encoded bytes. Returns null after logging when either argument is null, and also when the
     * pattern fails to compile.
     */
    public String encode(String string,java.lang.String enc) throws UnsupportedEncodingException
    {

        String temp = null;

        if (string == null || enc == null) {

            if (string == null) {

                Log.e(TAG, "encode(): str is null");
            }
            if (enc == null) {

                Log.e(TAG, "encode(): charset is null");
            }

        }else {

            try {

                Pattern p = Pattern.compile(DEF_ZH_PATTERN, 0);
                Matcher m = p.matcher(string);
                StringBuffer b = new StringBuffer();
                while (m.find()) {
                    // URLEncoder output holds no '$' or '\', so appendReplacement copies it
                    // literally instead of reading it as group references.
                    m.appendReplacement(b, URLEncoder.encode(m.group(0),enc));
                }
                // Copies the text after the last match, which is the whole string when nothing
                // matched.
                m.appendTail(b);
                temp = b.toString();
            } catch (PatternSyntaxException e) {

                e.printStackTrace();
            }
        }

        Log.d(TAG, "encode() end");
        return temp;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features have to be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.mv_videoplayer);	
		
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen lit while held, and ON_AFTER_RELEASE restarts the screen
		// timeout when it is released.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
		
		Intent recData = null;
		recData = getIntent();
		//hard 0, soft 1
		mIsHwDecode = recData.getBooleanExtra("isHW", false);
        try {
            // A missing url extra reaches the null branch of encode and leaves mVideoSource null.
            mVideoSource = encode(getIntent().getStringExtra("url"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }



        // Order matters: loadViewLayout inflates the popup views that initUI searches, and initUI
        // must configure mVV before any EVENT_PLAY uses it.
        loadViewLayout();

        initUI();


        getScreenSize();
		
		// onResume, which always follows onCreate, posts EVENT_PLAY to this handler, so the
		// handler has to exist by then.
		mHandlerThread = new HandlerThread(
                "event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());
       
    }

    private void initUI(){

        // These controls live in the inflated popup layouts rather than the activity layout, so
        // they are looked up through controlView and time_controlView.
        seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
        tv_currentTime = (TextView) controlView.findViewById(R.id.tv_currentTime);
        tv_totalTime = (TextView) controlView.findViewById(R.id.tv_totalTime);
        tv_menu = (TextView) controlView.findViewById(R.id.tv_menu);
        ib_playStatus = (ImageButton) controlView.findViewById(R.id.ib_playStatus);
        tv_time = (TextView) time_controlView.findViewById(R.id.tv_time);
        tv_mv_return = (TextView) findViewById(R.id.tv_mv_return);
        tv_mv_name = (TextView) time_controlView.findViewById(R.id.tv_mv_name);

        tv_mv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mProgressBar = (PlayerProgressBar)findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        registerCallbackForControl();

        // Credentials are passed to the player library before the video view is looked up and
        // configured.
        BVideoView.setAKSK(AK, SK);

        mVV = (BVideoView) findViewById(R.id.b_video_view);
        mVV.setOnPreparedListener(this);
        mVV.setOnCompletionListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);
        mVV.setOnPlayingBufferCacheListener(this);
        // 0: hardware decoding, 1: software decoding
        mVV.setDecodeMode(mIsHwDecode ?
                0 :
                1);


    }
    //for control
    private void registerCallbackForControl() {

       ib_playStatus.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

               if (mVV.isPlaying()){
                   ib_playStatus.setImageResource(R.drawable.play_btn_style);
                   mVV.pause();
               }else {
                   ib_playStatus.setImageResource(R.drawable.pause_btn_style);
                   mVV.resume();
               }
               // Idle here means the last session ended by error or completion, so the polling
               // loop restarts and the source reloads through EVENT_PLAY; queued copies are
               // removed first so only one of each is pending.
               if (mPlayerStatus == PLAYER_STATUS.PLAYER_IDLE) {
                   if (mUIHandler.hasMessages(UI_EVENT_UPDATE_CURRPOSITION)) {
                       mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
                   }
                   mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
                   if (mEventHandler.hasMessages(EVENT_PLAY)) {
                       mEventHandler.removeMessages(EVENT_PLAY);
                   }
                   mEventHandler.sendEmptyMessage(EVENT_PLAY);
               }
           }
       });
        
        SeekBar.OnSeekBarChangeListener osbc1 = new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int iseekPos = seekBar.getProgress();
                // The bar's max comes from getDuration, so its progress is already a player
                // position.
                mVV.seekTo(iseekPos);
                Log.v(TAG, "seek to "+iseekPos);
                // Restarts the polling that onStartTrackingTouch stopped.
                mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops polling during the drag so the loop does not pull the thumb back under the
                // finger.
                mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for the polling loop's setProgress calls, so the label follows both
                // dragging and playback.
                updateTextViewWithTimeFormat(tv_currentTime, progress);
            }
        };
        seekBar.setOnSeekBarChangeListener(osbc1);
    }

    /**
     * Treats the value as seconds and drops the hour field when it is zero: 3725 gives "01:02:05"
     * and 125 gives "02:05".
     */
    private void updateTextViewWithTimeFormat(TextView view, int second) {
        int hh = second / 3600;
        int mm = second % 3600 / 60;
        int ss = second % 60;
        String strTemp = null;
        if (0 != hh) {
            strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
         } else {
            strTemp = String.format("%02d:%02d", mm, ss);
        }
        view.setText(strTemp);
    }

	@Override
	protected void onPause() {
		super.onPause();

		// Only a prepared player has a position worth keeping; it goes to mLastPos so the
		// EVENT_PLAY from onResume continues from there.
		if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
			mLastPos = mVV.getCurrentPosition();
			mVV.stopPlayback();
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@SuppressLint("Wakelock")
    @Override
	protected void onResume() {
		super.onResume();
        Log.v(TAG, "onResume");
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        // Starts playback each time the activity returns to the foreground, including the first
        // start after onCreate.
        mEventHandler.sendEmptyMessage(EVENT_PLAY);       
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Toast.makeText(getApplicationContext(), "横屏", 1000).show();
        }
        else {
            int orientation = this.getResources().getConfiguration().orientation;
        }
    }
    private long mTouchTime;
    private boolean barShow = false;

    /**
     * A press shorter than 400 ms counts as a tap and toggles the control bar; returning true
     * consumes the down event so the matching up event is delivered here.
     */
    public boolean onTouchEvent(MotionEvent event){

        if(event.getAction() == MotionEvent.ACTION_DOWN){
            mTouchTime = System.currentTimeMillis();
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            if(System.currentTimeMillis() - mTouchTime < 400 ){
                // The toggle reads barShow, which only updateControlBar sets.
                updateControlBar( !barShow );
            }

        }

        return true;
    }
    private boolean isControllerShow = false;@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Center and Enter both show the controls when hidden and toggle pause, switching the
        // button icon to match; Enter also hides the controls when resuming.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
          if(  !isControllerShow){
             showController();}

                if (mVV.isPlaying()){
                    ib_playStatus.setImageResource(R.drawable.play_btn_style);
                    mVV.pause();
                }else {
                    ib_playStatus.setImageResource(R.drawable.pause_btn_style);
                    mVV.resume();
                }
           break;
            case KeyEvent.KEYCODE_ENTER:

                if(  !isControllerShow){
                    showController();
                }

                if (mVV.isPlaying()){
                    ib_playStatus.setImageResource(R.drawable.play_btn_style);
                    mVV.pause();
                }else {
                    hideController();
                    ib_playStatus.setImageResource(R.drawable.pause_btn_style);
                    mVV.resume();
                }
                break;
            default:
                break;
        }
        // The key is still passed on, so default handling such as Back keeps working.
        return super.onKeyDown(keyCode, event);
    }

public void updateControlBar(boolean show){

    if(show){
        showController();
    }
    else{
        hideController();
    }

    barShow = show;
}
   

	@Override
	protected void onStop() {
		super.onStop();	
	}

	@SuppressLint("NewApi")
    @Override
	protected void onDestroy() {
		// Dismisses the popup before the window is torn down, so it is not left attached to it.
		hideController();
        super.onDestroy();
         // Quitting the looper drops any EVENT_PLAY still queued, and removing the update message
         // stops the polling loop.
         mHandlerThread.quit();
         mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
	}

    @Override
    public boolean onInfo(int what, int extra) {
        // Codes 701 and 702 show and hide the loading bar; posting through the UI handler keeps
        // the view change on the main thread.
        switch (what) {
            case 701: // buffering start
                    mUIHandler.sendEmptyMessage(SHOWPROGRESS);
                System.out.println("开");

                break;
            case 702: // buffering end
                mUIHandler.sendEmptyMessage(CLOSEPROGRESS);
                System.out.println("关");
                break;
            default:
                // Any other info code also hides the loading bar.
                mUIHandler.sendEmptyMessage(CLOSEPROGRESS);
                break;
        }
        return true;
    }

    @Override
    public void onPlayingBufferCache(int percent) {
        // Shows the buffer fill percentage on the loading bar.
        mProgressBar.setProgress(percent);
    }

	@Override
	public boolean onError(int what, int extra) {
		Log.v(TAG, "onError");
		// Setting idle and notifying wakes an EVENT_PLAY waiting on SYNC_Playing, so it can load
		// the source again.
		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}
        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		return true;
	}

	@Override
	public void onCompletion() {
		Log.v(TAG, "onCompletion");
		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}
        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		Log.v(TAG, "onCompletion+mLastPos-"+mLastPos);
		// Closes the player once the video ends; onPause and onDestroy follow.
		finish();

	}

	@Override
	public void onPrepared() {
		Log.v(TAG, "onPrepared");
        // Removing any queued update first keeps exactly one polling loop running.
        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
        if (mUIHandler.hasMessages(UI_EVENT_UPDATE_CURRPOSITION)) {
            mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
        }
        mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);

	}
	
	/**
	 * Runs on mHandlerThread; EVENT_PLAY is the only message it acts on.
	 */
	class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case EVENT_PLAY:
				synchronized(SYNC_Playing){
					// Blocks this thread until onError or onCompletion sets idle and notifies; a
					// single notify wakes it once.
					if(mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE){
					try {
						SYNC_Playing.wait();
						Log.v(TAG,"wait player status to idle");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					}
				}
				// The saved position is applied after the source is set, then cleared so it is
				// used only once.
				mVV.setVideoPath(mVideoSource);
				
				if(mLastPos>0){
					mVV.seekTo(mLastPos);
					mLastPos = 0;
				}
				
				mVV.showCacheInfo(false);
				// Set before start so that onPrepared, which sets PREPARED, follows this state.
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				mVV.start();				
				
				break;

			default:
				break;
			}
		}
	}
	
	
    /**
     * 初始化参数
     */
    private void loadViewLayout(){


        // Inflated without a parent; the control layout becomes the content of the popup that
        // showController places over the video.
        controlView = getLayoutInflater().inflate(R.layout.mv_media_controler, null);
        controler = new PopupWindow(controlView);
        //时间布局
        time_controlView=getLayoutInflater().inflate(R.layout.mv_media_time_controler, null);

    }

/**
 * Zero-pads the current hour and minute and joins them with the given separator: at 9:05 with ":"
 * it returns "09:05".
 */
public String getStringTime(String type){
	Time t = new Time();
	t.setToNow(); // 取得系统时间。
	String hourTemp;
	String minuteTemp;

	if(t.hour<10){
		hourTemp="0"+t.hour;
	}
	else{
		hourTemp=t.hour+"";
	}
	if(t.minute<10){
		minuteTemp="0"+t.minute;
	}
	else{
		minuteTemp=t.minute+"";
	}

	return hourTemp+type+minuteTemp;
}


//显示控制栏
private void showController(){
    // Places the popup at the bottom of the video view, full screen width and half of
    // controlHeight tall (screenHeight / 8), and refreshes the clock label with the current HH:mm.
    if(mVV!=null){
        tv_time.setText(getStringTime(":"));
        controler.setAnimationStyle(R.style.AnimationFade);
        controler.showAtLocation(mVV, Gravity.BOTTOM,0 , 0);
        controler.update(0, 0, screenWidth, controlHeight/2);
        isControllerShow = true;
    }
}
private void hideController(){
    // Dismisses only when showing, so repeated calls, including the one in onDestroy, do nothing
    // extra.
    if(controler!=null && controler.isShowing()){
        controler.dismiss();

        isControllerShow = false;
    }
}
    private void getScreenSize(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Input for the popup height used in showController.
        controlHeight=screenHeight/4;
    }
}
