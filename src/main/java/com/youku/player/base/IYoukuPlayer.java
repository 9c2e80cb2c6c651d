/*
 * Declares a player facade. It takes callbacks and login info, and offers play calls by kind of
 * source, each with or without a password, plus local files. It covers choosing the stream
 * quality, transport controls (play, pause, stop, release, seek), position and duration queries,
 * queries about ads and the video's head and tail positions, and the choice of hardware decoding.
 */
package com.youku.player.base;

import com.youku.player.VideoDefinition;
import com.youku.player.ui.interf.IAdInfoCallback;
import com.youku.player.ui.interf.IPlayerInfoCallback;
import com.youku.player.ui.interf.IUserInfo;

import java.util.List;

public interface IYoukuPlayer {

    void setPlayerInfoCallback(IPlayerInfoCallback callback);

    void setAdInfoCallback(IAdInfoCallback callback);

    void setILoginInfo(IUserInfo userInfo);

    void playYoukuVideoWithPassword(String vid, String password);

    void playTudouVideoWithPassword(String vid, String password);

    void playCloudVideoWithPassword(String vid, String password);

    void playYoukuVideo(String vid);

    void playTudouVideo(String vid);

    void playTudouAlbum(String albumId);

    void playCloudVideo(String vid);

    /**
     * Plays a local file; progress is the start position in milliseconds.
     */
    void playLocalVideo(String vid, String url, String title, int totalSec, int quality, int progress);

    /**
     * Plays the file at path, with no start position.
     */
    void playLocalVideo(String path);

    List<VideoDefinition> getSupportVideoDefinitions();

    void changeVideoDefinition(VideoDefinition definition);

    void setPreferVideoDefinition(VideoDefinition definition);

    VideoDefinition getCurrentVideoDefinition();

    void play();

    void pause();

    void stop();

    void release();

    void seekTo(int msec);

    int getCurrentPosition();

    boolean isPlaying();

    int getDuration();

    int getAdvDuration();

    boolean hasVideoHead();

    boolean hasVideoTail();

    int getHeadPosition();

    int getTailPosition();

    boolean isAdPlaying();

    void setHardDecode(boolean isHardDecode);
}
