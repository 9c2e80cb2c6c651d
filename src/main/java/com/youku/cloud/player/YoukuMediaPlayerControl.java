/*
 * Wraps a YoukuPlayer so it can serve both as a media-controller backend (ExtPlayerControl) and as
 * IYoukuPlayer, forwarding most calls to the wrapped player. Three callback objects are registered
 * on the player in initialize. They react to player events by updating shared state: the saved
 * position nowPostition, bufferPercent, and the completion and user pause/stop flags. They also
 * drive the IControllerView on the UI thread and an optional VideoCallBackListener. The host is
 * expected to call initPlayer with a controller view, then onResume and onPause around visibility,
 * then onDestroy. onPause saves the position and releases the player, and the next video-info
 * event seeks back to that position before starting.
 */
package com.youku.cloud.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baseproject.utils.Logger;
import com.youku.player.AppTrackManager;
import com.youku.player.Track;
import com.youku.player.VideoDefinition;
import com.youku.player.YoukuPlayer;
import com.youku.player.YoukuPlayerApplication;
import com.youku.player.base.IMediaPlayerDelegate;
import com.youku.player.base.IYoukuPlayer;
import com.youku.player.base.PlayerErrorInfo;
import com.youku.player.controller.ExtPlayerControl;
import com.youku.player.controller.IControllerView;
import com.youku.player.module.VideoCacheInfo;
import com.youku.player.module.VideoInfo;
import com.youku.player.ui.interf.IAdInfoCallback;
import com.youku.player.ui.interf.IBaseMediaPlayer;
import com.youku.player.ui.interf.IPlayerInfoCallback;
import com.youku.player.ui.interf.IUserInfo;
import com.youku.player.ui.interf.InternalPlayerInfoCallback;
import com.youku.base.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 优酷播放器播控器
 *
 */
public class YoukuMediaPlayerControl implements ExtPlayerControl, IYoukuPlayer {
    private static final String TAG = "YoukuMediaPlayerControl";
    /**
     * The wrapped player; most public methods dereference it directly, so it must be created by
     * initialize (run from the constructor) before they are called.
     */
    protected YoukuPlayer youkuPlayer;
    private IControllerView videoControllerView;
    private VideoCallBackListener videoCallBackListener;
    /**
     * Set by stop() and cleared by reset() and every play* method; while true, onVideoInfoGetted
     * returns early and does not start playback.
     */
    private boolean isUserStop;
    /**
     * Set in onRealVideoStart; no shown code reads it.
     */
    private boolean isRealVideoStart = false;
    /**
     * Set on every video-info callback, whether or not the info arrived successfully.
     */
    private boolean isGetInfoSuccess = false;

    /**
     * Clears the user pause, stop and complete flags first. If a listener is registered, starting
     * is handed to it; otherwise the player is told to play only when it is not already playing.
     */
    @Override
    public void start() {
        reset();
        if (videoCallBackListener != null) {
            videoCallBackListener.start();
        } else if (!youkuPlayer.isPlaying())
            youkuPlayer.play();
    }

    /**
     * True once playback is judged finished, either by playComplete or by an error that arrives
     * near the end; reported by isComplete().
     */
    private boolean isVideoComplete = false;
    private boolean isUserPause = false;
    /**
     * 100 means fully buffered; onLoading drops it to 0 and onLoaded restores 100.
     */
    private int bufferPercent = 100;
    /**
     * Last known playback position, used as a fallback by getCurrentPosition and as the seek
     * target when new video info arrives. resetAll and a finished playComplete zero it.
     */
    private int nowPostition = 0;

    /**
     * Fallback returned by getDuration while the player reports no positive duration.
     */
    private int tempDuration;

    /**
     * String form of the controller view's Context; only used in log messages.
     */
    private String activityClass = null;

    public String titleTag = null;

    /**
     * Creates the player and registers the callbacks before any controller view exists. mContext
     * is the application context, which onError uses for toasts and to launch activities.
     */
    public YoukuMediaPlayerControl() {
        initialize();
        mContext = YoukuPlayerApplication.context;
    }

