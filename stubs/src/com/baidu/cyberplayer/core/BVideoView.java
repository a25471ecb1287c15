// Stand-in for com.baidu.cyberplayer.core.BVideoView of the Baidu cyberplayer SDK, which no registry
// serves. The SDK's own decoder and renderer are not rebuilt: this is a SurfaceView that plays
// through android.media.MediaPlayer, with the SDK's calls and listener interfaces as the player
// screen uses them (positions and durations in seconds, as in the SDK).
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The video view. Its methods may be called from any thread; the listeners are always called on
 * the main thread.
 */
public class BVideoView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "BVideoView";

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	/** what 701 = buffering started, 702 = buffering ended (MediaPlayer's codes). */
	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int percent);
	}

	private static String sAccessKey;
	private static String sSecretKey;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	// Made on the main thread, so MediaPlayer delivers its events to the main looper.
	private MediaPlayer mPlayer;
	private SurfaceHolder mSurfaceHolder;
	private String mPath;
	// Set from start() until the playback is stopped, fails or completes.
	private boolean mActive = false;
	private boolean mPrepared = false;
	private boolean mStartWhenPrepared = false;
	private int mPendingSeekSec = -1;
	private int mDecodeMode = 1;
	private boolean mShowCacheInfo = true;

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	private OnPlayingBufferCacheListener mOnPlayingBufferCacheListener;

	public BVideoView(Context context) {
		super(context);
		init();
	}

	public BVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getHolder().addCallback(this);
		mPlayer = newPlayer();
	}

	/**
	 * The account keys the SDK checks before playing. They are only kept here.
	 */
	public static void setAKSK(String ak, String sk) {
		sAccessKey = ak;
		sSecretKey = sk;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener l) {
		mOnPlayingBufferCacheListener = l;
	}

	/** 0 = hardware, 1 = software decoding. MediaPlayer picks its own decoder, so it is only kept. */
	public void setDecodeMode(int mode) {
		mDecodeMode = mode;
	}

	/** Whether the SDK draws its buffering figures over the video. Only kept. */
	public void showCacheInfo(boolean show) {
		mShowCacheInfo = show;
	}

	public synchronized void setVideoPath(String path) {
		mPath = path;
		mPlayer.reset();
		mActive = false;
		mPrepared = false;
		mStartWhenPrepared = false;
		mPendingSeekSec = -1;
	}

	/**
	 * Starts loading the path given last; playback begins once it is prepared. After pause, it
	 * plays on.
	 */
	public synchronized void start() {
		if (mPrepared) {
			mPlayer.start();
			return;
		}
		mStartWhenPrepared = true;
		if (mActive) {
			return;
		}
		mActive = true;
		try {
			mPlayer.setDataSource(mPath);
			if (mSurfaceHolder != null) {
				mPlayer.setDisplay(mSurfaceHolder);
			}
			mPlayer.setScreenOnWhilePlaying(true);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.w(TAG, "cannot open " + mPath, e);
			mActive = false;
			mPlayer.reset();
			postError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public synchronized void pause() {
		if (mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public synchronized void resume() {
		if (mPrepared) {
			mPlayer.start();
		}
	}

	/** Position in seconds; before the video is prepared it is applied once it is. */
	public synchronized void seekTo(int sec) {
		if (mPrepared) {
			mPlayer.seekTo(sec * 1000);
		} else {
			mPendingSeekSec = sec;
		}
	}

	/**
	 * Stops and unloads the video. As with the SDK, a playback that was under way ends with
	 * onCompletion.
	 */
	public synchronized void stopPlayback() {
		boolean wasActive = mActive;
		mPlayer.reset();
		mActive = false;
		mPrepared = false;
		mStartWhenPrepared = false;
		mPendingSeekSec = -1;
		if (wasActive) {
			postCompletion();
		}
	}

	public synchronized boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	/** Seconds played. */
	public synchronized int getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() / 1000 : 0;
	}

	/** Length in seconds, 0 until prepared. */
	public synchronized int getDuration() {
		return mPrepared ? mPlayer.getDuration() / 1000 : 0;
	}

	private MediaPlayer newPlayer() {
		MediaPlayer mp = new MediaPlayer();
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				synchronized (BVideoView.this) {
					if (!mActive) {
						return;
					}
					mPrepared = true;
					if (mPendingSeekSec > 0) {
						mp.seekTo(mPendingSeekSec * 1000);
					}
					mPendingSeekSec = -1;
					if (mStartWhenPrepared) {
						mp.start();
					}
				}
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared();
				}
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				synchronized (BVideoView.this) {
					if (!mActive) {
						return;
					}
					mActive = false;
					mPrepared = false;
				}
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion();
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				synchronized (BVideoView.this) {
					mActive = false;
					mPrepared = false;
					mp.reset();
				}
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(what, extra);
				}
				return true;
			}
		});
		mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return mOnInfoListener != null && mOnInfoListener.onInfo(what, extra);
			}
		});
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mOnPlayingBufferCacheListener != null) {
					mOnPlayingBufferCacheListener.onPlayingBufferCache(percent);
				}
			}
		});
		return mp;
	}

	private void postCompletion() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion();
				}
			}
		});
	}

	private void postError(final int what, final int extra) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(what, extra);
				}
			}
		});
	}

	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mActive) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mActive) {
			mPlayer.setDisplay(null);
		}
	}

	@Override
	protected synchronized void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mActive = false;
		mPrepared = false;
		mPlayer.release();
		mPlayer = newPlayer();
	}
}
