/*
 * Plays one editor program that layers the source video, an optional background-music clip,
 * recorded dubbing clips and subtitle clips, choosing what sounds by muting or enabling those
 * layers before each prepare. init must run first; it builds the player and installs a delegate
 * whose prepared, seek-done and end callbacks clear the seek flag and start any playback that
 * play() left pending through mWaitPlay. A seek stores its target so getCurPosition reports it and
 * play() defers until the seek finishes. Dubbing clips are tracked in a list plus a map from each
 * ClipBean to its editor clip, so they can be toggled or re-voiced together.
 */
package com.youku.app.wanju.record.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.record.lyric.LyricBean;
import com.youku.app.wanju.utils.TypeFaceCache;
import com.youku.base.util.Logger;
import com.youku.ykvideoeditor.YKVideoEditorClip;
import com.youku.ykvideoeditor.YKVideoEditorPlayer;
import com.youku.ykvideoeditor.YKVideoEditorProgram;
import com.youku.ykvideoeditor.YKVideoEditorProgramManager;
import com.youku.ykvideoeditor.YKVideoEditorSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CorePlayer implements IPlayer<YKVideoEditorSurfaceView>, ISubTitlePlayer {

    private final static String TAG = "record";
    private int mPlayStatus;

    /**
     * Target of a seek still in flight, in milliseconds, or -1 when none; while set,
     * getCurPosition returns it and play() only queues itself.
     */
    private int mSeekPosition = -1;

    /**
     * Set when playback should start once the player finishes preparing or seeking; the delegate
     * callbacks consume and clear it, and pause() clears it so a late callback does not restart
     * playback.
     */
    private boolean mWaitPlay;

    /**
     * Reflects the last play or pause request and is cleared when playback ends without error; the
     * player's own started and paused callbacks do not touch it.
     */
    private boolean mIsPlaying;

    /**
     * True while the dubbing clips are enabled by TYPE_PLAY_RECORD, so the other modes know to
     * disable them again.
     */
    private boolean mIsAddClip;

    private YKVideoEditorPlayer mVideoPlayer;

    /**
     * Mode remembered so a play request deferred during a seek can be replayed with the same mode
     * from mediaPlaySeekDone.
     */
    private PLAY_TYPE mPlayType;

    private OnSeekListener mOnSeekListener;

    /**
     * True from seek() until the player reports seek done, prepared or ended.
     */
    private boolean mIsSeek = false;

    /**
     * Last requested seek target in milliseconds; getCurPosition reports at least this value until
     * the player's clock passes it, then resets it to -1.
     */
    private int mSeekCache = -1;

    private OnVideoCompleteListener mOnVideoCompleteListener;

    /**
     * Whether TYPE_RECORD enables the background-music clip.
     */
    private boolean mIsUseBgm = true;

    private OnVideoPreparedListener mOnVideoPreparedListener;

    /**
     * Handler bound to the constructing thread; player callbacks post to it with zero delay so
     * play() and listeners run there, after the callback returns.
     */
    private Handler mhandler = new Handler();

    //字幕列表
    private List<YKVideoEditorClip> mLyricClips;

    private ISubTitlePlayer.LYRIC_TYPE mCurLyricType = ISubTitlePlayer.LYRIC_TYPE.TYPE_NORMAL;

    private Paint mSubTitlePaint;

    private Typeface mTypeFace;

    /**
     * Set when playback ended without error; the next TYPE_VIDEO or TYPE_PLAY_RECORD play then
     * prepares from position 0.
     */
    private boolean mIsPlayComplete = false;

    /**
     * Program length in milliseconds as last computed by getDuration(); getCurPosition clamps to
     * it, so positions read as 0 until getDuration() has run.
     */
    private int mCacheDuration = 0;

    /**
     * Path of the loaded background-music file, compared to skip re-adding the same file.
     */
    private String mBgmPath;

    private YKVideoEditorProgramManager mVideoManager = YKVideoEditorProgramManager.defaultProgramManager();

    /**
     * The single program every clip in this class is added to; it exists from construction, before
     * init.
     */
    private YKVideoEditorProgram mVideoProgram = mVideoManager.createProgram();

    private YKVideoEditorClip mVideoClip;

    private List<ClipBean> mClipBeanList = new ArrayList<ClipBean>();

    /**
     * Maps each added ClipBean to its editor clip; lookups, like the contains check in addClip,
     * rely on ClipBean equality.
     */
    private Map<ClipBean, YKVideoEditorClip> mClipiMap = new HashMap<ClipBean, YKVideoEditorClip>();

    /**
     * Null until addVideoBgm; added disabled and switched on or off only by play().
     */
    private YKVideoEditorClip mBgmClip;

    /**
     * Builds the video clip from videoPath, adds it to the program, wraps the program in a player
     * and binds it to the surface; play() dereferences mVideoClip and mVideoPlayer, so this must
     * come first.
     */
    public void init(final YKVideoEditorSurfaceView surface, final String videoPath) {
        // 65793: 视频 clip 类型
        mVideoClip = new YKVideoEditorClip(videoPath, 65793);
        mVideoProgram.addClip(mVideoClip);

        mVideoPlayer = new YKVideoEditorPlayer(mVideoProgram);

        surface.init(mVideoPlayer);

        mVideoPlayer.setDelegate(new YKVideoEditorPlayer.YKVideoEditorPlayerDelegate() {


            @Override
            public void mediaPlayInProgress(float duration) {


            }

            //seek完成后的调用
            @Override
            public void mediaPlaySeekDone(double pos) {
                mIsSeek = false;
                Logger.d(TAG, "play seek down,position=" + pos);
                // Clearing the pending target here is what lets a deferred play() proceed instead
                // of queuing itself again.
                mSeekPosition = -1;
                mIsPlayComplete = false;
                if (mWaitPlay) {
                    Logger.d(TAG, "seek, find wait play,to play");
                    // mWaitPlay is cleared before play() so the replayed call can set it afresh
                    // for its own prepare.
                    mhandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWaitPlay = false;
                            play(mPlayType);
                        }
                    }, 0);
                }

                if (mOnSeekListener != null) {
                    mOnSeekListener.onSeekDone();
                }

            }

            @Override
            public void mediaPlayDidPaused() {
            }

            @Override
            public void mediaPlayDidStarted() {
                Log.e("DD", "play started");
            }

            //播放结束后获取到的错误码
            @Override
            public void mediaPlayDidEndWithError(int all) {
                mIsSeek = false;
                // An error code of 0 means the program played to its end; any other value is only
                // logged and leaves the playing flag as it was.
                if (all == 0) {
                    Logger.d(TAG, "play complete");
                    // The player is paused at the end and mIsPlayComplete tells the next play to
                    // restart from 0.
                    mVideoPlayer.pause();
                    mIsPlaying = false;
                    mIsPlayComplete = true;
                    if (mOnVideoCompleteListener != null && mOnVideoCompleteListener != null) {
                        mOnVideoCompleteListener.onVideoComplete();
                    }

                } else {
                    Logger.e(TAG, "play error, errCode=" + all);
                }
            }

            //播放初始化完毕
            @Override
            public void mediaPlayOnPrepared() {
                mIsSeek = false;
                Logger.d(TAG, "prepared done, to play");
                // If play() or a finished seek set mWaitPlay, playback starts here; the prepared
                // listener is told either way.
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mWaitPlay) {
                            mWaitPlay = false;
                            mVideoPlayer.play();
                        }

                        if (mOnVideoPreparedListener != null) {
                            mOnVideoPreparedListener.onVideoPrepared();
                        }

                    }
                }, 0);
            }

        });

    }


    /**
     * Only asks the player to prepare; playback follows only if mWaitPlay is already set. Does
     * nothing before init.
     */
    public void prepared() {
        if (mVideoPlayer != null) {
            mVideoPlayer.prepare();
        }
    }

    /**
     * Sets which layers sound for the mode, then prepares with mWaitPlay set so
     * mediaPlayOnPrepared starts playback. Example: after seek(5000) but before seek done,
     * play(TYPE_RECORD) only stores the mode, and mediaPlaySeekDone calls play(TYPE_RECORD) again.
     */
    public void play(PLAY_TYPE type) {

        Logger.d(TAG, "play play type=" + type);

        if (mSeekPosition != -1) {
            Logger.d(TAG, "want to play, but now is seek,pull to wait");
            mPlayType = type;
            mWaitPlay = true;

        } else {

            mPlayType = type;

            boolean isChange = true;

            // Original audio only: dubbing off if it was on, video unmuted, background music
            // disabled.
            if (type == PLAY_TYPE.TYPE_VIDEO) {

                if (mIsAddClip) {
                    setDubbingEnabled(false);
                    mIsAddClip = false;
                }

                mVideoClip.setMuted(false);

                if (mBgmClip != null) {
                    mBgmClip.setEnabled(false);
                }

                mIsPlaying = true;

                // After the end of playback the program is prepared from position 0; otherwise a
                // plain prepare is used.
                if (mIsPlayComplete) {
                    mIsPlayComplete = false;
                    mWaitPlay = true;
                    mVideoPlayer.prepareToPos(0);
                } else {
                    mWaitPlay = true;
                    mVideoPlayer.prepare();
                }


                printClip();

            } else if (type == PLAY_TYPE.TYPE_RECORD) {

                if (mIsAddClip) {
                    setDubbingEnabled(false);
                    mIsAddClip = false;
                }
                // Recording mode: video muted, dubbing off, background music on only when
                // mIsUseBgm. mBgmClip is used without a null check, so addVideoBgm must have run.
                mVideoClip.setMuted(true);
                if (mIsUseBgm) {
                    mBgmClip.setEnabled(true);
                } else {
                    mBgmClip.setEnabled(false);
                }

                printClip();
                mIsPlaying = true;

                if (isChange) {
                    mWaitPlay = true;
                    mVideoPlayer.prepare();
                    //需要从头开始播放的等到prepare回调的时候播放
                }

            } else if (type == PLAY_TYPE.TYPE_PLAY_RECORD) {

                // Playback of a take: video muted, background music and every dubbing clip on;
                // also requires addVideoBgm to have run.
                mVideoClip.setMuted(true);
                mBgmClip.setEnabled(true);

                if (!mIsAddClip) {//如果之前没有添加clip，就添加
                    setDubbingEnabled(true);
                }
                mIsAddClip = true;

                printClip();

                mIsPlaying = true;
                if (mIsPlayComplete) {
                    mIsPlayComplete = false;
                    mWaitPlay = true;
                    mVideoPlayer.prepareToPos(0);
                } else {
                    mWaitPlay = true;
                    mVideoPlayer.prepare();
                }
            }
        }
    }

    /**
     * Debug-only log of every clip in the program with its kind, enabled and muted state.
     */
    private void printClip() {
        if (Logger.DEBUG) {
            ArrayList<YKVideoEditorClip> clipList = mVideoProgram.allClips();

            StringBuffer sbf = new StringBuffer();
            sbf.append("size=" + clipList.size());

            for (int i = 0; i < clipList.size(); i++) {
                YKVideoEditorClip cl = clipList.get(i);
                sbf.append("[index=" + i + ",type=" + checkType(cl) + ",enable=" + cl.isEnabled() + "," +
                        "isMuted=" + cl.isMuted() + "]");
            }

            Logger.d(TAG, "play clip:" + sbf.toString());
        }
    }

    /**
     * Maps the clip type codes used in this class to labels for the log; any other code, the
     * subtitle type included, reads as unknown.
     */
    private String checkType(YKVideoEditorClip clip) {
        int type = clip.clipType();
        String t = "unknown";
        if (type == 65793) {
            t = "video";
        } else if (type == 131585) {
            t = "bgm";
        } else if (type == 132097) {
            t = "dubbing";
        }
        return t;
    }

    /**
     * Clears mWaitPlay before pausing so a prepare or seek callback still pending does not start
     * playback afterwards; exceptions from the player are printed and swallowed.
     */
    public void pause() {
        Logger.d(TAG, "pause'");
        try {

            mWaitPlay = false;
            if (mVideoPlayer != null) {
                mVideoPlayer.pause();
            }

            mIsPlaying = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public boolean isSeek() {
        return mIsSeek;
    }

    /**
     * Returns milliseconds. During a seek it returns the target; otherwise the player clock,
     * floored at the last seek target until the clock reaches it, then capped at mCacheDuration.
     * Example: after seek(8000) the clock reads 7.9 s, so 8000 is returned; once it reads 8.1 s,
     * 8100 is returned and the floor is dropped.
     */
    public int getCurPosition() {

        if (mSeekPosition != -1) {
            return mSeekPosition;
        } else {

            int p = 0;
            if (mVideoPlayer != null) {
                //由于播放的位置不能小于seek时的值，所以这么处理一下
                p = (int) (mVideoPlayer.getCurrentTime() * 1000);
                if (mSeekCache > 0 && mSeekCache > p) {
                    p = mSeekCache;
                } else {
                    mSeekCache = -1;
                }

                if (p > mCacheDuration) {
                    p = mCacheDuration;
                }
            }
            return p;
        }

    }

    /**
     * Converts the program duration from seconds to whole milliseconds and caches it for
     * getCurPosition, e.g. 12.3456 s becomes 12345.
     */
    public int getDuration() {
        if (mVideoProgram != null) {
            mCacheDuration = (int) (mVideoProgram.duration() * 1000);
        } else {
            mCacheDuration = 0;
        }
        return mCacheDuration;
    }

    /**
     * Takes milliseconds and hands seconds to the player, e.g. 2500 becomes 2.5; ignored before
     * init. The target stays pending until mediaPlaySeekDone.
     */
    public void seek(int msec) {

        Logger.d(TAG, "seek,position=" + msec);

        if (mVideoPlayer != null) {

            mIsSeek = true;
            mSeekPosition = msec;
            mSeekCache = mSeekPosition;
            mVideoPlayer.seek(msec / 1000.0);
        }
    }


    /**
     * Replaces the background-music clip unless the same path is already loaded; any previous clip
     * is removed from the program first, so at most one music clip is held here. TextUtils.equals
     * treats two nulls as equal.
     */
    public void addVideoBgm(String path) {

        if (TextUtils.equals(mBgmPath, path) && mBgmClip != null) {
            //repeat

        } else {

            mBgmPath = path;

            if (mBgmClip != null) {
                //already exits
                mVideoProgram.removeClip(mBgmClip);
            }

            // 131585: 背景音 clip 类型
            mBgmClip = new YKVideoEditorClip(path, 131585);
            mVideoProgram.addClip(mBgmClip);
            // Added disabled; play() decides per mode whether it sounds.
            mBgmClip.setEnabled(false);//默认是不启用的
        }
    }

    public void setUseBgm(boolean useBgm) {
        mIsUseBgm = useBgm;
    }

    @Override
    public boolean isUseBgm() {
        return mIsUseBgm;
    }

    /**
     * Creates an enabled dubbing clip for each new ClipBean at the bean's volume; position and
     * duration are converted from milliseconds to seconds and applied only when positive, so 0
     * leaves them unset.
     */
    public void addClip(ClipBean clip, CLIP_TYPE type, boolean isOverride) {

        // Beans already present, judged by equals, are logged and ignored.
        if (!mClipBeanList.contains(clip)) {
            //不存在，才添加

            mClipBeanList.add(clip);
            // 132097: 跟读 clip 类型
            YKVideoEditorClip c = new YKVideoEditorClip(clip.getPath(), 132097);
            Logger.d(TAG, "addClip,position=" + clip.getPosition() + ",duration=" + clip.getDuration() + ",clipPath=" +
                    "" + clip.getPath());

            mClipiMap.put(clip, c);
            mVideoProgram.addClip(c);
            c.setEnabled(true);

            c.setVolume(clip.getVolume());

            if (clip.getPosition() > 0) {
                c.setPosition(clip.getPosition() / 1000.0);
            }

            if (clip.getDuration() > 0) {
                c.setDuration(clip.getDuration() / 1000.0);
            }
        } else {
            Logger.d(TAG, "add clip exit, ignore");
        }
    }


    @Override
    public void setVoice(VOICE_TYPE type, int percent) {
        if (type == VOICE_TYPE.TYPE_BGM) {

            if (mBgmClip != null) {
                mBgmClip.setVolume(percent / 100.0f);
            }
        } else {

            if (mClipiMap != null) {
                Iterator<YKVideoEditorClip> its = mClipiMap.values().iterator();
                while (its.hasNext()) {
                    YKVideoEditorClip clip = its.next();
                    clip.setVolume(percent / 100.0f);
                }
            }
        }
    }

    /**
     * Only clears this object's bookkeeping of dubbing clips, so the same ClipBean can be added
     * again.
     */
    public void reset() {
        mClipiMap.clear();
        mClipBeanList.clear();
    }

    /**
     * Clears the completion listener and every pending handler post before releasing the player,
     * so no deferred play runs afterwards.
     */
    public void destroy() {
        mClipiMap.clear();
        mClipBeanList.clear();

        mOnVideoCompleteListener = null;
        mWaitPlay = false;
        mhandler.removeCallbacksAndMessages(null);
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }

        if (mSubTitlePaint != null) {
            mSubTitlePaint.reset();
        }

    }

    public void setOnVideoCompleteListener(OnVideoCompleteListener listener) {
        mOnVideoCompleteListener = listener;
    }

    @Override
    public void setOnVideoPreparedListener(OnVideoPreparedListener listener) {
        mOnVideoPreparedListener = listener;
    }

    @Override
    public void setOnSeekListener(OnSeekListener listener) {
        mOnSeekListener = listener;
    }


    /**
     * Toggles every dubbing clip added through addClip; beans without a mapped clip are skipped.
     */
    private void setDubbingEnabled(boolean isEnable) {

        for (ClipBean bean : mClipBeanList) {
            //设置enable
            YKVideoEditorClip clip = mClipiMap.get(bean);

            if (clip != null) {
                clip.setEnabled(isEnable);
            }
        }
    }

    @Override
    public void addLyricList(List<LyricBean> lyrics) {

        Log.e("DD", "addLyricList");

        if (mLyricClips != null) {
            throw new RuntimeException("lyric is set");
        }

        Log.e("DD", "addLyric,lyric=" + lyrics.size());

        mLyricClips = new ArrayList<YKVideoEditorClip>();


        if (mVideoClip != null) {

            WindowManager wm = (WindowManager) YoukuApplication.getInstance().getApplicationContext().getSystemService
                    (Context.WINDOW_SERVICE);

            int screenWidth = wm.getDefaultDisplay().getWidth();

            // One paint is shared by every subtitle clip; setLyricType changes its typeface and
            // pushes it back to each clip.
            if (mSubTitlePaint == null) {
                mSubTitlePaint = new Paint();
                mSubTitlePaint.setAntiAlias(true);
                mSubTitlePaint.setColor(Color.WHITE);
                mSubTitlePaint.setTextSize(YoukuApplication.getInstance().getResources().getDimensionPixelSize(R
                        .dimen.text_size_20));
            }

            int i = (int) (mVideoClip.getClipSizeWithName("Width") / 24);
            // Text size is one 24th of the video width, e.g. a width of 720 gives 30, replacing
            // the dimension set above.
            mSubTitlePaint.setTextSize(mVideoClip.getClipSizeWithName("Width") / 24);
            mVideoProgram.setResolution(mVideoClip.getClipSizeWithName("Width"), mVideoClip.getClipSizeWithName
                    ("Height"));
        }

        for (LyricBean lyric : lyrics) {
            // 66049: 字幕 clip 类型
            YKVideoEditorClip clip = new YKVideoEditorClip(lyric.getInfo(), 66049);
            clip.setPosition(lyric.getStartTime() / 1000.0f);
            clip.setDuration((lyric.getEndTime() - lyric.getStartTime()) / 1000.0f);
            clip.setClipPropertyWithName("Subtitle-Attributes", mSubTitlePaint);
            mLyricClips.add(clip);
            mVideoProgram.addClip(clip);
        }
    }

    /**
     * Does nothing before lyrics exist or when the type is unchanged. TYPE_NONE disables every
     * subtitle clip; the other types set the shared paint's typeface to the default or a bundled
     * font asset, then refreshLyricPaint re-enables the clips with it.
     */
    @Override
    public void setLyricType(ISubTitlePlayer.LYRIC_TYPE type) {

        if (mLyricClips == null || mLyricClips.isEmpty()) {
            return;
        }

        if (mCurLyricType == type) {
            return;
        }


        mCurLyricType = type;

        if (mLyricClips == null || mLyricClips.isEmpty()) {
            return;
        }

        if (mCurLyricType == ISubTitlePlayer.LYRIC_TYPE.TYPE_NONE) {
            //关闭所有字幕

            for (YKVideoEditorClip clip : mLyricClips) {
                clip.setEnabled(false);
            }
        } else {
            Typeface t = null;

            if (mCurLyricType == ISubTitlePlayer.LYRIC_TYPE.TYPE_NORMAL) {
                //默认字体
                mSubTitlePaint.setTypeface(Typeface.DEFAULT);
                refreshLyricPaint();

            } else if (mCurLyricType == ISubTitlePlayer.LYRIC_TYPE.TYPE_GUFENG) {
                //古风
                t = TypeFaceCache.getAsset(YoukuApplication.getInstance(), "font/gufeng" + ".ttf");

                mSubTitlePaint.setTypeface(t);
                refreshLyricPaint();

            } else if (mCurLyricType == ISubTitlePlayer.LYRIC_TYPE.TYPE_KEAI) {
                //可爱
                t = TypeFaceCache.getAsset(YoukuApplication.getInstance(), "font/keai" + ".ttf");
                mSubTitlePaint.setTypeface(t);
                refreshLyricPaint();


            } else if (mCurLyricType == ISubTitlePlayer.LYRIC_TYPE.TYPE_QINGXIU) {
                //清秀
                t = TypeFaceCache.getAsset(YoukuApplication.getInstance(), "font/qingxiu" + ".ttf");
                mSubTitlePaint.setTypeface(t);
                refreshLyricPaint();
            }

        }

    }

    @Override
    public ISubTitlePlayer.LYRIC_TYPE getLyricType() {
        return mCurLyricType;
    }


    /**
     * Re-enables each subtitle clip, undoing TYPE_NONE, and reapplies the shared paint so a
     * typeface change takes effect.
     */
    private void refreshLyricPaint() {

        for (YKVideoEditorClip clip : mLyricClips) {
            clip.setEnabled(true);
            clip.setClipPropertyWithName("Subtitle-Attributes", mSubTitlePaint);
        }
    }

    public YKVideoEditorProgram getProgram() {
        return mVideoProgram;
    }

    public YKVideoEditorClip getVideoClip() {
        return mVideoClip;
    }
}