    /**
     * Optional hooks for the host, invoked from the player callbacks below; start() replaces the
     * default play call when a listener is set.
     */
    public static interface VideoCallBackListener {
        void onComplete();

        void start();

        void onVideoInfoGetted(boolean isSuccess, VideoInfo videoinfo);

        void onCurrentPositionChanged(int currentPosition);

        void onError(int what, PlayerErrorInfo errorInfo);

        void onVideoSizeChanged(int width, int height);

        void onStartRenderVideo();
    }

    /**
     * 初始化播放器，需要传入videoControllerView
     */
    public void initPlayer(IControllerView videoControllerView) {
        // The view is kept for the UI-thread runnables that show it, toggle loading and show the
        // completion view; each of them checks it for null first.
        this.videoControllerView = videoControllerView;
        activityClass = videoControllerView.getControllerView().getContext()
                .toString();
        // initialize reuses an existing player and only re-registers the callbacks, so calling
        // initPlayer again does not create a second player.
        initialize();
    }

    /**
     * Recreates the player if onPause released it. Resumes playback only when the delegate is
     * paused and startPlay is true. Any exception is printed and swallowed.
     */
    public void onResume(final boolean startPlay) {
        Log.d(TAG, "onResume: " + startPlay);
        try {
            AppTrackManager.onResume();
            if (youkuPlayer == null || youkuPlayer.isReleased()) {
                initialize();
            }
            if (youkuPlayer != null) {
                if (youkuPlayer.getMediaPlayerDelegate().isPause && startPlay) {
                    youkuPlayer.play();
                }

                // The pause flags are cleared only once the media player already has a surface
                // holder; without one they stay set.
                if (youkuPlayer.getMediaPlayerDelegate().mediaPlayer.getSurfaceHolder() != null) {
                    youkuPlayer.getMediaPlayerDelegate().onPause = false;
                    youkuPlayer.getMediaPlayerDelegate().isPause = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onNotifyFullScreen() {
        Logger.d(TAG, "onNotifyFullScreen()");
        if (youkuPlayer != null && youkuPlayer.getMediaPlayerDelegate() != null) {
            youkuPlayer.getMediaPlayerDelegate().isFullScreen = true;
        }
    }

    public void onNotifySmallScreen() {
        Logger.d(TAG, "onNotifySmallScreen()");
        if (youkuPlayer != null && youkuPlayer.getMediaPlayerDelegate() != null) {
            youkuPlayer.getMediaPlayerDelegate().isFullScreen = false;
        }
    }

    /**
     * Ends tracking for the current video, then releases the player and resets the flags, then
     * destroys the player and drops the view and listener references. An exception at any step is
     * printed, and the steps after it are skipped.
     */
    public void onDestroy() {
        try {
            Logger.d(TAG, "onDestroy");
            Track.forceEnd(mContext, youkuPlayer.getMediaPlayerDelegate().videoInfo, youkuPlayer.getMediaPlayerDelegate().isFullScreen);
            Track.clear();

            release();
            youkuPlayer.onDestroy();

            videoControllerView = null;
            videoCallBackListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the position before releasing, so a later video-info callback can seek back to it.
     * Example: playback at 42000 is stored in nowPostition, and getCurrentPosition keeps returning
     * 42000 while the released player reports 0.
     */
    public void onPause() {
        Log.d(TAG, "onPause");
        if (youkuPlayer != null) {
            // A position of 0 from a stopped player would otherwise overwrite a position saved
            // earlier.
            if (youkuPlayer.isPlaying() || youkuPlayer.getCurrentPosition() > 0) {
                nowPostition = youkuPlayer.getCurrentPosition();
            }
            youkuPlayer.release();
            // The pause flags are set after release, and onResume checks isPause to decide whether
            // to play again.
            youkuPlayer.getMediaPlayerDelegate().onPause = true;
            youkuPlayer.getMediaPlayerDelegate().isPause = true;
            Logger.d("sgh", "after call release： " + nowPostition);
            youkuPlayer.getMediaPlayerDelegate().isLoading = false;
            if (youkuPlayer.getMediaPlayerDelegate().videoInfo != null)
                youkuPlayer.getMediaPlayerDelegate().videoInfo.isFirstLoaded = false;
        }

        Track.pauseForIRVideo(YoukuPlayerApplication.context);

        Track.pause();

        AppTrackManager.onPause();
    }

    /**
     * The isFloatModel argument is not read. A new player is made only when none exists, and all
     * three callbacks are registered again each time.
     */
    private void initialize(boolean isFloatModel) {
        try {
            if (youkuPlayer == null)
                youkuPlayer = new YoukuPlayer();
            youkuPlayer.setInternalPlayerInfoCallback(internalPlayerInfoCallback);
            youkuPlayer.setPlayerInfoCallback(playerInfoCallback);
            youkuPlayer.setAdInfoCallback(adInfoCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialize() {
        initialize(false);
    }

    public void setUserPause(boolean isUserPause) {
        this.isUserPause = isUserPause;
    }

    public boolean isUserPause() {
        return isUserPause;
    }

    public void setVideoCallBackListener(
            VideoCallBackListener videoCallBackListener) {
        this.videoCallBackListener = videoCallBackListener;
    }

    public int getTempDuration() {
        return tempDuration;
    }

    public void setTempDuration(int tempDuration) {
        this.tempDuration = tempDuration;
    }


    /**
     * Marks the pause as user-initiated, which suppresses the loading indicators in
     * onBufferingUpdate and onLoading and makes onVideoInfoGetted return early.
     */
    @Override
    public void pause() {
        isUserPause = true;
        youkuPlayer.pause();
    }

    @Override
    public int getDuration() {
        // Example: the player reports 0 before its info loads and setTempDuration(90000) was
        // called, so 90000 is returned.
        return youkuPlayer != null && youkuPlayer.getDuration() > 0 ? youkuPlayer.getDuration() : tempDuration;
    }

    @Override
    public int getCurrentPosition() {
        int temp = 0;
        if (youkuPlayer == null) {
            Logger.e(TAG, "getCurrentPosition: " + youkuPlayer);
            temp = 0;
        } else {
            // A non-positive player position falls back to the saved nowPostition, for instance
            // after onPause released the player.
            temp = youkuPlayer.getCurrentPosition() > 0 ? youkuPlayer.getCurrentPosition() : nowPostition;
        }
        return temp;
    }

    @Override
    public void seekTo(int pos) {
        if (youkuPlayer != null)
            youkuPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return youkuPlayer != null ?
                youkuPlayer.isPlaying() : false;
    }

    /**
     * Kept up to date by the loading, buffering and completion callbacks rather than queried from
     * the player.
     */
    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Always 0; no audio session is exposed.
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public boolean isComplete() {
        return isVideoComplete;
    }

    /**
     * Keeps the delegate's isADShowing flag in step with ad playback: each ad count update sets
     * it, and the start of the real video clears it.
     */
    private InternalPlayerInfoCallback internalPlayerInfoCallback = new InternalPlayerInfoCallback() {
        @Override
        public void onRealVideoStart() {
            if (youkuPlayer != null && youkuPlayer.getMediaPlayerDelegate() != null) {
                youkuPlayer.getMediaPlayerDelegate().isADShowing = false;
            }
        }

        @Override
        public void onAdCountUpdate(int remainCount) {
            if (youkuPlayer != null && youkuPlayer.getMediaPlayerDelegate() != null) {
                youkuPlayer.getMediaPlayerDelegate().isADShowing = true;
            }
        }

        @Override
        public void onAdEnd(int what) {
            com.baseproject.utils.Logger.d(TAG, "onAdEnd = " + what);
        }

        @Override
        public void onAdBegin(int what) {
            com.baseproject.utils.Logger.d(TAG, "onAdBegin = " + what);
        }
    };

    /**
     * Main event handler for the wrapped player. Its methods run from player events and touch the
     * view only through ThreadManager's runOnUiThread.
     */
    private InternalPlayerInfoCallback playerInfoCallback = new InternalPlayerInfoCallback() {
        // This local TAG shadows the class TAG inside this callback and includes the callback
        // object's own string form.
        String TAG = "OutPlayerCallback:" + String.valueOf(this) + " >>";

        @Override
        public void onStartRenderVideo() {
            Log.e(TAG, "on start render video");
            // Shows the controller view, then notifies the listener, both inside the runnable
            // passed with 1000.
            ThreadManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoControllerView != null) {

                        videoControllerView.show();
                    }
                    if (videoCallBackListener != null) {
                        videoCallBackListener.onStartRenderVideo();
                    }
                }
            }, 1000);
        }

        @Override
        public void onNetSpeedChanged(int speedKbps) {
            Log.e(TAG, "net speed changed: " + speedKbps + "kb");
        }

        @Override
        public void onDecodeChanged(boolean isHardDecode) {
            Log.e(TAG, "decode changed: " + isHardDecode);
        }

        // The argument is treated as a playback position: it is stored in nowPostition and
        // forwarded unchanged.
        @Override
        public void OnCurrentPositionChanged(int percent) {
            Log.e(TAG, "current postion changed: " + percent + " nowPostition: " + nowPostition + " CONTEXT: "
                    + activityClass + " titleTag: " + titleTag + " isUserStop: " + isUserStop + " isReleased(): " + isReleased()
                    + " player: " + youkuPlayer);
            // A position event that arrives after the player was released tears this control down
            // through onDestroy instead of forwarding the event.
            if (isReleased()) {
                onDestroy();
            } else {
                if (nowPostition != percent) {
                    nowPostition = percent;
                }
                if (videoCallBackListener != null) {
                    videoCallBackListener.onCurrentPositionChanged(percent);
                }
            }

        }

        // Any value other than 100 shows the delayed loading indicator, unless the user paused.
        // Nothing here hides the indicator again.
        @Override
        public void onBufferingUpdate(int percent) {
            Log.e(TAG, "buffering update: " + percent);
            bufferPercent = percent;
            if (bufferPercent != 100) {
                if (!isUserPause()) {
                    ThreadManager.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (videoControllerView != null) {
                                videoControllerView.toggleLoadingDelay(true);
                            }
                        }
                    }, 0);
                }
            }

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.e(TAG, "video size changed: " + width + " : " + height);
            if (videoCallBackListener != null) {
                videoCallBackListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onVideoNeedPassword(int retcode) {
            Log.e(TAG, "onVideoNeedPassword: " + retcode);
        }

        // Entry point after a play* call. When the early-return checks pass, it seeks to any saved
        // position, starts playback, switches definition, and finally informs the listener.
        @Override
        public void onVideoInfoGetted(final boolean success,
                                      final VideoInfo videoInfo) {
            isGetInfoSuccess = true;

            isVideoComplete = false;
            // On this early return the listener gets no onVideoInfoGetted call, and nothing is
            // started.
            if (isUserPause || isUserStop || mContext == null || isReleased()) {
                return;
            } else {
                if (videoInfo != null && videoInfo.isVipVideo()) {
                    VideoInfo.TryType tryType = videoInfo.getTrailInfo().type;
                    if (tryType == VideoInfo.TryType.TRY_TIME) {
                        Log.d("suntry", "try time: " + videoInfo.getTrailInfo().time);
                    } else if (tryType == VideoInfo.TryType.TRY_EPISODE) {
                        Log.d("suntry", "try episode");
                    } else if (tryType == VideoInfo.TryType.TRY_NO_SUPPORT) {
                        Log.d("suntry", "try not support");
                    }

                }
                Log.d(TAG, "video info got");
                // Resumes from the position saved by onPause or by an unfinished playComplete.
                // Example: nowPostition 42000 leads to seekTo(42000) before start().
                if (nowPostition > 0) {
                    youkuPlayer.seekTo(nowPostition);
                }
                Log.e(TAG, "video info got");
                // This is the class's start(), so it clears the user flags and defers to the
                // listener's start() when one is set.
                start();
                // Must follow start(); see setDefinitions for which definition is chosen.
                setDefinitions();

                if (videoCallBackListener != null) {
                    videoCallBackListener.onVideoInfoGetted(success,
                            videoInfo);
                }
            }

        }

        @Override
        public void onVideoDefinitionChanged() {
            Log.e(TAG, "definition changed");
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "time out");
        }

        @Override
        public void onSeekComplete() {
            Log.e(TAG, "seek complete");
        }

        // Marks the main video as started and clears completion. It then shows the controller view
        // and enables dragging, in the runnable passed with 1000.
        @Override
        public void onRealVideoStart() {
            Log.e(TAG, "real video start");
            isRealVideoStart = true;
            isVideoComplete = false;

            ThreadManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoControllerView != null) {
                        videoControllerView.show();
                        videoControllerView.enableDrag(true);
                    }
                }
            }, 1000);
        }

