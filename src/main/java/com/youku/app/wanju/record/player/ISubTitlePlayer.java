/*
 * Contract for attaching timed lyric subtitles to a player and switching their font style, or
 * hiding them with TYPE_NONE.
 */
package com.youku.app.wanju.record.player;

import com.youku.app.wanju.record.lyric.LyricBean;

import java.util.List;

public interface ISubTitlePlayer {
    public void addLyricList(List<LyricBean> lyricBeans);

    public void setLyricType(LYRIC_TYPE type);

    public ISubTitlePlayer.LYRIC_TYPE getLyricType();

    public enum LYRIC_TYPE {
        TYPE_NONE, // 不使用字幕
        TYPE_NORMAL, // 默认字体
        TYPE_GUFENG, // 古风
        TYPE_KEAI, // 可爱
        TYPE_QINGXIU, // 清秀
    }
}
