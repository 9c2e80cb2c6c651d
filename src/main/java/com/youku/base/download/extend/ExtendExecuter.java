package com.youku.base.download.extend;

import com.youku.base.download.entity.DownloadEntry;

public interface ExtendExecuter {

    boolean acceptTask(DownloadEntry entry);

    /**
     * Runs after the file is downloaded; false fails the download.
     */
    boolean execute(DownloadEntry entry);
}
