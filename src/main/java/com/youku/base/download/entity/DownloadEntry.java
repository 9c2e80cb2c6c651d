package com.youku.base.download.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.youku.base.download.DownloadManager;

import java.io.File;
import java.io.Serializable;

@DatabaseTable(tableName = "download_entry")
public class DownloadEntry implements Serializable {

    public enum DownloadStatus {
        idle, waiting, connecting, downloading, pause, extend, done, error, cancel
    }

    @DatabaseField(id = true)
    public String url;

    @DatabaseField
    public String name;

    @DatabaseField
    public DownloadStatus status = DownloadStatus.idle;

    @DatabaseField
    public int percent;

    @DatabaseField
    public long currentLength;

    @DatabaseField
    public long totalLength;

    public DownloadEntry() {
    }

    public DownloadEntry(String url) {
        this.url = url;
        reset();
    }

    /**
     * Back to a download from the start: the file name comes from the URL again, nothing is downloaded.
     */
    public void reset() {
        name = url.substring(url.lastIndexOf('/') + 1);
        percent = 0;
        currentLength = 0;
        totalLength = 0;
    }

    /**
     * The downloaded file, or what an extend step made of it under the new name.
     */
    public String getLocalFilePath() {
        return new File(DownloadManager.getDownloadDir(), name).getAbsolutePath();
    }
}
