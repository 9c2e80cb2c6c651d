/*
 * A process-wide download queue. Each URL gets a DownloadTask, run on a pool of three daemon
 * threads. A task fetches the file over HTTP, resuming with a Range request, then runs the extend
 * steps, publishing each status through DataChanger. The tasks map, guarded by the manager's
 * monitor, holds only queued or running tasks and rejects a second task for the same URL. pause
 * and cancel remove the task and set its stopped flag. The copy loop and publish check that flag
 * under the task's own monitor.
 */
package com.youku.base.download;

import android.content.Context;

import com.youku.app.wanju.download.IntegrityExecutor;
import com.youku.app.wanju.download.UnZipExecutor;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.download.entity.DownloadEntry.DownloadStatus;
import com.youku.base.download.extend.ExtendExecuter;
import com.youku.base.download.notify.DataChanger;
import com.youku.base.download.notify.DataWatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DownloadManager {

    /**
     * Tasks beyond three wait in the executor's queue with status waiting.
     */
    private static final int MAX_DOWNLOAD_TASKS = 3;
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;

    private static DownloadManager instance;
    /**
     * Static but set by the constructor, so it stays null until getInstance has been called once.
     */
    private static File downloadDir;

    private final DataChanger dataChanger;
    private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    // the integrity check reads the zip, so it runs before the zip is unpacked
    private final List<ExtendExecuter> extendExecuters = Arrays.<ExtendExecuter>asList(new IntegrityExecutor(), new UnZipExecutor());
    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_DOWNLOAD_TASKS, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "download");
            // Daemon threads do not keep the JVM alive on their own.
            thread.setDaemon(true);
            return thread;
        }
    });

    private DownloadManager(Context context) {
        // getExternalFilesDir can return null when external storage is unavailable; internal
        // storage is used then.
        downloadDir = context.getExternalFilesDir("download");
        if (downloadDir == null) {
            downloadDir = new File(context.getFilesDir(), "download");
        }
        dataChanger = DataChanger.getInstance(context);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from holding an Activity.
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public static File getDownloadDir() {
        return downloadDir;
    }

    public void addObserver(DataWatcher watcher) {
        dataChanger.addObserver(watcher);
    }

    public void removeObserver(DataWatcher watcher) {
        dataChanger.deleteObserver(watcher);
    }

    public DownloadEntry getDownloadEntryByUrl(String url) {
        return dataChanger.queryDownloadEntryByUrl(url);
    }

    /**
     * Queues a new download; nothing happens while the URL is already queued or downloading.
     */
    public synchronized void add(DownloadEntry entry) {
        if (tasks.containsKey(entry.url)) {
            return;
        }
        start(entry);
    }

    /**
     * A paused download goes on where it stopped; a failed or cancelled one starts again.
     */
    public synchronized void resume(DownloadEntry entry) {
        if (tasks.containsKey(entry.url)) {
            return;
        }
        // A stored entry takes precedence over the given one, so its saved lengths and status are
        // used.
        DownloadEntry current = getEntry(entry);
        // Any other status, including done, takes the reset branch, so resuming a finished
        // download starts it over.
        if (current.status != DownloadStatus.pause && current.status != DownloadStatus.idle) {
            current.reset();
        }
        start(current);
    }

    public synchronized void pause(DownloadEntry entry) {
        // The task is removed before it is stopped, so a later add or resume can queue a fresh
        // task at once. The old task's finally block then leaves the new one in place.
        DownloadTask task = tasks.remove(entry.url);
        if (task != null) {
            task.stop(DownloadStatus.pause);
        }
    }

    public synchronized void pauseAll() {
        for (DownloadTask task : tasks.values()) {
            task.stop(DownloadStatus.pause);
        }
        tasks.clear();
    }

    public synchronized void cancel(DownloadEntry entry) {
        DownloadTask task = tasks.remove(entry.url);
        if (task != null) {
            task.stop(DownloadStatus.cancel);
        } else {
            DownloadEntry current = getEntry(entry);
            current.status = DownloadStatus.cancel;
            dataChanger.updateStatus(current);
        }
    }

    private DownloadEntry getEntry(DownloadEntry entry) {
        DownloadEntry current = dataChanger.queryDownloadEntryByUrl(entry.url);
        return current != null ? current : entry;
    }

    private void start(DownloadEntry entry) {
        DownloadTask task = new DownloadTask(entry);
        tasks.put(entry.url, task);
        // waiting is published before the pool runs the task, while the manager lock is still
        // held.
        task.publish(DownloadStatus.waiting);
        executor.execute(task);
    }

    private class DownloadTask implements Runnable {

        private final DownloadEntry entry;
        /**
         * Once stop sets this, publish does nothing, so a late status cannot overwrite pause or
         * cancel.
         */
        private boolean stopped;

        DownloadTask(DownloadEntry entry) {
            this.entry = entry;
        }

        /**
         * Takes the lock of the copy loop, so the stored length is what the file holds.
         */
        synchronized void stop(DownloadStatus status) {
            stopped = true;
            entry.status = status;
            dataChanger.updateStatus(entry);
        }

        synchronized boolean publish(DownloadStatus status) {
            if (stopped) {
                return false;
            }
            entry.status = status;
            dataChanger.updateStatus(entry);
            return true;
        }

        @Override
        public void run() {
            try {
                // a download that had all its bytes when it stopped only runs its extend steps again
                if (entry.totalLength <= 0 || entry.currentLength < entry.totalLength) {
                    download();
                }
                // Fails if the task was stopped during download(), which then returned early, so
                // no extend step runs.
                if (!publish(DownloadStatus.extend)) {
                    return;
                }
                for (ExtendExecuter executer : extendExecuters) {
                    // Each executer decides for itself whether it applies; the first one that
                    // fails ends the chain with error.
                    if (executer.acceptTask(entry) && !executer.execute(entry)) {
                        publish(DownloadStatus.error);
                        return;
                    }
                }
                publish(DownloadStatus.done);
            } catch (Exception e) {
                e.printStackTrace();
                // HTTP errors arrive here as IOException; error is published only if the task was
                // not stopped.
                publish(DownloadStatus.error);
            } finally {
                // Removes the entry only if it still maps to this task, so a newer task for the
                // same URL stays queued.
                synchronized (DownloadManager.this) {
                    if (tasks.get(entry.url) == this) {
                        tasks.remove(entry.url);
                    }
                }
            }
        }

        private void download() throws IOException {
            if (!publish(DownloadStatus.connecting)) {
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(entry.url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (entry.currentLength > 0) {
                // For example, currentLength 4096 requests "bytes=4096-".
                connection.setRequestProperty("Range", "bytes=" + entry.currentLength + "-");
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " for " + entry.url);
                }
                // a server that ignores the range sends the whole file again
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                // A full (200) response starts the count over, matching the file being rewritten.
                if (!append) {
                    entry.currentLength = 0;
                }
                int length = connection.getContentLength();
                // The content length covers only this response. For example, 4096 resumed plus
                // 6000 sent gives 10096. An unknown length is stored as -1, and percent then stays
                // 0.
                entry.totalLength = length < 0 ? -1 : entry.currentLength + length;

                File file = new File(entry.getLocalFilePath());
                file.getParentFile().mkdirs();
                in = connection.getInputStream();
                // Appends only for a 206 response; a 200 overwrites the partial file.
                out = new FileOutputStream(file, append);
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // stop waits for the current chunk to finish. The stopped check comes before
                    // the write, so nothing is written after a stop.
                    synchronized (this) {
                        if (stopped) {
                            return;
                        }
                        out.write(buffer, 0, read);
                        entry.currentLength += read;
                        // For example, 5048 × 100 / 10096 gives 50. Status is published only when
                        // the percent changes or on the first chunk, not for every buffer.
                        int percent = entry.totalLength > 0 ? (int) (entry.currentLength * 100 / entry.totalLength) : 0;
                        if (percent != entry.percent || entry.status != DownloadStatus.downloading) {
                            entry.percent = percent;
                            publish(DownloadStatus.downloading);
                        }
                    }
                }
            } finally {
                // Closing in finally also covers the early return from a stop inside the loop.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                connection.disconnect();
            }
        }
    }
}
