package com.youku.app.wanju.download;

import com.youku.base.download.entity.DownloadEntry;

/**
 * Callback for a download status; in the code shown it is only invoked with error.
 */
public interface DownloadStatusInterface {
    void onStatus(DownloadEntry.DownloadStatus status);
}
