/*
 * transformIn and transformOut only record the wanted transform and ask for a redraw. The next
 * onDraw with a sized drawable and a laid-out view computes the start and end rectangles once and
 * starts a ValueAnimator. Every later frame then draws the drawable itself, through a matrix
 * interpolated by the animator's progress, in place of the library's drawing. mState, mProgress
 * and the rectangles are shared between onDraw and the animator callbacks. setOriginalInfo must
 * come before that first transform frame, since prepareTransform reads the thumbnail's figures
 * then.
 */
package com.tx.tongxun.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 可缩放的大图（chrisbanes PhotoView 库），加上从缩略图放大进来、缩回缩略图出去的过渡动画：
 * setOriginalInfo 给出缩略图在屏幕上的位置和大小，transformIn 从缩略图放大到铺满视图，
 * transformOut 从当前显示的样子缩回缩略图。动画结束时回调 TransformListener，
 * mode 为 STATE_TRANSFORM_IN 或 STATE_TRANSFORM_OUT。
 * <p>
 * 缩略图按 centerCrop 显示，大图按 fitCenter 显示；动画中两者之间的裁剪框和图片位置按比例过渡。
 * transformIn 会等到视图有了大小和图片（比如加载中的占位图）才开始；缩回后停在缩略图的样子。
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	/** 放大进入 */
	public static final int STATE_TRANSFORM_IN = 1;
	/** 缩小退出 */
	public static final int STATE_TRANSFORM_OUT = 2;

	/**
	 * 过渡动画结束的回调
	 */
	public interface TransformListener {
		void onTransformComplete(int mode);
	}

	private static final long TRANSFORM_DURATION = 300;

	// 缩略图在屏幕上的位置和大小
	private int mOriginalWidth;
	private int mOriginalHeight;
	private int mOriginalLocationX;
	private int mOriginalLocationY;

	// The pending or running transform, 0 for none.
	private int mState = 0;
	/**
	 * True once the rectangles and animator for the current mState exist; startTransform clears it
	 * so the next onDraw builds them afresh.
	 */
	private boolean mTransformStarted = false;
	/**
	 * Animator fraction from 0 to 1, the weight of the end rectangles in drawTransform.
	 */
	private float mProgress = 0;
	private final RectF mFromClip = new RectF();
	private final RectF mFromImage = new RectF();
	private final RectF mToClip = new RectF();
	private final RectF mToImage = new RectF();
	/**
	 * Per-frame results and scratch rectangles, reused so that drawing allocates nothing.
	 */
	private final RectF mClip = new RectF();
	private final RectF mImage = new RectF();
	private final RectF mSrc = new RectF();
	private final Matrix mTransformMatrix = new Matrix();
	private ValueAnimator mAnimator;
	private TransformListener mTransformListener;

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 缩略图的宽高和它在屏幕上的左上角坐标（getLocationOnScreen 得到的）
	 */
	public void setOriginalInfo(int width, int height, int locationX, int locationY) {
		mOriginalWidth = width;
		mOriginalHeight = height;
		mOriginalLocationX = locationX;
		mOriginalLocationY = locationY;
	}

	/**
	 * 从缩略图放大到全屏
	 */
	public void transformIn() {
		startTransform(STATE_TRANSFORM_IN);
	}

	/**
	 * 从当前显示缩回缩略图
	 */
	public void transformOut() {
		startTransform(STATE_TRANSFORM_OUT);
	}

	public void setOnTransformListener(TransformListener listener) {
		mTransformListener = listener;
	}

	private void startTransform(int state) {
		if (mAnimator != null) {
			// Cancelling fires the old listener's onAnimationCancel, so its onAnimationEnd returns
			// early and cannot reset mState or report completion for the replaced transform.
			mAnimator.cancel();
		}
		mState = state;
		mTransformStarted = false;
		mProgress = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mState == 0) {
			super.onDraw(canvas);
			return;
		}
		Drawable d = getDrawable();
		if (!mTransformStarted) {
			if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
					|| getWidth() == 0 || getHeight() == 0) {
				if (mState == STATE_TRANSFORM_OUT) {
					// Nothing to shrink: end at once so the caller can close.
					mState = 0;
					super.onDraw(canvas);
					notifyComplete(STATE_TRANSFORM_OUT);
				}
				// A transform in waits for the image and the size; nothing is drawn until then.
				return;
			}
			prepareTransform(d);
			mTransformStarted = true;
			mAnimator = ValueAnimator.ofFloat(0f, 1f);
			mAnimator.setDuration(TRANSFORM_DURATION);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mProgress = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			// Captured because mState can change before the animation ends, for example when a new
			// transform starts.
			final int state = mState;
			mAnimator.addListener(new AnimatorListenerAdapter() {
				private boolean cancelled;

				@Override
				public void onAnimationCancel(Animator animation) {
					cancelled = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (cancelled) {
						return;
					}
					mProgress = 1f;
					// After a transform in the view zooms as usual; after a transform out it stays
					// at the thumbnail while the caller closes.
					if (state == STATE_TRANSFORM_IN) {
						mState = 0;
					}
					invalidate();
					notifyComplete(state);
				}
			});
			mAnimator.start();
		}
		drawTransform(canvas, d);
	}

	private void notifyComplete(int state) {
		if (mTransformListener != null) {
			mTransformListener.onTransformComplete(state);
		}
	}

	/**
	 * Works out the clip and image rectangles, in this view's coordinates, at both ends.
	 */
	private void prepareTransform(Drawable d) {
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		int[] location = new int[2];
		// The thumbnail's screen position minus this view's screen position gives the thumbnail in
		// this view's coordinates.
		getLocationOnScreen(location);
		// The thumbnail, with the image centre-cropped into it.
		RectF thumbClip = new RectF(mOriginalLocationX - location[0], mOriginalLocationY - location[1],
				mOriginalLocationX - location[0] + mOriginalWidth, mOriginalLocationY - location[1] + mOriginalHeight);
		// Centre-crop scale: the larger ratio makes the image cover the thumbnail. Example: a
		// 100x100 thumbnail and a 400x200 image give max(0.25, 0.5) = 0.5, a 200x100 image
		// rectangle that the thumbnail clip trims to its middle 100x100.
		float cropScale = Math.max(mOriginalWidth / dw, mOriginalHeight / dh);
		RectF thumbImage = centered(thumbClip.centerX(), thumbClip.centerY(), dw * cropScale, dh * cropScale);
		// The full view, with the image fitted and centred, or as zoomed now.
		RectF fullImage;
		if (mState == STATE_TRANSFORM_OUT && getDisplayRect() != null) {
			fullImage = new RectF(getDisplayRect());
		} else {
			// Fit-centre scale: the smaller ratio fits the whole image. Example: a 1080x1920 view
			// and a 400x200 image give min(2.7, 9.6) = 2.7, a 1080x540 image centred vertically.
			float fitScale = Math.min(getWidth() / dw, getHeight() / dh);
			fullImage = centered(getWidth() / 2f, getHeight() / 2f, dw * fitScale, dh * fitScale);
		}
		RectF fullClip = new RectF(0, 0, getWidth(), getHeight());
		// The full-view clip is the visible part of the image: the fitted image itself when it is
		// smaller than the view, the whole view when zoomed past it; with no overlap the clip is
		// empty and nothing shows.
		if (!fullClip.intersect(fullImage)) {
			fullClip.setEmpty();
		}
		if (mState == STATE_TRANSFORM_IN) {
			mFromClip.set(thumbClip);
			mFromImage.set(thumbImage);
			mToClip.set(fullClip);
			mToImage.set(fullImage);
		} else {
			mFromClip.set(fullClip);
			mFromImage.set(fullImage);
			mToClip.set(thumbClip);
			mToImage.set(thumbImage);
		}
	}

	private static RectF centered(float cx, float cy, float w, float h) {
		return new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
	}

	private static void lerp(RectF out, RectF from, RectF to, float t) {
		out.set(from.left + (to.left - from.left) * t, from.top + (to.top - from.top) * t,
				from.right + (to.right - from.right) * t, from.bottom + (to.bottom - from.bottom) * t);
	}

	private void drawTransform(Canvas canvas, Drawable d) {
		lerp(mClip, mFromClip, mToClip, mProgress);
		lerp(mImage, mFromImage, mToImage, mProgress);
		mSrc.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// The matrix maps the drawable's intrinsic bounds onto the interpolated image rectangle;
		// at progress 0.5 each edge lies halfway, so a left edge going from -50 to 0 sits at -25.
		mTransformMatrix.setRectToRect(mSrc, mImage, Matrix.ScaleToFit.FILL);
		canvas.save();
		canvas.clipRect(mClip);
		canvas.concat(mTransformMatrix);
		// Bounds set to the intrinsic size so the drawable draws exactly into mSrc, which the
		// matrix then maps.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		d.draw(canvas);
		canvas.restore();
	}
}
