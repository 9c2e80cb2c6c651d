/*
 * Wraps a media player delegate obtained from RemoteInterface and forwards most playback calls to
 * it by reflection, naming the delegate method as a string. Surface changes and release are queued
 * to a dedicated HandlerThread, so they run off the calling thread in the order they were sent.
 * The play methods first update the process-wide YoukuPlayerProfile.PLATFORM, resetting platform
 * parameters only when it changes, and then pick a delegate method by that value. The constructor
 * starts the thread, builds both handlers and runs initialize; onDestroy tears the player down,
 * stops the thread and clears INSTANCE.
 */
package com.youku.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.youku.app.wanju.utils.ReflectionUtils;
import com.youku.player.base.IMediaPlayerDelegate;
import com.youku.player.base.IYoukuPlayer;
import com.youku.player.config.MediaPlayerConfiguration;
import com.youku.player.goplay.Profile;
import com.youku.player.ui.interf.IAdInfoCallback;
import com.youku.player.ui.interf.IBaseMediaPlayer;
import com.youku.player.ui.interf.IPlayerInfoCallback;
import com.youku.player.ui.interf.IUserInfo;
import com.youku.player.ui.interf.InternalPlayerInfoCallback;
import com.youku.player.util.AnalyticsWrapper;
import com.youku.player.util.PlayerUtil;
import com.youku.player.util.PreferenceUtil;
import com.youku.player.util.RemoteInterface;
import com.youku.player.util.URLContainer;
import com.youku.statistics.OfflineStatistics;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class YoukuPlayer implements IYoukuPlayer {

    private static final String TAG = "InnerYoukuPlayer";
    /**
     * Assigned once in initialize; every forwarded call goes through it, and its mediaPlayer field
     * is set in initialize and nulled in onDestroy.
     */
    private IMediaPlayerDelegate mMediaPlayerDelegate;
    private static YoukuPlayer INSTANCE;
    /**
     * Set false by initialize and playVideo and true only by onDestroy; release() leaves it
     * unchanged because its work is queued.
     */
    private boolean isReleased;

    /**
     * Created in the constructor with no Looper argument, so it binds to the Looper of the thread
     * that constructs the player, which must have one.
     */
    Handler mainThreadHandler;

    /**
     * Builds the instance on first call; because onDestroy clears INSTANCE, the next call after a
     * destroy builds a fresh player.
     */
    private static YoukuPlayer instance() {
        if (INSTANCE == null)
            INSTANCE = new YoukuPlayer();
        return INSTANCE;
    }

    /**
     * Created at field initialization but not started until the constructor, which must start it
     * before asking for its Looper.
     */
    HandlerThread mMediaHandlerThread = new HandlerThread(TAG);
    MediaHandler mMediaHandler;

    public final static int HANDLER_PREPARE = 0;
    public final static int HANDLER_SETDISPLAY = 1;

    public final static int HANDLER_RELEASE = 2;

    /**
     * Runs on mMediaHandlerThread and handles one message at a time, so a release queued after a
     * setDisplay runs only once that surface change has finished.
     */
    public class MediaHandler extends Handler {
        public MediaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception from setting the surface or releasing is printed and swallowed, so the
            // handler thread's loop keeps taking later messages.
            try {
                switch (msg.what) {
                    case YoukuPlayer.HANDLER_SETDISPLAY:
                        // A null surface detaches the current one from the player.
                        if (msg.obj == null) {
                            // This reaches the player through the enclosing object.
                            YoukuPlayer.this.getMediaPlayerDelegate().mediaPlayer.setSurface(null);
                        } else {
                            Surface surface = (Surface) msg.obj;
                            // An invalid surface is ignored, leaving whatever surface was set
                            // before.
                            if (surface.isValid())
                                YoukuPlayer.this.getMediaPlayerDelegate().mediaPlayer.setSurface(surface);
                        }
                        break;

                    case YoukuPlayer.HANDLER_RELEASE:
                        // Releases only the delegate; the underlying media player object is
                        // released and nulled in onDestroy.
                        mMediaPlayerDelegate.release();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public YoukuPlayer() {
        // getLooper is called after start, since HandlerThread.getLooper blocks until the started
        // thread has prepared its Looper and returns null for a thread not yet running.
        mMediaHandlerThread.start();
        mMediaHandler = new MediaHandler(mMediaHandlerThread.getLooper());
        mainThreadHandler = new Handler();
        //初始化播放器
        initialize();
    }

    /**
     * 播放器的初始化
     */
    private void initialize() {
        initialize(false);
    }

    /**
     * 播放器的初始化
     *
     * @param isFloatMode 是否为悬浮窗模式
     */
    protected void initialize(boolean isFloatMode) {
        initialize(false, Long.valueOf(-7L), isFloatMode);
    }

    /**
     * The constructor reaches this with isOfflinePlayer false and isFloatMode false through the
     * two shorter overloads.
     */
    private void initialize(boolean isOfflinePlayer, Long timeinvalid, boolean isFloatMode) {

        Logger.d(TAG, "youkuplayerview initialize()>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        long t0 = SystemClock.elapsedRealtime();
        // Global flag: with the constructor's path it is always set to false here.
        Profile.USE_SYSTEM_PLAYER = isOfflinePlayer;
        Profile.videoQuality = 2;

        // Sends the statistics on a separate thread so that network work does not delay player
        // construction.
        new Thread() {
            @Override
            public void run() {

                OfflineStatistics sp = new OfflineStatistics();
                sp.sendVV(YoukuPlayerApplication.context);
            }
        }.start();

        PreferenceUtil.savePreference("is_float_mode", isFloatMode);
        //是否使用硬解码
        MediaPlayerConfiguration.getInstance().setUseHardwareDecode(true);

        try {
            // The asset stream is stored in a static field on IMediaPlayerDelegate before the
            // delegate is fetched; on failure it is logged and the field keeps its previous value.
            IMediaPlayerDelegate.is = YoukuPlayerApplication.context.getAssets().open("aes.lua");
        } catch (IOException e) {
            Logger.e(TAG, "read lua error: " + e.toString());
            e.printStackTrace();
        }
        // The delegate must be obtained before the next line, which stores the media player into
        // it.
        mMediaPlayerDelegate = RemoteInterface.getMediaPlayerDelegate();

        Logger.e("mMediaPlayerDelegate: " + mMediaPlayerDelegate);
        mMediaPlayerDelegate.mediaPlayer = RemoteInterface.getMediaPlayer();
        Util.TIME_STAMP = timeinvalid;
        URLContainer.getStatisticsParameter();
        MediaPlayerConfiguration.getInstance();

        //播放统计时间
        long now = SystemClock.elapsedRealtime();
        // Reports the time spent in this method, measured with elapsedRealtime from entry until
        // after configuration is loaded.
        trackPlayerLoad(now - t0);

        isReleased = false;
    }

    /**
     * Order matters: the delegate is released first, then the media player is released, its
     * listeners cleared and the field nulled, so getMediaPlayer returns null afterwards.
     */
    public void onDestroy() {
        Logger.e(TAG, "onDestroy: " + this);
        mMediaPlayerDelegate.release();
        if (mMediaPlayerDelegate.mediaPlayer != null) {
            mMediaPlayerDelegate.mediaPlayer.release();
            mMediaPlayerDelegate.mediaPlayer.setOnPreparedListener((MediaPlayer.OnPreparedListener) null);
            mMediaPlayerDelegate.mediaPlayer.clearListener();
            mMediaPlayerDelegate.mediaPlayer = null;
        }
        ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "onKeyBack");
        isReleased = true;
        // HandlerThread.quit drops messages still waiting in the queue, so a release() or
        // setDisplay() queued just before this may never run.
        mMediaHandlerThread.quit();

        INSTANCE = null;
    }

    /**
     * Converts a duration into start and end stamps: with time 120 and et 1,000,000, s is "120",
     * st is "999880" and et is "1000000".
     */
    private void trackPlayerLoad(long time) {
        long et = System.currentTimeMillis();
        HashMap<String, String> eventKeyMap = new HashMap<>();
        eventKeyMap.put("pltype", "playerload");
        eventKeyMap.put("s", time + "");
        eventKeyMap.put("st", (et - time) + "");
        eventKeyMap.put("et", et + "");

        AnalyticsWrapper.trackExtendCustomEvent(YoukuPlayerApplication.context, "播放器加载",
                "详情页", null, IMediaPlayerDelegate.getUserID(), eventKeyMap);
    }

    /**
     * The surface is applied later on the media thread, not before this returns; passing null
     * detaches the display.
     */
    public void setDisplay(Surface surface) {
        Message setDisPlayMessage = new Message();
        setDisPlayMessage.what = YoukuPlayer.HANDLER_SETDISPLAY;
        setDisPlayMessage.obj = surface;
        mMediaHandler.sendMessage(setDisPlayMessage);
    }

    /**
     * 设置播放器内部回调
     *
     * @param internalPlayerInfoCallback
     */
    public void setInternalPlayerInfoCallback(InternalPlayerInfoCallback internalPlayerInfoCallback) {
        // Hands the internal callback to the delegate's "initial" method rather than to a setter.
        ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "initial", new Class[]{InternalPlayerInfoCallback.class},
                new Object[]{internalPlayerInfoCallback});
    }

    @Override
    public void setPlayerInfoCallback(IPlayerInfoCallback callback) {
        ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "setPlayerInfoCallback", new Class[]{IPlayerInfoCallback.class}
                , new Object[]{callback});
    }

    @Override
    public void setAdInfoCallback(IAdInfoCallback callback) {
        ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "setAdInfoCallback", new Class[]{IAdInfoCallback.class}
                , new Object[]{callback});
    }

    @Override
    public void setILoginInfo(IUserInfo userinfo) {
        // Stored through a static method, so it is shared by every player in the process.
        IMediaPlayerDelegate.setIUserInfo(userinfo);
    }

    //带密码视频播放
    private void playVideoIdWithPassword(String playVid, String password) {
        if (YoukuPlayerProfile.PLATFORM == 10001) {
            ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "playVideoWithPassword", new Object[]{playVid, password});
        } else if (YoukuPlayerProfile.PLATFORM == 10002) {
            ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "playTudouVideoWithPassword", new Object[]{playVid, password});

        } else if (YoukuPlayerProfile.PLATFORM == 10004) {
            ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "playVideoWithPassword", new Object[]{playVid, password});
        }
    }

    /**
     * 播放优酷视频(带密码)
     *
     * @param playVid 视频的ID
     */
    @Override
    public void playYoukuVideoWithPassword(String playVid, String password) {
        // Parameters are reset only when the platform actually changes, so repeated calls on the
        // same platform skip the reset.
        if (YoukuPlayerProfile.PLATFORM != 10001) {
            YoukuPlayerProfile.PLATFORM = 10001;
            //重置参数
            YoukuPlayerApplication.resetPlatformParams(YoukuPlayerProfile.PLATFORM);
        }
        playVideoIdWithPassword(playVid, password);
    }

    /**
     * 播放土豆视频(带密码)
     *
     * @param playVid 视频的ID
     */
    @Override
    public void playTudouVideoWithPassword(String playVid, String password) {
        if (YoukuPlayerProfile.PLATFORM != 10002) {
            YoukuPlayerProfile.PLATFORM = 10002;
            //重置参数
            YoukuPlayerApplication.resetPlatformParams(YoukuPlayerProfile.PLATFORM);
        }
        playVideoIdWithPassword(playVid, password);
    }

    /**
     * 播放优酷的cloud视频(带密码)
     *
     * @param playVid 视频的ID
     */
    @Override
    public void playCloudVideoWithPassword(String playVid, String password) {
        if (YoukuPlayerProfile.PLATFORM != 10004) {
            YoukuPlayerProfile.PLATFORM = 10004;
            //重置参数
            YoukuPlayerApplication.resetPlatformParams(YoukuPlayerProfile.PLATFORM);
        }
        playVideoIdWithPassword(playVid, password);
    }

    //普通视频播放

    /**
     * 播放优酷视频
     *
     * @param playVid 视频的ID
     */
    @Override
    public void playYoukuVideo(String playVid) {
        if (YoukuPlayerProfile.PLATFORM != 10001) {
            YoukuPlayerProfile.PLATFORM = 10001;
            //重置参数
            YoukuPlayerApplication.resetPlatformParams(YoukuPlayerProfile.PLATFORM);
        }
        // -1 is passed as the position; only the branch for the value set by playTudouVideo
        // forwards it to the delegate.
        playVideo(playVid,-1);
    }

    /**
     * 播放土豆视频
     *
     * @param playVid 视频的ID
     */
    @Override
    public void playTudouVideo(String playVid) {
        if (YoukuPlayerProfile.PLATFORM != 10002) {
            YoukuPlayerProfile.PLATFORM = 10002;
            YoukuPlayerApplication.resetPlatformParams(YoukuPlayerProfile.PLATFORM);
        }
        playVideo(playVid,-1);
    }
    @Override
    public void playTudouAlbum(String playId) {
        if (YoukuPlayerProfile.PLATFORM != 10002) {
            YoukuPlayerProfile.PLATFORM = 10002;
            YoukuPlayerApplication.resetPlatformParams(YoukuPlayerProfile.PLATFORM);
        }
        // Calls the delegate directly rather than going through playVideo, so the pause flags and
        // isReleased are left as they were.
        ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "playTudouAlbum", new Object[]{playId});
    }
    /**
     * 播放云视频
     *
     * @param playVid 视频的ID
     */
    @Override
    public void playCloudVideo(String playVid) {
        if (YoukuPlayerProfile.PLATFORM != 10004) {
            YoukuPlayerProfile.PLATFORM = 10004;
            YoukuPlayerApplication.resetPlatformParams(YoukuPlayerProfile.PLATFORM);
        }
        playVideo(playVid,-1);
    }

    /**
     * 播放本地视频(云视频)
     *
     * @param videoName 视频的名字
     */
    @Override
    public void playLocalVideo(String _id, String localVideoPath, String videoName, int sec, int mode, int playTime) {
        if (YoukuPlayerProfile.PLATFORM != 10004) {
            YoukuPlayerProfile.PLATFORM = 10004;
            YoukuPlayerApplication.resetPlatformParams(YoukuPlayerProfile.PLATFORM);
        }
        // When PlayerUtil.useUplayer() is true, the given path is swapped for the m3u8 file path
        // that PlayerUtil derives from it.
        if (PlayerUtil.useUplayer()) {
            String tmpFile = PlayerUtil.getM3u8File(localVideoPath);
            localVideoPath = tmpFile;
        }
        ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "playLocalVideo", new Object[]{_id, localVideoPath, videoName, sec, mode, playTime});
    }

    /**
     * 播放HLS视频
     *
     * @param hlsWebPath
     */
    public void playHLSVideo(String hlsWebPath) {
        // Leaves PLATFORM untouched, unlike the other play methods.
        ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "playHLS", new Object[]{hlsWebPath});
    }

    @Override
    public void playLocalVideo(String videoName) {
        if (YoukuPlayerProfile.PLATFORM != 10004) {
            YoukuPlayerProfile.PLATFORM = 10004;
            YoukuPlayerApplication.resetPlatformParams(YoukuPlayerProfile.PLATFORM);
        }
        // Parameter types are given explicitly so that the second argument, 0, is matched as a
        // primitive int.
        ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "playLocalVideo", new Class[]{String.class, int.class}, new Object[]{videoName, 0});
    }

    /**
     * 按当前平台播放视频
     */
    private void playVideo(String playVid, int currentPosition) {
        // Both pause flags are cleared before dispatch so that the new video starts in a playing
        // state rather than keeping the previous pause.
        mMediaPlayerDelegate.onPause = false;
        getMediaPlayerDelegate().isPause = false;// 此处影响起播时的状态
        if (YoukuPlayerProfile.PLATFORM == 10001) {
            ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "playVideo", new Object[]{playVid});
        } else if (YoukuPlayerProfile.PLATFORM == 10002) {
            ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "playTudouVideo", new Object[]{playVid, Integer.valueOf(currentPosition)});

        } else if (YoukuPlayerProfile.PLATFORM == 10004) {
            ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "playVideo", new Object[]{playVid});
        }
        Logger.e(TAG, "playVideoOnPause: " + getMediaPlayerDelegate().onPause + " isPause: " + getMediaPlayerDelegate().isPause + " isLoading: " + getMediaPlayerDelegate().isLoading);
        // Marks the player live again after a play request.
        isReleased = false;
    }

    //获取和设置清晰度相关的方法

    /**
     * 获取当前支持的视频清晰度
     */
    @Override
    public List<VideoDefinition> getSupportVideoDefinitions() {
        // The reflective result is cast without checking, so the delegate's return must be a list
        // of VideoDefinition or null.
        return (List<VideoDefinition>) ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "getSupportVideoDefinitions");
    }

    /**
     * 切换视频的清晰度
     */
    @Override
    public void changeVideoDefinition(VideoDefinition definition) {
        ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "changeVideoDefinition", new Object[]{definition});
    }

    /**
     * 设置偏好的视频清晰度
     */
    @Override
    public void setPreferVideoDefinition(VideoDefinition definition) {
        // Stores the enum's ordinal, so the declaration order of VideoDefinition decides the
        // number kept; this replaces the 2 that initialize sets.
        Profile.videoQuality = definition.ordinal();
    }

    @Override
    public VideoDefinition getCurrentVideoDefinition() {
        return (VideoDefinition) ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "getCurrentVideoDefinition");
    }

    /**
     * 播放视频
     */
    @Override
    public void play() {
        ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "start");
    }

    /**
     * 暂停视频
     */
    @Override
    public void pause() {
        ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "pause");
    }

    @Override
    public void stop() {
        ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "stop");
    }

    public boolean isReleased() {
        return isReleased;
    }

    /**
     * 释放播放器
     */
    @Override
    public void release() {
        Logger.d(TAG, "release");
        // Only queues the release; the delegate is released later on the media thread.
        mMediaHandler.sendEmptyMessage(YoukuPlayer.HANDLER_RELEASE);
    }

    /**
     * 跳到播放器的某一位置，同时也是播放器的拖动功能
     *
     * @param recordTime 播放的时间
     */
    @Override
    public void seekTo(int recordTime) {
        ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "seekTo", new Class[]{int.class}, new Object[]{Integer.valueOf(recordTime)});
    }

    /**
     * 得到当前播放的位置
     *
     * @return 当前播放的时间
     */
    @Override
    public int getCurrentPosition() {
        // The result is cast and unboxed, so the delegate method must return a non-null Integer.
        return (Integer) ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "getCurrentPosition");
    }

    /**
     * 是否在播放
     */
    @Override
    public boolean isPlaying() {
        return (Boolean) ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "isPlaying");
    }

    @Override
    public int getDuration() {
        // Reads the duration from the delegate's videoInfo and gives 0 while no video information
        // is loaded.
        return null == mMediaPlayerDelegate.videoInfo ? 0 : mMediaPlayerDelegate.videoInfo.getDurationMills();
    }

    /**
     * 获取广告时长
     */
    @Override
    public int getAdvDuration() {
        return (Integer) ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "getAdvDuration");
    }

    /**
     * 获取当前视频是否带有片头
     */
    @Override
    public boolean hasVideoHead() {
        return (Boolean) ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "hasVideoHead");
    }

    /**
     * 获取当前视频是否带有片尾
     */
    @Override
    public boolean hasVideoTail() {
        return (Boolean) ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "hasVideoTail");
    }

    /**
     * 获取视频片头位置
     */
    @Override
    public int getHeadPosition() {
        return (Integer) ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "getHeadPosition");
    }

    /**
     * 获取视频片尾位置
     */
    @Override
    public int getTailPosition() {
        return (Integer) ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "getTailPosition");
    }

    /**
     * 当前是否正在播放广告中
     */
    @Override
    public boolean isAdPlaying() {
        // An ad is reported as playing whenever the delegate says its ad display has not finished.
        return !(Boolean) ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "isAdvShowFinished");
    }

    /**
     * 让正在播放的avd移动到某个位置
     *
     * @param recordTime
     */
    public boolean seekToPausedADShowing(int recordTime) {
        // Returns the negation of the delegate's result.
        return !(Boolean) ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "seekToPausedADShowing", new Object[]{Integer.valueOf(recordTime)});
    }

    /**
     * 设置是否硬解码
     *
     * @param isHardDecode
     */
    @Override
    public void setHardDecode(boolean isHardDecode) {
        // Overrides the hardware decoding that initialize switches on.
        MediaPlayerConfiguration.getInstance().setUseHardwareDecode(isHardDecode);
    }

    public int getVideoHeight() {
        return (Integer) ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "getVideoHeight");
    }

    public int getVideoWidth() {
        return (Integer) ReflectionUtils.invokeMethod(mMediaPlayerDelegate, "getVideoWidth");
    }

    /**
     * 获得内部播放器对象
     */
    public IMediaPlayerDelegate getMediaPlayerDelegate() {
        return mMediaPlayerDelegate;
    }

    /**
     * 获取播放器
     *
     * @return media player
     */
    public IBaseMediaPlayer getMediaPlayer() {
        // Returns null once onDestroy has run.
        return mMediaPlayerDelegate.mediaPlayer;
    }
}
