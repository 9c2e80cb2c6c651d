/*
 * Queues video upload tasks and runs them one at a time as resumable uploads to an OSS bucket,
 * then registers each finished upload with the app server. An asynchronously fetched token
 * supplies the endpoint, bucket and optional key prefix, and the OSS client built from it
 * refreshes its credentials through a federation provider that calls a blocking token API.
 * upload() either starts a task or appends it to mUploadVideoList while mIsUploading is set; the
 * success and failure callbacks clear that flag and call uploadNext(), which walks the queue until
 * it is empty and then fires onDone. After a successful upload, DoCommitTask uploads the cover
 * image when it is not already a URL, then posts the product record. Each status change is saved
 * through UploadInfoDao and sent to a snapshot of the registered listeners.
 */
package com.youku.app.wanju.manager.upload;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.AddProductResponse;
import com.youku.app.wanju.api.response.AliOssUploadTokenResponse;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.ImgResponse;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.ormlite.UploadInfoDao;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.record.lyric.LyricParse;
import com.youku.app.wanju.record.utils.FileUtils;
import com.youku.app.wanju.utils.Constants;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.base.security.MD5Util;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 视频上传管理类
 */

public class AliOSSUploadManager implements IUploadManager {

    private static final String TAG = "ali_upload";
    /**
     * Lazily created singleton, built on the first getInstance() call.
     */
    private static AliOSSUploadManager sInstance = null;
    /**
     * Task being uploaded, or waiting for a token; the progress and completion callbacks compare
     * its file path with the request's path so callbacks from an earlier request do not touch a
     * different task.
     */
    private IUploadManager.UploadTask mCurUploadTask = null;
    /**
     * Set under mUploadLock when a task claims the uploader; while it is true, further upload()
     * calls only enqueue.
     */
    private boolean mIsUploading = false;
    /**
     * Reported by isRunning(); cleared when the queue drains, on pause/stop and on any token
     * failure, and checked by the token callback before it restarts mCurUploadTask.
     */
    private boolean mIsRunning = false;
    /**
     * True while the async token request is in flight; upload() then does nothing further and
     * delete() defers its request.
     */
    private boolean mIsGetTokening = false;
    /**
     * Guards the check-and-set of mIsUploading and removal from the queue in the success callback.
     */
    private Object mUploadLock = new Object();
    private UploadInfoDao mUploadDao;
    //记录上传进度，断点上传用
    private String mOssRecordDirectory = Constants.ROOT_DIRECTORY + "oss_upload_record";

    /**
     * Pending and current tasks; while a task is uploading it sits at index 0, so uploadNext()
     * must see it removed before picking the next head.
     */
    private List<IUploadManager.UploadTask> mUploadVideoList;
    private List<IUploadManager.UploadListener> mUploadListenerList;
    private List<IUploadManager.UploadSyncChangeListener> mUploadSyncChangeListenerList;
    /**
     * Deletes requested before an OSS client exists; the token callback drains this list once the
     * client is built.
     */
    private List<UploadInfo> mWaitDelUploadInfoList;

    /**
     * Handle of the running resumable upload, kept so pause() and stop() can cancel it.
     */
    private OSSAsyncTask mCurTask;
    private OSS mOss;
    /**
     * Null until the first token arrives; upload() fetches one instead of uploading while it is
     * null.
     */
    private AliOssUploadTokenResponse mTokenResponse;

    /**
     * The token request starts before the lists below exist; on the not-logged-in path
     * initAccessToken() calls sendDone() right away, which only works because sendDone() checks
     * mUploadListenerList for null.
     */
    private AliOSSUploadManager() {
        initAccessToken();
        File recoredDir = new File(mOssRecordDirectory);
        // Creates the record directory when it is missing or a plain file exists at that path.
        if (!recoredDir.exists() || !recoredDir.isDirectory()) {
            recoredDir.mkdirs();
        }

        // If the directory still cannot be created, the path is blanked so upload() builds
        // requests without a record directory, and resumable progress is not persisted.
        if (!recoredDir.exists()) {
            mOssRecordDirectory = "";
        }
        mUploadVideoList = new ArrayList<>();
        mUploadDao = new UploadInfoDao(YoukuApplication.getInstance().getDBHelper());
        //防止数据库没有正确初始化
        mUploadDao.fixDb();

        mUploadListenerList = new ArrayList<>();
        mUploadSyncChangeListenerList = new ArrayList<>();
        mWaitDelUploadInfoList = new ArrayList<>();
    }

