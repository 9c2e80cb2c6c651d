package com.youku.app.wanju.record.lyric;

import android.text.TextUtils;

import java.io.Serializable;

public class LyricBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int startTime;
    private int endTime;
    private String speaker;
    /**
     * The last speaker named up to this line, also for lines that name none.
     */
    private String speakerHint;
    private String info;

    public int getStartTime() {
        return startTime;
    }
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }
    public int getEndTime() {
        return endTime;
    }
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
    public String getSpeaker() {
        return speaker;
    }
    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }
    public String getSpeakerHint() {
        return speakerHint;
    }
    public void setSpeakerHint(String speakerHint) {
        this.speakerHint = speakerHint;
    }
    public String getInfo() {
        return info;
    }
    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * The line as shown: "speaker：info", or the bare text when it names no speaker.
     */
    public String getDisplayContent() {
        if (TextUtils.isEmpty(speaker)) {
            return info;
        }
        return speaker + "：" + info;
    }

    @Override
    public String toString() {
        return getDisplayContent();
    }
}
