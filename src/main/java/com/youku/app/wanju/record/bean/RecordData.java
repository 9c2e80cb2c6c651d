/*
 * Holds a start position, a duration and a file path, with no validation. Being Serializable with
 * a fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
 */
package com.youku.app.wanju.record.bean;

import java.io.Serializable;

public class RecordData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int startPosition;
    private int duration;
    private String filePath;

    public int getStartPosition() {
        return startPosition;
    }
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }
    public int getDuration() {
        return duration;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