    /**
     * Does nothing without a token; otherwise builds a client with 15000 ms connect and socket
     * timeouts, at most 2 concurrent requests and 2 retries per error.
     */
    private void initOssClient() {
        if (mTokenResponse != null) {
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxConcurrentRequest(2);
            conf.setMaxErrorRetry(2);
            // Unlike initAccessToken(), this provider calls the synchronous token API each time
            // credentials are needed and returns null when the call fails or carries no data.
            OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    Logger.d(TAG, "get upload token");
                    Response<ApiResponse<AliOssUploadTokenResponse>> resp = ApiServiceManager.getInstance().getUserApi().getAliOssTokenSync();
                    if (resp != null && resp.isSuccessful() && resp.body() != null && resp.body().data != null) {
                        AliOssUploadTokenResponse aliResp = resp.body().data;
                        OSSFederationToken token = new OSSFederationToken(aliResp.AccessKeyId, aliResp.AccessKeySecret,
                                aliResp.SecurityToken, aliResp.Expiration);
                        return token;
                    } else {
                        Logger.e(TAG, "get upload token error");
                        return null;
                    }

                }
            };

            // The endpoint comes from the token fetched in initAccessToken(); each successful
            // token response replaces this client.
            mOss = new OSSClient(YoukuApplication.getInstance(), mTokenResponse.Endpoint, credentialProvider, conf);
        }

    }

    /**
     * The second null check inside the class lock keeps two callers that both saw null from each
     * building an instance.
     */
    public static IUploadManager getInstance() {
        if (sInstance == null) {
            synchronized (AliOSSUploadManager.class) {
                if (sInstance == null) {
                    sInstance = new AliOSSUploadManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * Synchronized on the manager, as are pause() and the failure callback's state changes, so
     * queue and status edits from these paths do not interleave.
     */
    @Override
    public synchronized void upload(IUploadManager.UploadTask videoTask) {
        //如果是提交失败，则直接提交
        if (videoTask.uploadInfo.getStatus() == 8) {
            Logger.d(TAG, "upload status is commit fail,commit again");
            DoCommitTask doCommitTask = new DoCommitTask(videoTask.uploadInfo);
            doCommitTask.start();
            mUploadVideoList.remove(videoTask);
            uploadNext();
        } else {
            // Only records not yet stored start at status 1; an existing record keeps its saved
            // status until later steps change it.
            if (!mUploadDao.hasSame(videoTask.uploadInfo)) {
                videoTask.uploadInfo.setStatus(1);
                mUploadDao.saveOrUpdate(videoTask.uploadInfo);
            }
            // Needs Wi-Fi when the Wi-Fi-only preference is on, and an internet connection in
            // every case.
            if (isCanUpload() && NetUtil.hasInternet()) {
                synchronized (mUploadLock) {
                    mIsRunning = true;
                    // A second task arriving while one uploads is queued once; contains() stops
                    // the same task from being added twice.
                    if (mIsUploading) {
                        Logger.d(TAG, "当前上传中,进入队列等待");
                        if (!mUploadVideoList.contains(videoTask)) {
                            mUploadVideoList.add(videoTask);
                        }
                        return;
                    } else {
                        mIsUploading = true;
                    }
                }
                mCurUploadTask = videoTask;
                // While a token is in flight nothing else happens here; mIsUploading stays true
                // and mCurUploadTask is already set, so the token callback can restart this task.
                if (!mIsGetTokening) {
                    if (mTokenResponse == null) {
                        Logger.d(TAG, "get upload init");
                        initAccessToken();
                    } else {
                        // Placed at the head so the success and failure callbacks remove it and
                        // uploadNext() then sees the following task.
                        if (!mUploadVideoList.contains(mCurUploadTask)) {
                            mUploadVideoList.add(0, mCurUploadTask);
                        }
                        mCurUploadTask.uploadInfo.setStatus(2);
                        mUploadDao.saveOrUpdate(mCurUploadTask.uploadInfo);
                        String bucket = mTokenResponse.BucketName;
                        String objectKey;
                        // Example: a token path "/videos" is trimmed in place to "videos" and
                        // becomes the prefix "videos/", giving "videos/<md5>.mp4"; with an empty
                        // path the key is just "<md5>.mp4".
                        if (TextUtils.isEmpty(mTokenResponse.path)) {
                            objectKey = getObjcetKey(mCurUploadTask.uploadInfo);
                        } else {
                            if (mTokenResponse.path.startsWith("/")) {
                                mTokenResponse.path = mTokenResponse.path.substring(1);
                            }
                            String tPath = mTokenResponse.path;
                            if (!tPath.endsWith("/")) {
                                tPath = tPath + File.separatorChar;
                            }
                            objectKey = tPath + getObjcetKey(mCurUploadTask.uploadInfo);
                        }

                        ResumableUploadRequest request;
                        // With a record directory the SDK can keep checkpoint files for resuming;
                        // keeping uploaded parts on cancel lets a paused task continue later.
                        if (!TextUtils.isEmpty(mOssRecordDirectory)) {
                            request = new ResumableUploadRequest(bucket, objectKey, videoTask.uploadInfo.getFilePath(), mOssRecordDirectory);
                        } else {
                            request = new ResumableUploadRequest(bucket, objectKey, videoTask.uploadInfo.getFilePath());
                        }
                        request.setDeleteUploadOnCancelling(false);
                        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
                            // Counter per request, used only to thin out progress reports.
                            int count = 0;

                            @Override
                            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                                // Reports on calls 0, 300, 600 and so on, plus the final call
                                // where both sizes match, to limit database writes and listener
                                // calls.
                                if (count++ % 300 == 0 || currentSize == totalSize) {
                                    if (TextUtils.equals(mCurUploadTask.uploadInfo.getFilePath(), request.getUploadFilePath())) {
                                        // Multiplying in long before dividing avoids int overflow;
                                        // for example 25,000,000 of 100,000,000 bytes gives 25.
                                        int pragress = (int) ((currentSize * 100) / totalSize);
                                        mCurUploadTask.uploadInfo.setUploadPercent(pragress);
                                        mUploadDao.saveOrUpdate(mCurUploadTask.uploadInfo);
                                        if (mUploadListenerList != null && !mUploadListenerList.isEmpty()) {
                                            // Listeners are iterated over a copy so one can
                                            // register or unregister during its callback without
                                            // disturbing the loop.
                                            List<IUploadManager.UploadListener> list = new ArrayList<IUploadManager.UploadListener>(mUploadListenerList);
                                            for (IUploadManager.UploadListener listener : list) {
                                                listener.onProgressUpdate(mCurUploadTask.uploadInfo, pragress);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        mCurTask = mOss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                            @Override
                            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                                if (TextUtils.equals(mCurUploadTask.uploadInfo.getFilePath(), request.getUploadFilePath())) {
                                    mCurUploadTask.uploadInfo.setStatus(4);
                                    // The object key is stored as vid; delete() later prefers it
                                    // over recomputing a key from the file.
                                    mCurUploadTask.uploadInfo.setVid(result.getObjectKey());
                                    Logger.d(TAG, "upload success, title=" + mCurUploadTask.uploadInfo.getTitle() + ",videoid=" + mCurUploadTask.uploadInfo.getVid());
                                    mUploadDao.saveOrUpdate(mCurUploadTask.uploadInfo);
                                    updateStatus(mCurUploadTask.uploadInfo);
                                    // The local file is removed once it is on OSS, which is why
                                    // the key must already be saved in vid.
                                    FileUtils.deleteFile(mCurUploadTask.uploadInfo.getFilePath());
                                    // The commit runs through network callbacks independently of
                                    // the next upload started below.
                                    DoCommitTask doCommitTask = new DoCommitTask(mCurUploadTask.uploadInfo);
                                    doCommitTask.start();
                                    synchronized (mUploadLock) {
                                        mUploadVideoList.remove(mCurUploadTask);
                                        mIsUploading = false;
                                    }
                                    // Called after mIsUploading is cleared, so upload() for the
                                    // next head starts it rather than queueing it.
                                    uploadNext();
                                }
                            }

                            @Override
                            public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                // A cancelled request only logs and leaves status and flags
                                // untouched. pause() and stop() set those themselves when they
                                // cancel the task.
                                if (clientExcepion != null) {
                                    // 本地异常如网络异常等
                                    clientExcepion.printStackTrace();
                                }
                                if (clientExcepion == null || !clientExcepion.isCanceledException()) {
                                    // 服务异常
                                    if (serviceException != null) {
                                        Log.e("ErrorCode", serviceException.getErrorCode());
                                        Log.e("RequestId", serviceException.getRequestId());
                                        Log.e("HostId", serviceException.getHostId());
                                        Log.e("RawMessage", serviceException.getRawMessage());
                                    }
                                    // The cancelled case is filtered out above, so only real
                                    // failures reach here; with internet the queue continues,
                                    // without it the whole run stops and onDone fires.
                                    synchronized (AliOSSUploadManager.this) {
                                        mCurUploadTask.uploadInfo.setStatus(7);
                                        mUploadDao.saveOrUpdate(mCurUploadTask.uploadInfo);
                                        sendError(mCurUploadTask.uploadInfo, -1, "上传失败");
                                        mUploadVideoList.remove(mCurUploadTask);
                                        if (NetUtil.hasInternet()) {
                                            mIsUploading = false;
                                            uploadNext();
                                        } else {
                                            mIsUploading = false;
                                            mIsRunning = false;
                                            sendDone();
                                        }
                                    }
                                }
                            }
                        });
                        // Listeners learn of the in-progress status only after the request has
                        // been handed to the client.
                        updateStatus(mCurUploadTask.uploadInfo);
                    }
                }

            } else {
                // The task is marked with the same failed status the upload callback uses, and the
                // queue is not advanced.
                Logger.e(TAG, "当前不能上传,wifiUpload=" + ",wifi=" + NetUtil.isWifi());
                videoTask.uploadInfo.setStatus(7);
                mUploadDao.saveOrUpdate(videoTask.uploadInfo);
                if (mUploadListenerList != null && !mUploadListenerList.isEmpty()) {
                    List<IUploadManager.UploadListener> list = new ArrayList<IUploadManager.UploadListener>(mUploadListenerList);
                    for (IUploadManager.UploadListener l : list) {
                        l.onFailure(videoTask.uploadInfo, 2006, "当前没有wifi");
                    }
                }
                // onDone fires only when no other upload is in progress.
                if (!mIsUploading) {
                    mIsRunning = false;
                    sendDone();
                }
            }
        }
    }

    @Override
    public void upload(IUploadManager.UploadTask videoTask, boolean isImmediately) {
        upload(videoTask);
    }

    @Override
    public void start() {

    }

    /**
     * Pausing the current task cancels it and starts the next queued one; pausing a queued task
     * only removes it. Either way the record is saved with status 3 and broadcast.
     */
    @Override
    public synchronized void pause(UploadInfo uploadInfo) {
        if (mIsUploading && mCurUploadTask.uploadInfo.equals(uploadInfo)) {
            if (mCurTask != null) {
                mCurTask.cancel();
            }
            mIsUploading = false;
            mIsRunning = false;
            mUploadVideoList.remove(mCurUploadTask);
            // uploadNext() may set mIsRunning back to true through upload() when another task
            // starts.
            uploadNext();
        } else {
            IUploadManager.UploadTask task = findTask(uploadInfo);
            if (task != null) {
                mUploadVideoList.remove(task);
            }
        }
        // uploadNext() drops any queue head with this status, so a paused task is not restarted by
        // the queue.
        uploadInfo.setStatus(3);
        mUploadDao.saveOrUpdate(uploadInfo);
        updateStatus(uploadInfo);
    }

    /**
     * Cancels the current request, turns every queued task still at status 1 or 2 into status 3,
     * and empties the queue; onDone fires only when the queue held tasks.
     */
    @Override
    public void stop() {
        //暂停当前任务
        Logger.d(TAG, "stop upload");
        if (mCurTask != null) {
            mCurTask.cancel();
        }
        mIsUploading = false;
        mIsRunning = false;
        //暂停所有等待的上传，转换成暂停 status
        if (mUploadVideoList != null && !mUploadVideoList.isEmpty()) {
            List<IUploadManager.UploadTask> tempList = new ArrayList<IUploadManager.UploadTask>(mUploadVideoList);
            for (IUploadManager.UploadTask task : tempList) {
                if (task.uploadInfo.getStatus() == 1 ||
                        task.uploadInfo.getStatus() == 2) {
                    task.uploadInfo.setStatus(3);
                    mUploadDao.saveOrUpdate(task.uploadInfo);
                    updateStatus(task.uploadInfo);
                }
            }
            tempList.clear();
            mUploadVideoList.clear();
            sendDone();
        }
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public boolean contains(UploadInfo uploadInfo) {
        return findTask(uploadInfo) != null;
    }

    @Override
    public void addUploadListener(IUploadManager.UploadListener l) {
        mUploadListenerList.add(l);
    }

    @Override
    public void removeUploadLisetener(IUploadManager.UploadListener l) {
        mUploadListenerList.remove(l);
    }

    @Override
    public void addUploadEncodeChangeListener(IUploadManager.UploadSyncChangeListener l) {
        mUploadSyncChangeListenerList.add(l);
    }

    @Override
    public void removeUploadEncodeChangeListener(IUploadManager.UploadSyncChangeListener l) {
        mUploadSyncChangeListenerList.remove(l);
    }

    @Override
    public void syncUpload() {
        if (mUploadSyncChangeListenerList != null) {
            List<IUploadManager.UploadSyncChangeListener> tempList = new ArrayList<IUploadManager.UploadSyncChangeListener>(mUploadSyncChangeListenerList);
            for (IUploadManager.UploadSyncChangeListener l : tempList) {
                l.onChange(mUploadDao.getUnFinishCount());
            }
            tempList.clear();
        }
    }

    /**
     * 开始下一个任务，队列中后一个，如果后面没有任务，则触发onDone方法
     */
    private void uploadNext() {
        if (!mUploadVideoList.isEmpty()) {
            IUploadManager.UploadTask task = mUploadVideoList.get(0);
            if (task.uploadInfo.getStatus() == 3) {
                mUploadVideoList.remove(0);
                uploadNext();
            } else {
                upload(task);
            }
        } else {
            Logger.d(TAG, "upload list is empty");
            mIsRunning = false;
            sendDone();
        }
    }

    /**
     * 是否可以上传
     */
    private boolean isCanUpload() {
        return (PreferenceManager.isUploadOnOnlyWifi() && NetUtil.isWifi())
                || !PreferenceManager.isUploadOnOnlyWifi();
    }

    /**
     * Matching uses UploadInfo.equals, so pause() and contains() depend on how that class defines
     * equality.
     */
    private IUploadManager.UploadTask findTask(UploadInfo info) {
        for (IUploadManager.UploadTask task : mUploadVideoList) {
            if (task.uploadInfo.equals(info)) {
                return task;
            }
        }
        return null;
    }

    /**
     * 更新信息状态
     */
    private void updateStatus(UploadInfo info) {
        if (mUploadListenerList != null && !mUploadListenerList.isEmpty()) {
            List<IUploadManager.UploadListener> list = new ArrayList<IUploadManager.UploadListener>(mUploadListenerList);
            for (IUploadManager.UploadListener l : list) {
                Logger.e("updateStatus: " + l);
                l.onStatusChange(info);
            }
        }
    }

    /**
     * 所有上传完成
     */
    private void sendDone() {
        if (mUploadListenerList != null && !mUploadListenerList.isEmpty()) {
            List<IUploadManager.UploadListener> list = new ArrayList<IUploadManager.UploadListener>(mUploadListenerList);
            for (IUploadManager.UploadListener l : list) {
                l.onDone();
            }
        }
    }

    /**
     * 上传失败
     */
    private void sendError(UploadInfo info, int code, String msg) {
        String errMsg;
        if (code == 2000) {
            errMsg = "必须包含title和videoAddress（视频绝对路径）";
        } else {
            errMsg = msg;
        }
        if (mUploadListenerList != null && !mUploadListenerList.isEmpty()) {
            List<IUploadManager.UploadListener> list = new ArrayList<IUploadManager.UploadListener>(mUploadListenerList);
            for (IUploadManager.UploadListener l : list) {
                l.onFailure(info, code, errMsg);
            }
        }
        if (!isCanUpload()) {
            sendUploadError(info, code, msg);
        }
    }

    /**
     * Sends a JSON snapshot of the record's status, percent, cover, description, cloud id, size
     * and title with the current time; the server reply is ignored either way.
     */
    private void sendUploadError(UploadInfo info, int code, String msg) {
        JSONObject errJson = new JSONObject();
        try {
            errJson.put("errMsg", msg == null ? "NONE" : msg);
            errJson.put("code=", code);
            errJson.put("uploadstatus", info.getStatus());
            errJson.put("percent=", info.getUploadPercent());
            // 封面
            errJson.put("cover", info.getCover());
            // 简介或描述
            errJson.put("dest", info.getDesc());
            errJson.put("cloudId", info.getCloudId());
            // 视频文件大小
            errJson.put("size", info.getSize());
            errJson.put("title", info.getTitle());
            ApiServiceManager.getInstance().getVideoDataSource().uploadLog(errJson.toString(), System.currentTimeMillis(), new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is the MD5 of the file's contents plus ".mp4", so the file must still exist here;
     * identical files map to the same key.
     */
    private String getObjcetKey(UploadInfo uploadInfo) {
        String filePath = uploadInfo.getFilePath();
        return MD5Util.getFileMD5String(new File(filePath)) + ".mp4";
    }

    @Override
    public void delete(UploadInfo uploadInfo) {
        if (mIsGetTokening) {
            mWaitDelUploadInfoList.add(uploadInfo);
        } else {
            if (mOss == null) {
                mWaitDelUploadInfoList.add(uploadInfo);
                initAccessToken();
            } else {
                // 创建删除请求
                DeleteObjectRequest delete = new DeleteObjectRequest(mTokenResponse.BucketName,
                        !TextUtils.isEmpty(uploadInfo.getVid()) ? uploadInfo.getVid() : getObjcetKey(uploadInfo));
                //异步删除
                mOss.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                    @Override
                    public void onSuccess(DeleteObjectRequest deleteObjectRequest, DeleteObjectResult deleteObjectResult) {
                    }

                    @Override
                    public void onFailure(DeleteObjectRequest deleteObjectRequest, ClientException e, ServiceException e1) {
                    }
                });

            }
        }

    }

    /**
     * When not logged in the run ends at once. Otherwise the token request runs asynchronously;
     * success stores the token, builds the client, restarts mCurUploadTask and replays deferred
     * deletes, and every failure path clears all three flags and fires onDone.
     */
    private void initAccessToken() {
        if (!LoginManager.getInstance().isLogin()) {
            Logger.e(TAG, "没有登录，无法获取到上传token");
            mIsUploading = false;
            mIsRunning = false;
            sendDone();
            return;
        }
        mIsGetTokening = true;
        ApiServiceManager.getInstance().getUserApi().getAliOssToken(new Callback<ApiResponse<AliOssUploadTokenResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<AliOssUploadTokenResponse>> call, Response<ApiResponse<AliOssUploadTokenResponse>> response) {
                if (response != null && response.isSuccessful()) {
                    if (response.body() != null && response.body().data != null) {
                        mTokenResponse = response.body().data;
                        // Cleared so the upload(mCurUploadTask) call below claims the uploader
                        // instead of queueing the task behind itself.
                        mIsUploading = false;
                        initOssClient();
                        //获取到token后，如果有当前上传任务则直接启动
                        mIsGetTokening = false;
                        // mIsGetTokening was cleared on the line above, which must come first
                        // because upload() does nothing while it is set; the check on mIsRunning
                        // skips the restart after pause() or stop().
                        if (mCurUploadTask != null && mIsRunning) {
                            upload(mCurUploadTask);
                        }
                        // The list is copied and cleared before replaying, so delete() can append
                        // to it again without changing the list being iterated.
                        if (!mWaitDelUploadInfoList.isEmpty()) {
                            List<UploadInfo> uploadInfoTemp = new ArrayList<>(mWaitDelUploadInfoList);
                            mWaitDelUploadInfoList.clear();
                            for (UploadInfo info : uploadInfoTemp) {
                                delete(info);
                            }
                            uploadInfoTemp.clear();
                        }
                    } else {
                        mIsGetTokening = false;
                        mIsUploading = false;
                        mIsRunning = false;
                        sendDone();
                    }
                } else {
                    mIsGetTokening = false;
                    mIsUploading = false;
                    mIsRunning = false;
                    sendDone();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<AliOssUploadTokenResponse>> call, Throwable t) {
                mIsGetTokening = false;
                mIsUploading = false;
                mIsRunning = false;
                sendDone();
            }
        });
    }

    /**
     * 上传字幕
     */
    private void uploadSubtitle(UploadInfo uploadInfo) {
        if (uploadInfo.isUploadSubtitle()) {
            //上传词句
            String lines = null;
            if (uploadInfo.getSubtitle() != null && TextUtils.isEmpty(uploadInfo.getSubtitle().getId())) {
                String tempPath = Constants.ROOT_DIRECTORY + "/cache/" + System.currentTimeMillis() + ".txt";
                if (LyricParse.writeFile(uploadInfo.getLyricPath(), tempPath, uploadInfo.getLyricList())) {
                    lines = FileUtils.parseFile(tempPath);
                    if (!TextUtils.isEmpty(lines)) {

                    }
                }
                FileUtils.deleteFile(tempPath);
            }
            ApiServiceManager.getInstance().getUserApi().uploadSubtitle(lines, uploadInfo, new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response != null && response.isSuccessful()) {
                        Logger.d("upload subtitle success");
                    } else {
                        Logger.e("upload subtitle error");
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    Logger.e("upload subtitle error");
                }
            });
        }
    }

    /**
     * Registers one uploaded record with the server: an optional cover image upload first, then
     * the product commit, with the final status saved and broadcast.
     */
    class DoCommitTask {

        private UploadInfo mUploadInfo;
        /**
         * Retry budget shared by both image callbacks and never reset, so a task gets at most
         * three retries in total.
         */
        private int mUploadTryCount;

        public DoCommitTask(UploadInfo uploadInfo) {
            mUploadInfo = uploadInfo;
            mUploadTryCount = 3;
        }

        public void start() {
            // The in-progress status is broadcast here but not saved; each later outcome saves its
            // own status.
            mUploadInfo.setStatus(2);
            updateStatus(mUploadInfo);
            // A cover starting with "http" counts as already hosted and goes straight to the
            // commit.
            if (!mUploadInfo.getCover().startsWith("http")) {
                uploadImage();
            } else {
                commitUpload();
            }
        }

        private void uploadImage() {
            ApiServiceManager.getInstance().getUserApi().uploadImage(mUploadInfo.getCover(), new Callback<ApiResponse<ImgResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<ImgResponse>> call, Response<ApiResponse<ImgResponse>> response) {

                    // Success means errno 0; the hosted URL replaces the local cover path before
                    // the commit.
                    if (response != null && response.body() != null && response.body().errno == 0) {
                        Logger.d(TAG, "upload image success,url=" + response.body().data.imgUrl);
                        String imgUrl = response.body().data.imgUrl;
                        mUploadInfo.setCover(imgUrl);
                        commitUpload();
                    } else {
                        // Post-decrement: the count 3 allows retries when it reads 3, 2 and 1, so
                        // four attempts in all, and the log shows 2, 1, 0.
                        if (mUploadTryCount-- > 0) {
                            Logger.e(TAG, "upload image error, try again,tyr count=" + mUploadTryCount);
                            uploadImage();
                        } else {
                            try {
                                // After retries, the cover stored on the local material record is
                                // tried; a non-numeric mid makes Long.parseLong throw, which the
                                // catch below turns into commit failure.
                                Material material = YoukuApplication.getInstance().getDBHelper().getMaterialDao().findById(Long.parseLong(mUploadInfo.getMid()));
                                if (material != null && !TextUtils.isEmpty(material.cover)) {
                                    mUploadInfo.setCover(material.cover);
                                    // The commit goes ahead with the material cover, and the image
                                    // failure is still reported to the server log.
                                    commitUpload();
                                    String errInfo = "上传图片失败,response=" + response + "," + (response != null ? String.valueOf(response.body()) : "no body");
                                    sendUploadError(mUploadInfo, -1, errInfo);
                                } else {
                                    // Status 8 is the value upload() treats as commit failure, so
                                    // a later upload() call re-runs only this commit path.
                                    mUploadInfo.setStatus(8);
                                    mUploadDao.saveOrUpdate(mUploadInfo);
                                    Logger.e(TAG, "upload image error, send error");
                                    sendError(mUploadInfo, -1, "error");
                                }
                            } catch (Exception e) {
                                mUploadInfo.setStatus(8);
                                mUploadDao.saveOrUpdate(mUploadInfo);
                                Logger.e(TAG, "upload image error, send error");
                                sendError(mUploadInfo, -1, "error");
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<ImgResponse>> call, Throwable t) {
                    if (mUploadTryCount-- > 0) {
                        Logger.e(TAG, "upload image error,try agina, try count=" + mUploadTryCount);
                        uploadImage();
                    } else {
                        mUploadInfo.setStatus(8);
                        mUploadDao.saveOrUpdate(mUploadInfo);
                        Logger.e(TAG, "upload image error, send error");
                        sendError(mUploadInfo, -1, "error");
                    }
                }
            });
        }

        /**
         * Success needs a 2xx response whose data and data.xx are present; its id and link are
         * saved as the cloud id and detail URL with status 6. Any other outcome saves status 8 and
         * reports an error.
         */
        private void commitUpload() {
            Logger.d(TAG, "commit upload,vid=" + mUploadInfo.getVid());
            ApiServiceManager.getInstance().getUserApi().addProduct(mUploadInfo, new Callback<ApiResponse<AddProductResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<AddProductResponse>> call, Response<ApiResponse<AddProductResponse>> response) {

                    if (response.isSuccessful() && response.body() != null && response.body().data != null && response.body().data.xx != null) {
                        AddProductResponse produt = response.body().data;
                        Logger.d(TAG, "commit upload success,cloud id=" + produt.xx.id);
                        mUploadInfo.setCloudId(produt.xx.id);
                        mUploadInfo.setDetailUrl(produt.xx.link);
                        mUploadInfo.setStatus(6);
                        mUploadDao.saveOrUpdate(mUploadInfo);
                        // Subtitle errors are caught so listeners are still told of the committed
                        // status below.
                        try {
                            uploadSubtitle(mUploadInfo);
                        } catch (Exception e) {
                            Logger.e("upload subtitle error");
                        }
                        updateStatus(mUploadInfo);
                    } else {
                        // The body can be null on an unsuccessful response, so error details are
                        // logged only when present.
                        ApiResponse api = response.body();
                        if (api != null) {
                            Logger.e(TAG, "upload commit error, errNo=" + api.errno + ",msg=" + api.errmsg);
                        }
                        mUploadInfo.setStatus(8);
                        mUploadDao.saveOrUpdate(mUploadInfo);
                        sendError(mUploadInfo, -1, "error");
                    }

                }

                @Override
                public void onFailure(Call<ApiResponse<AddProductResponse>> call, Throwable t) {
                    Logger.e(TAG, "upload commit error", t);
                    mUploadInfo.setStatus(8);
                    mUploadDao.saveOrUpdate(mUploadInfo);
                    sendError(mUploadInfo, -1, "error");
                }
            });
        }
    }

}
