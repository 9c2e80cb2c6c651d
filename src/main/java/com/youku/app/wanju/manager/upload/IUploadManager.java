/*
 * Declares the upload queue's contract. Tasks wrap an UploadInfo, and callers control, query and
 * observe the queue through listeners.
 */
package com.youku.app.wanju.manager.upload;

import com.youku.app.wanju.db.model.UploadInfo;

public interface IUploadManager {

    void upload(UploadTask videoTask);

    void upload(UploadTask videoTask, boolean isImmediately);

    void start();

    void pause(UploadInfo uploadInfo);

    void stop();

    void delete(UploadInfo uploadInfo);

    boolean isRunning();

    boolean contains(UploadInfo uploadInfo);

    void addUploadListener(UploadListener l);

    void removeUploadLisetener(UploadListener l);

    void addUploadEncodeChangeListener(UploadSyncChangeListener l);

    void removeUploadEncodeChangeListener(UploadSyncChangeListener l);

    void syncUpload();

    class UploadTask {
        /**
         * Public and mutable; the task holds the same UploadInfo reference it was built with.
         */
        public UploadInfo uploadInfo;

        public UploadTask(UploadInfo uploadInfo) {
            this.uploadInfo = uploadInfo;
        }
    }

    /**
     * An abstract class rather than an interface, so a listener need only override onFailure; the
     * status, progress and done callbacks do nothing by default.
     */
    abstract class UploadListener {

        public void onStatusChange(UploadInfo info) {
        }

        public void onProgressUpdate(UploadInfo info, int progress) {
        }

        public abstract void onFailure(UploadInfo info, int errorCode, String errorMsg);

        public void onDone() {
        }
    }

    interface UploadSyncChangeListener {
        void onChange(int count);
    }
}
