/*
 * Keeps an in-memory map of download entries keyed by URL, seeded from the database on first use,
 * and is the one place through which status changes are stored and broadcast. updateStatus writes
 * the entry into the map, then persists or deletes it, then notifies Observable watchers on the
 * main thread; queryDownloadEntryByUrl reads back the latest entry. The map is guarded by its own
 * lock, while database writes and notification happen outside it.
 */
package com.youku.base.download.notify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youku.base.download.db.DBController;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.download.entity.DownloadEntry.DownloadStatus;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

public class DataChanger extends Observable {

    private static DataChanger instance;

    private final DBController dbController;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion-ordered: entries keep the order in which each URL was first seen, and putting an
     * existing URL again replaces the value without moving it.
     */
    private final Map<String, DownloadEntry> operatedEntries = new LinkedHashMap<String, DownloadEntry>();

    private DataChanger(Context context) {
        dbController = DBController.getInstance(context);
        for (DownloadEntry entry : dbController.queryAll()) {
            // a download cut off by the end of the process goes on only when resumed
            if (entry.status == DownloadStatus.waiting || entry.status == DownloadStatus.connecting
                    || entry.status == DownloadStatus.downloading || entry.status == DownloadStatus.extend) {
                // Only the in-memory copy changes here; the database row keeps its old status
                // until the next updateStatus for that URL.
                entry.status = DownloadStatus.pause;
            }
            operatedEntries.put(entry.url, entry);
        }
    }

    public static synchronized DataChanger getInstance(Context context) {
        if (instance == null) {
            instance = new DataChanger(context);
        }
        return instance;
    }

    public void updateStatus(final DownloadEntry entry) {
        synchronized (operatedEntries) {
            operatedEntries.put(entry.url, entry);
        }
        if (entry.status == DownloadStatus.cancel) {
            dbController.delete(entry);
        } else {
            dbController.newOrUpdate(entry);
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyWatchers(entry);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyWatchers(entry);
                }
            });
        }
    }

    public DownloadEntry queryDownloadEntryByUrl(String url) {
        synchronized (operatedEntries) {
            return operatedEntries.get(url);
        }
    }

    private void notifyWatchers(DownloadEntry entry) {
        // setChanged is required because Observable.notifyObservers does nothing unless the
        // changed flag is set.
        setChanged();
        notifyObservers(entry);
    }
}
