/*
 * Adapts java.util.Observer to a typed callback: update passes on only DownloadEntry payloads, as
 * DataChanger sends, and silently drops anything else.
 */
package com.youku.base.download.notify;

import com.youku.base.download.entity.DownloadEntry;

import java.util.Observable;
import java.util.Observer;

public abstract class DataWatcher implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof DownloadEntry) {
            onDataChanged((DownloadEntry) data);
        }
    }

    public abstract void onDataChanged(DownloadEntry data);
}