        @Override
        public void onPrepared() {
            Log.e(TAG, "prepared");

        }

        // Resets bufferPercent to 0 and shows the loading indicator immediately, unless the user
        // paused.
        @Override
        public void onLoading() {
            Log.e(TAG, "loading");
            bufferPercent = 0;
            if (!isUserPause()) {
                ThreadManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoControllerView != null) {
                            videoControllerView.toggleLoading(true);
                        }
                    }
                }, 0);
            }
        }

        @Override
        public void onLoaded() {
            Log.e(TAG, "loaded");
            bufferPercent = 100;
        }

        // Errors are ignored when there is no context or when what equals 1. An error near the end
        // of playback counts as completion and shows the completion view, without calling the
        // listener's onError.
        @Override
        public void onError(final int what, final PlayerErrorInfo errorinfo) {

            if (mContext != null) {
                if (what != 1) {
                    Log.e(TAG, "internal.error: " + what + " errorInfo: " + (errorinfo == null ? "empty message" : errorinfo.getDesc())
                            + " getCurrentPosition(): " + getCurrentPosition() + " duration: " + getDuration());
                    // Example: position 58500 with duration 60000 gives 58500 >= 58000, so the
                    // video is marked complete. At position 30000 the error branch runs instead.
                    // Both values go through the fallbacks in getCurrentPosition and getDuration.
                    if (getCurrentPosition() > 0 && getDuration() > 0
                            && getCurrentPosition() >= getDuration() - 2000) {
                        isVideoComplete = true;

                        ThreadManager.getInstance().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (videoControllerView != null) {
                                            videoControllerView
                                                    .showCompleteView();
                                        }
                                    }
                                }, 0);
                    } else {
                        // 3001: no copyright, open the video's web page instead
                        if (what == 3001) {
                            // The toast is shown even when errorinfo is null; in that case its
                            // text ends in null.
                            Toast.makeText(mContext, "无版权: " + (errorinfo != null ? errorinfo.getWebUrl() : null), Toast.LENGTH_SHORT).show();
                            if (errorinfo != null) {
                                String weburl = errorinfo.getWebUrl();
                                if (!TextUtils.isEmpty(weburl)) {
                                    Uri uri = Uri.parse(weburl);
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // FLAG_ACTIVITY_NEW_TASK is needed because mContext is the
                                    // application context, not an Activity. The return skips the
                                    // listener's onError once the page is opened.
                                    mContext.startActivity(intent);
                                    return;
                                }
                            }
                        }
                        if (videoCallBackListener != null) {
                            videoCallBackListener.onError(what, errorinfo);
                        }
                    }
                }
            }
        }

        @Override
        public void onComplete() {
            Log.e(TAG, "complete ,is playing: " + isPlaying() + " " +
                    "mYoukuPlayerView: " + isPaused() + " getCurrentPosition(): " + getCurrentPosition() +
                    " duration: " + getDuration() + " CONTEXT: " + activityClass
                    + " titleTag: " + titleTag);
            playComplete();
        }

        @Override
        public void needPay(String vid) {
            Log.e(TAG, "needPay: " + vid);
        }


        // Answers every video id with a cache record whose seconds field is 60 * 60 = 3600.
        @Override
        public VideoCacheInfo getVideoCacheInfo(String vid) {
            Log.e(TAG, "getVideoCacheInfo: " + vid);
            VideoCacheInfo videoInfo = new VideoCacheInfo();
            videoInfo.videoid = vid;
            videoInfo.seconds = 60 * 60;
            return videoInfo;
        }
    };


    /**
     * Cached list of definitions the current video supports, filled lazily by setDefinitions.
     */
    private List<VideoDefinition> definitions = new ArrayList<VideoDefinition>();

    /**
     * The list is fetched only while it is null or empty, so once filled it is reused on later
     * calls. With two or more entries the last one is selected. Example: three entries mean index
     * 2 is applied; a single entry leaves the definition unchanged.
     */
    private void setDefinitions() {
        if (definitions == null || definitions.isEmpty()) {
            definitions = getSupportVideoDefinitions();
        }
        if (definitions != null && definitions.size() > 1) {
            changeVideoDefinition(definitions.get(definitions.size() - 1));
        }
    }

    /**
     * Decides whether a completion event is a real end. Within 4000 of the duration, it marks the
     * video complete, clears the saved position, shows the completion view and releases the
     * player. Otherwise it saves the position so the next video-info event can resume there.
     */
    public void playComplete() {
        if (getCurrentPosition() > 0) {
            // Example: duration 60000 and position 57000 give 57000 >= 56000, so playback is
            // finished. Position 30000 is saved instead, and bufferPercent drops to 0.
            if (getCurrentPosition() >= getDuration() - 4000) {
                isVideoComplete = true;
                nowPostition = 0;
                ThreadManager.getInstance().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (videoControllerView != null) {
                                    videoControllerView.showCompleteView();
                                }
                            }
                        }, 0);
                youkuPlayer.release();
                bufferPercent = 100;
            } else {
                bufferPercent = 0;
                nowPostition = getCurrentPosition();
            }
        }
        // The listener hears about every completion event, including ones that were judged not to
        // be the real end.
        if (videoCallBackListener != null) {
            videoCallBackListener.onComplete();
        }
    }


    /**
     * Only logs ad events; the delegate's ad flag is handled by internalPlayerInfoCallback.
     */
    private IAdInfoCallback adInfoCallback = new IAdInfoCallback() {
        String TAG = "AdCallback";

        @Override
        public void onAdEnd(int paramInt) {
            Log.e(TAG, "ad end: " + paramInt);
        }

        @Override
        public void onAdCountUpdate(int paramInt) {
            Log.e(TAG, "ad count update: " + paramInt);
        }

        @Override
        public void onAdBegin(int paramInt) {
            Log.e(TAG, "ad begin: " + paramInt);

        }
    };


    /**
     * The argument is ignored; the callbacks registered in initialize stay in effect. The same
     * holds for setAdInfoCallback below.
     */
    @Override
    public void setPlayerInfoCallback(IPlayerInfoCallback iPlayerInfoCallback) {

    }

    @Override
    public void setAdInfoCallback(IAdInfoCallback iAdInfoCallback) {

    }

    @Override
    public void setILoginInfo(IUserInfo iLoginInfo) {
        youkuPlayer.setILoginInfo(iLoginInfo);
    }

    @Override
    public void playYoukuVideoWithPassword(String vid, String password) {
        youkuPlayer.playYoukuVideoWithPassword(vid, password);
    }

    @Override
    public void playTudouVideoWithPassword(String vid, String password) {
        youkuPlayer.playTudouVideoWithPassword(vid, password);
    }

    @Override
    public void playCloudVideoWithPassword(String vid, String password) {
        youkuPlayer.playCloudVideoWithPassword(vid, password);
    }


    /**
     * Each play* method clears isUserStop first, so the following video-info callback is not
     * dropped by the early return in onVideoInfoGetted.
     */
    @Override
    public void playCloudVideo(String vid) {
        isUserStop = false;
        youkuPlayer.playCloudVideo(vid);
    }

    @Override
    public void playYoukuVideo(String vid) {
        isUserStop = false;
        youkuPlayer.playYoukuVideo(vid);
    }

    @Override
    public void playTudouVideo(String vid) {
        isUserStop = false;
        youkuPlayer.playTudouVideo(vid);
    }

    @Override
    public void playTudouAlbum(String showId) {
        isUserStop = false;
        youkuPlayer.playTudouAlbum(showId);
    }

    @Override
    public void playLocalVideo(String vid, String url, String title, int totalSec, int quality, int progress) {
        isUserStop = false;
        youkuPlayer.playLocalVideo(vid, url, title, totalSec, quality, progress);
    }

    @Override
    public void playLocalVideo(String path) {
        isUserStop = false;
        youkuPlayer.playLocalVideo(path);
    }

    /**
     * Returns null when no player exists, unlike the other accessors, which dereference the player
     * directly.
     */
    public IMediaPlayerDelegate getMediaPlayerDelegate() {
        if (youkuPlayer != null) {
            return youkuPlayer.getMediaPlayerDelegate();
        }
        return null;
    }

    /**
     * Sets the URL as the data source of the delegate's media player and starts it directly.
     * Failures are printed and swallowed.
     */
    public void playHLSVideo(String hlsUrl) {
        try {
            youkuPlayer.getMediaPlayerDelegate().mediaPlayer.setDataSource(hlsUrl);
            youkuPlayer.getMediaPlayerDelegate().mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<VideoDefinition> getSupportVideoDefinitions() {
        return youkuPlayer.getSupportVideoDefinitions();
    }

    @Override
    public void changeVideoDefinition(VideoDefinition definition) {
        youkuPlayer.changeVideoDefinition(definition);
    }

    @Override
    public void setPreferVideoDefinition(VideoDefinition definition) {
        youkuPlayer.setPreferVideoDefinition(definition);
    }

    @Override
    public VideoDefinition getCurrentVideoDefinition() {
        return youkuPlayer.getCurrentVideoDefinition();
    }

    @Override
    public void play() {
        youkuPlayer.play();
    }

    /**
     * The stop flag is set even when nothing is playing; the player itself is stopped only while
     * it is playing.
     */
    @Override
    public void stop() {
        isUserStop = true;
        if (youkuPlayer != null && youkuPlayer.isPlaying()) {
            Logger.d(TAG, "stop");
            youkuPlayer.stop();
        }
    }

    /**
     * Releases the player and clears the user and complete flags but keeps nowPostition; use
     * resetAll to clear that as well.
     */
    @Override
    public void release() {
        youkuPlayer.release();
        reset();
    }

    /**
     * A missing player counts as released, which makes OnCurrentPositionChanged call onDestroy and
     * onVideoInfoGetted return early.
     */
    public boolean isReleased() {
        return youkuPlayer == null ? true : youkuPlayer.isReleased();
    }

    @Override
    public int getAdvDuration() {
        return youkuPlayer.getAdvDuration();
    }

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

    @Override
    public void setHardDecode(boolean isHardDecode) {
        youkuPlayer.setHardDecode(isHardDecode);
    }

    public boolean hasRight() {
        return youkuPlayer.getMediaPlayerDelegate().hasRight;
    }

    public boolean isPaused() {
        return youkuPlayer != null ? youkuPlayer.getMediaPlayerDelegate().isPause : false;
    }

    public IBaseMediaPlayer getMediaPlayer() {
        return youkuPlayer.getMediaPlayerDelegate().mediaPlayer;
    }

    /**
     * Clears the user pause, stop and complete flags; the saved position is kept.
     */
    public void reset() {
        isUserStop = false;
        isUserPause = false;
        isVideoComplete = false;
    }

    public void resetAll() {
        nowPostition = 0;
        reset();
    }

    /**
     * Application context captured in the constructor; onDestroy uses it for tracking, and onError
     * uses it for toasts and to start activities.
     */
    private Context mContext;

}
