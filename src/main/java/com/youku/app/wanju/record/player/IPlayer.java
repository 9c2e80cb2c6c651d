/*
 * Contract for a player that shows one video on a surface and mixes background music and added
 * dubbing clips, with positions in milliseconds. It also defines the three play modes, the volume
 * and clip kinds, and the callbacks for completion, preparation and seek completion.
 */
package com.youku.app.wanju.record.player;

import android.view.SurfaceView;

public interface IPlayer<T extends SurfaceView> {

    void init(final T surface, final String videoPath);

    public void prepared();

    void play(PLAY_TYPE type);

    void pause();

    boolean isPlaying();

    boolean isSeek();

    int getCurPosition();

    int getDuration();

    void seek(int msec);

    void addClip(ClipBean clip, CLIP_TYPE type, boolean isOverride);

    void addVideoBgm(String path);//添加音乐

    void setUseBgm(boolean isUse);

    boolean isUseBgm();

    /**
     * percent is a volume percentage for the chosen layer.
     */
    void setVoice(VOICE_TYPE type, int percent);

    void reset();

    void destroy();

    void setOnVideoCompleteListener(OnVideoCompleteListener listener);

    void setOnVideoPreparedListener(OnVideoPreparedListener listener);

    void setOnSeekListener(OnSeekListener listener);

    public enum PLAY_TYPE {
        TYPE_VIDEO,
        TYPE_RECORD,
        TYPE_PLAY_RECORD, //play record
    };

    public enum VOICE_TYPE {
        TYPE_BGM, //背景音
        TYPE_DUBBING, //跟读
    };

    public enum CLIP_TYPE{
        TYPE_BGM, //背景音
        TYPE_VIDEO, //视频
        TYPE_DUBBING, //跟读
    };

    interface OnVideoCompleteListener{
        void onVideoComplete();
    }

    interface OnVideoPreparedListener {
        void onVideoPrepared();
    }

    interface OnSeekListener {
        void onSeekDone();
    }
}
