/*
 * Embeds a video surface, an ad countdown label, a watermark logo and a bottom control bar in one
 * relative layout, and implements IYoukuPlayer by forwarding each call to a YoukuPlayer built in
 * initialize. Two callback paths feed it. The media player delegate reports ad progress through
 * internalPlayerInfoCallback, which drives the countdown, the logo and curAdvIndex. YoukuPlayer
 * reports playback events through inSidePlayerInfoCallback and adInfoCallback, which first update
 * the control bar and then pass each event on to any callbacks the host has registered. The host
 * must call initialize before any player method, and should forward its lifecycle to onPause,
 * onResume and onDestroy.
 */
package com.youku.player.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.youku.player.AppTrackManager;
import com.youku.player.Track;
import com.youku.player.VideoDefinition;
import com.youku.player.YoukuPlayerApplication;
import com.youku.player.YoukuPlayerProfile;
import com.youku.player.goplay.Profile;
import com.youku.player.module.VideoCacheInfo;
import com.youku.player.module.VideoInfo;
import com.youku.player.ui.R;
import com.youku.player.ui.interf.IAdInfoCallback;
import com.youku.player.ui.interf.IPlayerInfoCallback;
import com.youku.player.ui.interf.IUserInfo;
import com.youku.player.ui.interf.InternalPlayerInfoCallback;

import java.util.List;

