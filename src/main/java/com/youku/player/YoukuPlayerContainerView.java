/*
 * Hosts the video surface and a cover image in one `RelativeLayout`: a `PlayerSurfaceView` at
 * child index 0 and an `ImageView` cover above it at index 1, both centred and filling the layout.
 * The media player given to `setMediaPlayer` is remembered and handed to every surface view that
 * is later assigned or rebuilt. Before an old surface is dropped, the player is unregistered from
 * the old holder. The cover fades in over 200 ms when a bitmap is set, and fades out over 300 ms
 * and then hides when null is passed. `onPause` and `onDestroy` post their surface calls to a
 * handler; `onResume` runs at once and cancels a pause still queued.
 */
package com.youku.player;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baseproject.utils.Logger;
import com.youku.player.goplay.Profile;
import com.youku.player.ui.interf.IBaseMediaPlayer;

@SuppressLint("InlinedApi")
public final class YoukuPlayerContainerView extends RelativeLayout {

	private static final String TAG = "YoukuPlayerView";

	/**
	 * Set by `init` in every constructor and replaced by `setSurfaceView` or
	 * `reCreateSurfaceView`; most methods below use it without a null check.
	 */
	private PlayerSurfaceView surfaceView;
	private ImageView coverImageView;
	/**
	 * The most recently started cover fade; a new fade starts only when this one is not running.
	 */
	private ValueAnimator alphaAnimator;
	/**
	 * Only stored and returned in this class; nothing here reads it to decide anything.
	 */
	private boolean isAcceptCover = true;

	public YoukuPlayerContainerView(Context context) {
		super(context);
		init(context);
	}