@SuppressLint("InlinedApi")
public final class YoukuPlayerView extends YoukuRelativeLayout implements
		IYoukuPlayer {

	private static final String TAG = "YoukuPlayerView";

	/**
	 * Stays null until initialize runs, so every IYoukuPlayer method that delegates to it needs
	 * initialize to have been called first.
	 */
	protected YoukuPlayer youkuPlayer;

	private NewSurfaceView surfaceView;
	private PlayerControllor playerControllor;
	private OnControllerClickListener onControllerClickListener;
	/**
	 * Created when the view is constructed, so it posts to the looper of the thread that built the
	 * view; onPause uses it to defer surface and button updates.
	 */
	private Handler handler = new Handler();
    /**
     * Shares the top-right corner and the same 30-pixel margins with logoView; the callbacks show
     * the countdown while an ad plays and hide it before updateLogoView decides whether the logo
     * appears.
     */
    private TextView tv_count;//广告倒计时
    private ImageView logoView;

	/**
	 * Registered with the media player delegate in initialize. It keeps delegate.isADShowing, the
	 * countdown label and curAdvIndex in step with ad playback.
	 */
	private InternalPlayerInfoCallback internalPlayerInfoCallback = new InternalPlayerInfoCallback() {

		// Sets isADShowing and makes the label visible on every tick, so the first count update
		// also reveals the countdown.
		public void onAdCountUpdate(int count) {
			IMediaPlayerDelegate delegate = surfaceView.getMediaPlayerDelegate();
			delegate.isADShowing = true;
			setAdViewVisible();
			tv_count.setText(String.valueOf(count));
		}

		// Clears the ad flag and hides the countdown before picking the watermark, which leaves
		// the top-right corner free for the logo.
		public void onRealVideoStart() {
			IMediaPlayerDelegate delegate = surfaceView.getMediaPlayerDelegate();
			delegate.isADShowing = false;
			setAdViewGone();
			updateLogoView();
		}

		@Override
		public void onAdBegin(int index) {
			Logger.d("adv", "onAdBegin = " + index);
			curAdvIndex = index;
		}

		@Override
		public void onAdEnd(int index) {
			curAdvIndex = -1;// 广告播放完成
		}
	};

	/**
	 * -1 means no ad is running; any other value is the index last passed to onAdBegin.
	 */
	private int curAdvIndex = -1;

	public YoukuPlayerView(Context context) {
		super(context);
		init(context);
	}

	public YoukuPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public YoukuPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NewSurfaceView getSurfaceView() {
		return surfaceView;
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		addSurfaceView(context);
		addAdvCountView(context);
        addLogoView(context);
		addControllerView();
	}

	private void addSurfaceView(Context context) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView = new NewSurfaceView(context);
		surfaceView.setBackgroundColor(Color.TRANSPARENT);
		addView(surfaceView, params);
	}

	/**
	 * Pins the controller to the bottom edge, wires its play/pause, full-screen and seek listeners
	 * to this view's handlers, and starts it hidden.
	 */
	private void addControllerView() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		playerControllor = new PlayerControllor(getContext());
		addView(playerControllor, params);
		playerControllor.setOnPlayPauseButtonClickListener(onPlayPauseButtonClickListener);
		playerControllor.setOnFullScreenButtonClickLisener(onFullScreenButtonClickLisener);
		playerControllor.setOnSeekBarChanageListener(onSeekBarChangeListener);
		playerControllor.hideControlView();
	}

	//广告倒计时
	private void addAdvCountView(Context context) {
		// Starts hidden with placeholder text "15", which onAdCountUpdate replaces. The background
		// 0x66000000 is black with partial alpha in ARGB form.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.rightMargin = 30;
		layoutParams.topMargin = 30;
		tv_count = new TextView(context);
		tv_count.setPadding(5, 5, 5, 5);
		tv_count.setBackgroundColor(0x66000000);
		tv_count.setText("15");
		tv_count.setTextSize(25);
		tv_count.setTextColor(Color.WHITE);
		tv_count.setGravity(Gravity.CENTER);
		tv_count.setVisibility(GONE);
		addView(tv_count, layoutParams);
	}

    /**
     * No image is set here; updateLogoView picks the drawable and the visibility once the real
     * video starts.
     */
    private void addLogoView(Context context) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = 30;
        layoutParams.topMargin = 30;
        logoView = new ImageView(context);
        logoView.setPadding(5, 5, 5, 5);
        logoView.setVisibility(GONE);
        addView(logoView, layoutParams);
    }

	/**
	 * The MATCH_PARENT values given to the constructor are overwritten by w and h, so the surface
	 * gets exactly the requested size, centered in the view.
	 */
	public void changeSurfaceViewSize(int w, int h) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.width = w;
		params.height = h;
		surfaceView.setLayoutParams(params);
	}

	/**
	 * Must run before any playback call. It prepares the surface, hands the internal ad callback
	 * to the media player delegate, then creates the YoukuPlayer and attaches this view's player
	 * and ad callbacks to it.
	 */
	public void initialize(boolean isFloatMode) {
		surfaceView.initialize(isFloatMode);
		surfaceView.getMediaPlayerDelegate().initial(internalPlayerInfoCallback);

		youkuPlayer = new YoukuPlayer(this);
		youkuPlayer.setPlayerInfoCallback(inSidePlayerInfoCallback);
		youkuPlayer.setAdInfoCallback(adInfoCallback);
		
	}
	
	/**
	 * Same as initialize(false).
	 */
	public void initialize() {
		this.initialize(false);
	}
	
	protected void recreate() {
		surfaceView.setVisibility(INVISIBLE);
		surfaceView.setVisibility(VISIBLE);
	}

	public boolean isAdShowing() {
		IMediaPlayerDelegate delegate = surfaceView.getMediaPlayerDelegate();
		return delegate.isADShowing;
	}

	// 设置水印
	protected void updateLogoView() {
		// isWaterMark holds one flag per quality, read as index 0, 1 and 2 for
		// Profile.videoQuality 0, 1 and 2. Any other quality value falls back to index 2.
		int[] ret = surfaceView.getMediaPlayerDelegate().videoInfo.isWaterMark;
		int quality = Profile.videoQuality;
		int isWaterMark = ret[2];
		if (quality == 0) {
			Logger.d(TAG, "超清水印");
			isWaterMark = ret[0];
		} else if (quality == 1) {
			Logger.d(TAG, "高清水印");
			isWaterMark = ret[1];
		} else if (quality == 2) {
			Logger.d(TAG, "标清水印");
			isWaterMark = ret[2];
		}
		// A flag of 0 means the stream carries no watermark of its own, so the overlay logo is
		// shown. For example, quality 1 with ret = {1, 0, 1} reads ret[1] = 0 and shows the logo.
		if (isWaterMark == 0) {
			Logger.d(TAG, "没有水印");
			logoView.setVisibility(VISIBLE);
			// If PLANTFORM matches neither value, the logo is made visible but keeps whatever
			// image it had before.
			if (Profile.PLANTFORM == 10001) {
				logoView.setImageResource(R.drawable.player_logo_youku);
			} else if (Profile.PLANTFORM == 10002) {
				logoView.setImageResource(R.drawable.player_logo_tudou);
			}
		} else {
			Logger.d(TAG, " 自带水印");
			logoView.setVisibility(GONE);
		}
	}

	/**
	 * Asks the delegate to open the detail for curAdvIndex (-1 when no ad is running). Only when
	 * it reports a click is the main playback paused and its position stored for onResume.
	 */
	public void showAdvDetail() {
		boolean isClick = surfaceView.getMediaPlayerDelegate().showAdvDetail(
				curAdvIndex);
		Logger.d("adv", "showdetail : " + isClick);
		if (isClick) {
			// 广告点击后暂停主视频的播放
			surfaceView.getMediaPlayerDelegate().pause();

			nowPostition = surfaceView.getMediaPlayerDelegate()
					.getCurrentPosition();
			Logger.d("adv", "nowPostition : " + nowPostition);
		}
	}

	/**
	 * Position to resume from. It is written by showAdvDetail after an ad click and by onPause,
	 * and read by onResume when an unfinished ad is resumed.
	 */
	private int nowPostition = 0;

	private void setAdViewGone() {
		tv_count.setVisibility(GONE);
	}

	private void setAdViewVisible() {
		tv_count.setVisibility(VISIBLE);
	}

	public void onPause() {
		Logger.d(TAG, "onPause()");
		
		// The surface pause and the button reset are posted to the handler, so they run on the
		// next pass of its looper rather than inline.
		handler.post(new Runnable() {
			@Override
			public void run() {
				surfaceView.onPause();
				playerControllor.updatePlayPauseButtonState(false);
			}
		});

		// The position is read before release, because after release the delegate no longer holds
		// it; the null check covers the case where initialize was never called.
		if (youkuPlayer != null) {
			nowPostition = getMediaPlayerDelegate().getCurrentPosition();
			Logger.d(TAG, "pausePosition = " + nowPostition);
			youkuPlayer.release();
		}

		Track.pauseForIRVideo(YoukuPlayerApplication.context);
		Track.pause();
		AppTrackManager.onPause();
	}

	/**
	 * Package-private shortcut used by the lifecycle methods to reach the delegate that owns the
	 * surface.
	 */
	IMediaPlayerDelegate getMediaPlayerDelegate() {
		return surfaceView.getMediaPlayerDelegate();
	}
	
	
	public void onDestroy() {
		Logger.d(TAG, "onDestroy()");
		surfaceView.onDestroy();
	}

	/**
	 * Surface and tracking resume happen every time, but playback restarts only in the ad case
	 * checked below.
	 */
	public void onResume() {
		Logger.d(TAG, "onResume()");
		surfaceView.onResume();
		AppTrackManager.onResume();
		// Playback restarts here only when an ad index is recorded and the delegate is paused. For
		// example, an ad clicked at 8000 ms leaves curAdvIndex set and isPause true.
		if (curAdvIndex != -1 && getMediaPlayerDelegate().isPause) {
			// If the ad has not finished, it seeks back to nowPostition before start; otherwise
			// start alone resumes.
			if (!getMediaPlayerDelegate().isAdvShowFinished()) {
				Logger.d(TAG, "广告续播的位置：" + nowPostition);
				getMediaPlayerDelegate().seekToPausedADShowing(nowPostition);
			}
			getMediaPlayerDelegate().start();
		}
	}


	public void onNotifyFullScreen() {
		Logger.d(TAG, "onNotifyFullScreen()");
		surfaceView.onNotifyFullScreen();
	}

	public void onNotifySmallScreen() {
		Logger.d(TAG, "onNotifySmallScreen()");
		surfaceView.onNotifySmallScreen();
	}

	protected SurfaceHolder getSurfaceHolder() {
		return surfaceView.getSurfaceHolder();
	}

	protected void reCreateSurfaceHolder() {
		surfaceView.reCreateSurfaceHolder();
	}

	/**
	 * Toggles the control bar: hides it when showing, shows it when hidden.
	 */
	public void switchControllerView() {
		if (playerControllor.isControllViewShowing()) {
			playerControllor.hideControlView();
		} else {
			playerControllor.showControlView();
		}
	}

	public void setOnControllerClickListener(
			OnControllerClickListener onControllerClickListener) {
		this.onControllerClickListener = onControllerClickListener;
	}

	public void setTotalTime(int time) {
		playerControllor.setTotalTime(time);
	}
	
	/**
	 * Called from inSidePlayerInfoCallback when the main video starts. It moves the button to the
	 * playing state, clears the loading and error overlays and reveals the controls.
	 */
	public void onRealVideoStart() {
		playerControllor.updatePlayPauseButtonState(true);
		playerControllor.hideLoadingView();
		playerControllor.hideErrorView();
		playerControllor.showControlView();
	}
	
	/**
	 * Shows the spinner and sets the button to paused while data loads; onLoaded reverses both.
	 */
	public void onLoading() {
		playerControllor.showLoadingView();
		playerControllor.updatePlayPauseButtonState(false);
	}
	
	public void onLoaded() {
		playerControllor.hideLoadingView();
		playerControllor.hideErrorView();
		playerControllor.updatePlayPauseButtonState(true);
	}
	
	public void onError() {
		playerControllor.onError();
	}
	
	public void setBufferedProgress(int percent) {
		playerControllor.setBufferedProgress(percent);
	}
	
	public void setCurrentPosition(long current) {
		playerControllor.setCurrentPosition(current);
	}

	public void hideLoadingView() {
		playerControllor.hideLoadingView();
	}

	/**
	 * The methods from here to isAdPlaying report the head, tail and ad state held by youkuPlayer,
	 * which must already exist.
	 */
	@Override
	public boolean hasVideoHead() {
		return youkuPlayer.hasVideoHead();
	}

	@Override
	public boolean hasVideoTail() {
		return youkuPlayer.hasVideoTail();
	}

	@Override
	public int getHeadPosition() {
		return youkuPlayer.getHeadPosition();
	}

	@Override
	public int getTailPosition() {
		return youkuPlayer.getTailPosition();
	}

	@Override
	public boolean isAdPlaying() {
		return youkuPlayer.isAdPlaying();
	}
	
	/**
	 * With no listener registered, the click returns true, leaving PlayerControllor to handle the
	 * toggle as it normally would.
	 */
	private PlayerControllor.OnPlayPauseButtonClickListener onPlayPauseButtonClickListener = new PlayerControllor.OnPlayPauseButtonClickListener() {
		
		@Override
		public boolean onClick() {
			return onControllerClickListener != null ? onControllerClickListener.onPlayPauseClick() : true;
		}
	};
	
	/**
	 * The view does not resize itself here; a full-screen click only reaches the registered
	 * listener, if there is one.
	 */
	private PlayerControllor.OnFullScreenButtonClickLisener onFullScreenButtonClickLisener = new PlayerControllor.OnFullScreenButtonClickLisener() {
		
		@Override
		public void onClick() {
			if (onControllerClickListener != null) {
				onControllerClickListener.onSizeClick();
			}
		}
	};
	//Seekbar进度条拖动事件监听
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (onControllerClickListener != null) {
				onControllerClickListener.onProgressSeeked(seekBar.getProgress());
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		// The label follows the thumb only while the user drags. The seek is not done here but
		// handed to the listener in onStopTrackingTouch with the final progress.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				playerControllor.setCurrentPosition(progress);
			}
		}
	};

	//将youku或tudou播放器提供的接口再暴露出去
	@Override
	public void playYoukuVideo(String vid) {
		// The playback methods below forward unchanged to youkuPlayer and need initialize to have
		// run first.
		youkuPlayer.playYoukuVideo(vid);
	}

	@Override
	public void playTudouVideo(String vid) {
		youkuPlayer.playTudouVideo(vid);
	}

	@Override
	public void playCloudVideo(String vid) {
		youkuPlayer.playCloudVideo(vid);
	}

    @Override
    public void playTudouAlbum(String vid) {
        youkuPlayer.playTudouAlbum(vid);
    }


	@Override
	public void seekTo(int whereto) {
		youkuPlayer.seekTo(whereto);
	}
	@Override
	public void play() {
		youkuPlayer.play();;
	}

	@Override
	public void pause() {
		youkuPlayer.pause();
	}
	
	@Override
	public void stop() {
		youkuPlayer.stop();;
	}

	@Override
	public void release() {
		youkuPlayer.release();
	}

	@Override
	public int getCurrentPosition() {
		return youkuPlayer.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		return youkuPlayer.isPlaying();
	}

	@Override
	public int getDuration() {
		return youkuPlayer.getDuration();
	}

	@Override
	public int getAdvDuration() {
		return youkuPlayer.getAdvDuration();
	}

	/**
	 * Given to youkuPlayer in initialize. Each event first updates this view where needed
	 * (position, buffer, loading, loaded, error, real start), then goes to
	 * outSidePlayerInfoCallback if one is set.
	 */
	private IPlayerInfoCallback inSidePlayerInfoCallback = new IPlayerInfoCallback() {
		String TAG = "PlayerCallback_YOUKU";
		
		@Override
		public void OnCurrentPositionChanged(int position) {
			// Uses the enclosing view's setCurrentPosition, which moves the controller's time
			// display before the host is notified.
			setCurrentPosition(position);
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.OnCurrentPositionChanged(position);
			}
		}

		@Override
		public void needPay(String vid) {
			Log.d(TAG, "needPay: vid = " + vid);
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.needPay(vid);
			}
		}

		@Override
		public void onBufferingUpdate(int percent) {
			setBufferedProgress(percent);
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onBufferingUpdate(percent);
			}
		}

		@Override
		public void onComplete() {
			Log.d(TAG, "complete ,is playing: " + youkuPlayer.isPlaying());
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onComplete();
			}
		}

		@Override
		public void onDecodeChanged(boolean decode) {
			Log.d(TAG, "decode changed: " + decode);
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onDecodeChanged(decode);
			}
		}

		@Override
		public void onError(int errorcode, PlayerErrorInfo errorinfo) {
			Log.d(TAG, "error: " + errorcode);
			// Releases the player before showing the error state, so playback has already stopped
			// by the time the host's onError runs.
			YoukuPlayerView.this.release();
			YoukuPlayerView.this.onError();
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onError(errorcode, errorinfo);
			}
		}

		@Override
		public void onLoaded() {
			Log.d(TAG, "loaded");
			YoukuPlayerView.this.onLoaded();
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onLoaded();
			}
		}

		@Override
		public void onLoading() {
			Log.d(TAG, "loading");
			YoukuPlayerView.this.onLoading();
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onLoading();
			}
		}

		@Override
		public void onNetSpeedChanged(int speed) {
			Log.d(TAG, "net speed changed: " + speed + "kb");
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onNetSpeedChanged(speed);
			}
		}

		@Override
		public void onPrepared() {
			Log.d(TAG, "prepared");
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onPrepared();
			}
		}

		@Override
		public void onRealVideoStart() {
			Log.d(TAG, "real video start");
			YoukuPlayerView.this.onRealVideoStart();
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onRealVideoStart();
			}
		}

		@Override
		public void onSeekComplete() {
			Log.d(TAG, "seek complete");
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onSeekComplete();
			}
		}

		@Override
		public void onTimeout() {
			Log.d(TAG, "time out");
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onTimeout();
			}
		}

		@Override
		public void onVideoDefinitionChanged() {
			Log.d(TAG, "definition changed");
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onVideoDefinitionChanged();
			}
		}

		@Override
		public void onVideoInfoGetted(boolean hasvideo, final VideoInfo videoinfo) {
			// 记录试看信息
			if (null!=videoinfo && videoinfo.isVipVideo()) {
				// The trial details are only logged, for VIP videos and only when videoinfo is
				// non-null; nothing else here depends on them.
				if(videoinfo.getTrailInfo().type == VideoInfo.TryType.TRY_TIME) {
					Log.d("suntry", "try time: " + videoinfo.getTrailInfo().time);
				} else if(videoinfo.getTrailInfo().type == VideoInfo.TryType.TRY_EPISODE) {
					Log.d("suntry", "try episode");
				} else if(videoinfo.getTrailInfo().type == VideoInfo.TryType.TRY_NO_SUPPORT) {
					Log.d("suntry", "try not support");
				}
			}
			
			
			Log.d(TAG, "video info got");
			// On any platform other than 10004, the view starts playback itself: it sets the total
			// time, plays, seeks to the head position and shows the loaded state. In that branch
			// the outside onVideoInfoGetted is never called. On 10004 it is forwarded with the
			// received video info.
			if (10004 != YoukuPlayerProfile.PLATFORM) {
				setTotalTime(youkuPlayer.getDuration());
				youkuPlayer.play();
				// Seeking to the head position right after play starts the main video at its head
				// point, whatever value getHeadPosition reports.
				int headPosition = youkuPlayer.getHeadPosition();
				
				youkuPlayer.seekTo(headPosition);
				onLoaded();
			} else {
				if (outSidePlayerInfoCallback != null) {
					outSidePlayerInfoCallback.onVideoInfoGetted(hasvideo, videoinfo);
				}
			}
		}

		@Override
		public void onVideoNeedPassword(int errorCode) {
			Log.d(TAG, "onVideoNeedPassword " + errorCode);
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onVideoNeedPassword(errorCode);
			}
		}

		@Override
		public void onVideoSizeChanged(int width, int height) {
			Log.d(TAG, "video size changed: " + width + " : " + height);
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onVideoSizeChanged(width, height);
			}
		}

		@Override
		public void onStartRenderVideo() {
			Log.d(TAG, "on start render video");
			if (outSidePlayerInfoCallback != null) {
				outSidePlayerInfoCallback.onStartRenderVideo();
			}
		}

		@Override
		public VideoCacheInfo getVideoCacheInfo(String vid) {
			Log.d(TAG, "getvideocacheinfo");
			VideoCacheInfo cacheInfo = null;
			if (outSidePlayerInfoCallback != null) {
				cacheInfo = outSidePlayerInfoCallback.getVideoCacheInfo(vid);
			}
			
			if (null == cacheInfo) {
				cacheInfo = new VideoCacheInfo();
				cacheInfo.seconds = 3600;
			}
			return cacheInfo;
		}

	};
	
	/**
	 * Given to youkuPlayer in initialize. It forwards ad events to outSideAdInfoCallback, and on
	 * ad begin it also hides the loading spinner.
	 */
	private IAdInfoCallback adInfoCallback = new IAdInfoCallback() {
		String TAG = "AdCallback_YOUKU";

		@Override
		public void onAdEnd(int index) {
			Log.d(TAG, "ad end: " + index);
			if (outSideAdInfoCallback != null) {
				outSideAdInfoCallback.onAdEnd(index);
			}
		}

		@Override
		public void onAdCountUpdate(int counter) {
			Log.d(TAG, "ad count update: " + counter);
			if (outSideAdInfoCallback != null) {
				outSideAdInfoCallback.onAdCountUpdate(counter);
			}
		}

		@Override
		public void onAdBegin(int index) {
			Log.d(TAG, "ad begin: " + index);
			hideLoadingView();
			if (outSideAdInfoCallback != null) {
				outSideAdInfoCallback.onAdBegin(index);
			}
		}
	};
	
	/**
	 * Stores the host callback that inSidePlayerInfoCallback forwards to; it can be set before or
	 * after initialize, because it is read only when an event arrives.
	 */
	@Override
	public void setPlayerInfoCallback(IPlayerInfoCallback callback) {
		this.outSidePlayerInfoCallback = callback;
	}

	/**
	 * Null until the host registers callbacks, so every forwarding step checks for null first.
	 */
	private IPlayerInfoCallback outSidePlayerInfoCallback;
	private IAdInfoCallback outSideAdInfoCallback;
	
	/**
	 * Host hooks for the control bar. The result of onPlayPauseClick is returned to
	 * PlayerControllor, onSizeClick handles the full-screen button, and onProgressSeeked receives
	 * the seek bar progress when a drag ends.
	 */
	public interface OnControllerClickListener {
		boolean onPlayPauseClick();
		void onSizeClick();
		void onProgressSeeked(int progress);
	}

	@Override
	public void setAdInfoCallback(IAdInfoCallback callback) {
		outSideAdInfoCallback = callback;
	}

	@Override
	public void setILoginInfo(IUserInfo userInfo) {
		youkuPlayer.setILoginInfo(userInfo);
	}

	@Override
	public void setHardDecode(boolean isHardDecode) {
		youkuPlayer.setHardDecode(isHardDecode);
	}
	
	@Override
	public void playYoukuVideoWithPassword(final String vid, final String password) {
		youkuPlayer.playYoukuVideoWithPassword(vid, password);
	}
	
	@Override
	public void playTudouVideoWithPassword(final String vid, final String password) {
		youkuPlayer.playTudouVideoWithPassword(vid, password);
	}
	
	@Override
	public void playCloudVideoWithPassword(final String vid, final String password) {
		youkuPlayer.playCloudVideoWithPassword(vid, password);
	}
	
	@Override
	public List<VideoDefinition> getSupportVideoDefinitions() {
		return youkuPlayer.getSupportVideoDefinitions();
	}
	
	@Override
	public void changeVideoDefinition(VideoDefinition videoDefinitionID) {
		youkuPlayer.changeVideoDefinition(videoDefinitionID);
	}
	
	@Override
	public void setPreferVideoDefinition(VideoDefinition videoDefinitionID) {
		youkuPlayer.setPreferVideoDefinition(videoDefinitionID);
	}
	
	@Override
	public VideoDefinition getCurrentVideoDefinition() {
		return youkuPlayer.getCurrentVideoDefinition();
	}

	@Override
	public void playLocalVideo(final String vid, final String fileUri, final String fileName, final int seconds,
			final int videoQuality, final int watermarkType) {
		youkuPlayer.playLocalVideo(vid, fileUri, fileName, seconds, videoQuality, watermarkType);
	}
	@Override
	public void playLocalVideo(final String uri) {
		youkuPlayer.playLocalVideo(uri);
	}
}