	public YoukuPlayerContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public YoukuPlayerContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Keeps the surface's visibility in step with the container; the null check covers a call made
	 * before a surface exists.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (surfaceView != null) {
			surfaceView.setVisibility(visibility);
		}
	}

	/**
	 * Stored as well as passed on, so that a surface assigned or rebuilt later is given the same
	 * player.
	 */
	public void setMediaPlayer(IBaseMediaPlayer player) {
		playerDelegate = player;
		if (surfaceView != null) {
			surfaceView.setMediaPlayer(player);
		}
	}

	private IBaseMediaPlayer playerDelegate;
	
	@SuppressLint("NewApi")
	private void init(final Context context) {

		addSurfaceView(context);
	}

	/**
	 * Exceptions from the old holder are printed and swallowed, so the old view is still removed.
	 * A null argument throws at the last line, after the old view has already been removed.
	 */
	public void setSurfaceView(PlayerSurfaceView mSurfaceView) {
		if (surfaceView != null) {
			try {
				if (surfaceView.getSurfaceHolder() != null && playerDelegate != null) {
					surfaceView.getSurfaceHolder().removeCallback(playerDelegate);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.removeView(surfaceView);
		}
		surfaceView = mSurfaceView;
		mSurfaceView.setMediaPlayer(playerDelegate);
	}
	
	/**
	 * Same teardown as `setSurfaceView`, then `addSurfaceView` builds a new surface at index 0;
	 * the existing cover is kept because it is already non-null.
	 */
	public void reCreateSurfaceView(Context context) {
		if (surfaceView != null) {
			try {
				if (surfaceView.getSurfaceHolder() != null && playerDelegate != null) {
					surfaceView.getSurfaceHolder().removeCallback(playerDelegate);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.removeView(surfaceView);
		}
		
		this.removeView(surfaceView);
		addSurfaceView(context);
		surfaceView.setMediaPlayer(playerDelegate);
		
	}
	
	/**
	 * Index 0 keeps the surface beneath the cover. The cover is created only on the first call, so
	 * later calls add only a surface and the cover stays on top.
	 */
	private void addSurfaceView(Context context) {
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Media player
		surfaceView = new PlayerSurfaceView(context);
		this.addView(surfaceView, 0, p);
		
		if (coverImageView == null) {
			coverImageView = new ImageView(context);
			this.addView(coverImageView, 1, p);
		}
	}

	/**
	 * Guarded on the surface rather than the cover; both are first created together in
	 * `addSurfaceView`, so the cover exists whenever the surface does.
	 */
	public void setCoverDrawable(int coverRes) {
		if (surfaceView != null) {
			Logger.d(TAG, "setCoverDrawableRes:  " + coverRes + " this: " + this);
			coverImageView.setImageResource(coverRes);
		}
	}
	
	public void setCoverTag(String tag) {
		if (coverImageView != null) {
			coverImageView.setTag(tag);
		}
	}
	
	public String getCoverTag() {
		if (coverImageView != null && coverImageView.getTag() != null) {
			return coverImageView.getTag().toString();
		}
		return null;
	}
	
	/**
	 * Compares the cover's tag string with the given tag; returns false when no tag is set, and
	 * false for a null argument when a tag is set.
	 */
	public boolean hasCoverDrawable(String tag) {
		if (coverImageView != null && coverImageView.getTag() != null) {
			return TextUtils.equals(coverImageView.getTag().toString(), tag);
		}
		return false;
	}
	
	/**
	 * `GONE` rather than `INVISIBLE`, so the hidden cover takes no layout space. There is no null
	 * check; this relies on `init` having created the cover.
	 */
	public void toggleCoverImage(boolean isShow) {
		Logger.d("toggleCoverImage: " + isShow);
		coverImageView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public boolean isCoverImageShow() {
		return coverImageView != null && coverImageView.getVisibility() == View.VISIBLE;
	}
	public void setCoverDrawable(Bitmap drawable) {
		setCoverDrawable(drawable, true);
	}
		
	/**
	 * The surface background is made transparent first. With a non-null bitmap, the cover fades in
	 * from alpha 0 to 255. With null, the cover fades to 0 and is hidden. If no animation is asked
	 * for, or a fade is already running, it is hidden at once.
	 */
	public void setCoverDrawable(Bitmap drawable, boolean hasAnimation) {
		if (surfaceView != null) {
			surfaceView.setBackgroundColor(Color.TRANSPARENT);
			Logger.d(TAG, "setCoverDrawable:  " + hasAnimation + " drawable: " + drawable + " this: " + this);
			if (drawable != null) {
				coverImageView.setImageBitmap(drawable);
				// A running fade-out (the only fade with a listener) is stopped without its end
				// callback, and the cover is set back to full alpha.
				if (alphaAnimator != null && alphaAnimator.isRunning() && alphaAnimator.getListeners() != null) {
					alphaAnimator.removeAllListeners();
					alphaAnimator.cancel();
					coverImageView.setImageAlpha(255);
				}
				// After the cancel above, `isRunning` is false, so a fade-in can start from alpha
				// 0 even when it interrupted a fade-out.
				if (hasAnimation && (alphaAnimator == null || !alphaAnimator.isRunning())) {
					// 0 to 255 is the full range `setImageAlpha` accepts.
					alphaAnimator = ValueAnimator.ofInt(0, 255).setDuration(200);
					alphaAnimator.addUpdateListener(new AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							if (coverImageView != null) {
								coverImageView.setImageAlpha((Integer) animation.getAnimatedValue());
							}
						}
					});
					
					alphaAnimator.start();
				}
			} else {
				if (hasAnimation && (alphaAnimator == null || !alphaAnimator.isRunning())) {
					alphaAnimator = ValueAnimator.ofInt(255, 0).setDuration(300);
					alphaAnimator.addUpdateListener(new AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							if (coverImageView != null) {
								coverImageView.setImageAlpha((Integer) animation.getAnimatedValue());
							}
						}
					});
					alphaAnimator.addListener(new AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
						}						
						@Override
						public void onAnimationRepeat(Animator animation) {
						}						
						@Override
						public void onAnimationCancel(Animator animation) {
						}
						
						// Alpha is reset to 255 before hiding, so a later `toggleCoverImage(true)`
						// shows the cover fully opaque rather than at alpha 0.
						@Override
						public void onAnimationEnd(Animator animation) {
							if (coverImageView != null) {
								coverImageView.setImageAlpha(255);
							}
							coverImageView.setVisibility(View.GONE);
						}
					});
					alphaAnimator.start();
				} else {
					coverImageView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs the view; posted runnables run later on
	 * that thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Kept only so that `onResume` can remove this runnable from the queue; each `onPause` call
	 * overwrites it.
	 */
	private Runnable pendingPause;

	public boolean isAcceptCover() {
		return isAcceptCover;
	}

	public void setAcceptCover(boolean isAcceptCover) {
		this.isAcceptCover = isAcceptCover;
	}

	/**
	 * Each call builds fresh params with the given pixel size, centred. For example, 1280 by 720
	 * in a larger container leaves equal margins on each side.
	 */
	public void changeSurfaceViewSize(int width, int height) {
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		p.width = width;
		p.height = height;
		surfaceView.setLayoutParams(p);
	}

	public void recreate() {
		surfaceView.setVisibility(View.INVISIBLE);
		surfaceView.setVisibility(View.VISIBLE);
	}

	/**
	 * 更新播放器水印(根据当前的清晰度选择)
	 */
	protected void updateLogoView() {
		int[] waterMark = null;
		int hasWaterMark = 0;

		if (hasWaterMark != 0) {
			// 当前清晰度
			int currentQuality = Profile.videoQuality;
			int targetWaterMark = waterMark[2];

			// 超清
			if (currentQuality == 0) {
				Logger.d(TAG, "超清水印");
				targetWaterMark = waterMark[0];
			}
			// 高清
			else if (currentQuality == 1) {
				Logger.d(TAG, "高清水印");
				targetWaterMark = waterMark[1];
			}
			// 标清
			else if (currentQuality == 2) {
				Logger.d(TAG, "标清水印");
				targetWaterMark = waterMark[2];
			}

			// 没有水印
			if (targetWaterMark == 0) {
				Logger.d(TAG, "没有水印");
			}
			// 自带水印
			else {
				Logger.d(TAG, " 自带水印");
			}
		}
	}


	/**
	 * The cover is shown immediately, while the surface pause is deferred to a later pass of the
	 * handler's loop.
	 */
	public void onPause() {
		Logger.d(TAG, "onPause()");
		toggleCoverImage(true);
		pendingPause = new Runnable() {			
			@Override
			public void run() {
				surfaceView.onPause();
			}
		};
		handler.post(pendingPause);
	}
		
	/**
	 * Posted without keeping a reference, so unlike a pause it cannot be cancelled by `onResume`.
	 */
	public void onDestroy() {
		Logger.d(TAG, "onDestroy()" + this);
		handler.post(new Runnable() {			
			@Override
			public void run() {
				surfaceView.onDestroy();
			}
		});
	}

	/**
	 * The resume is not posted; a pause still waiting in the handler queue is removed so it cannot
	 * run after it.
	 */
	public void onResume() {
		Logger.d(TAG, "onResume():");
		if (pendingPause != null) {
			handler.removeCallbacks(pendingPause);
		}
		toggleCoverImage(true);
		surfaceView.onResume();
	}

	protected void reCreateSurfaceHolder() {
		surfaceView.reCreateSurfaceHolder();
	}
}
