/*
 * Queues video upload tasks and runs them one at a time through the UploadUtils client, saving
 * each UploadInfo's status and percent in the DAO and notifying UploadListener objects. upload()
 * is the entry point: it applies the network policy, fetches an access token when none is cached,
 * and then hands the file to UploadUtils. UploadUtils reports back through mCallback, and that
 * callback drives every later step. After a successful upload the local file is deleted, a
 * DoCommitTask uploads the cover if needed and registers the product, and uploadNext() takes the
 * head of the queue. Failed attempts either draw on a retry budget or end the run. syncUpload()
 * separately compares local incomplete records with the server's works list and reports a count to
 * sync listeners.
 */
package com.youku.app.wanju.manager;

import android.text.TextUtils;

import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.AddProductResponse;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.CloudTokenResponse;
import com.youku.app.wanju.api.response.ImgResponse;
import com.youku.app.wanju.api.response.VideosResponse;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.db.ormlite.UploadInfoDao;
import com.youku.app.wanju.manager.upload.AliOSSUploadManager;
import com.youku.app.wanju.manager.upload.IUploadManager;
import com.youku.app.wanju.record.lyric.LyricParse;
import com.youku.app.wanju.record.utils.FileUtils;
import com.youku.app.wanju.upload.UploadCallback;
import com.youku.app.wanju.upload.UploadUtils;
import com.youku.app.wanju.utils.Constants;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 上传管理类
 * 附带上传一些数据
 */

public class UploadManager implements IUploadManager {

    private static final String TAG = "upload";
    private static UploadManager sInstance;
    /**
     * The task whose file is currently with the upload client. Each mCallback method compares its
     * localPath with this task's file path and ignores events for any other file.
     */
    private UploadTask mCurUploadTask = null;
    private String mClientId = "";
    /**
     * True while one task owns the upload client. While it is set, upload() queues the task
     * instead of starting it, so every path that ends an attempt clears this flag before calling
     * upload() again.
     */
    private boolean mIsUploading = false;
    /**
     * Returned by isRunning(), and start() returns early while it is true. It is cleared when the
     * queue empties, on stop or pause, and when a run halts for no login, no token, or a blocked
     * or missing network.
     */
    private boolean mIsRunning = false;
    private static final int TRY_COUNT = 3;
    /**
     * tryUpload() decrements this count and gives up only when it is below zero. Traced from 3 it
     * goes 3→2→1→0→-1, which gives four retries after the first attempt before the task is failed.
     */
    private int mTryCount = TRY_COUNT;
    /**
     * The task last sent through tryUpload(). upload() resets mTryCount only for a different task,
     * so repeated retries of the same task keep counting down.
     */
    private UploadTask mTryTask = null;

    /**
     * An empty value makes upload() fetch a token first. Error code 1009 clears it so that the
     * next pass fetches a new one.
     */
    private String mAccessToken;

    /**
     * Guards the check-and-set of mIsUploading together with the queue insert, so that only one
     * caller claims the upload client.
     */
    private Object mUploadLock = new Object();


    /**
     * Receives events from UploadUtils. Each method acts only when localPath matches the current
     * task's file path.
     */
    private UploadCallback mCallback = new UploadCallback() {
        @Override
        public void onStart(String localPath) {
            if (TextUtils.equals(mCurUploadTask.uploadInfo.getFilePath(), localPath)) {
                // Status 2 is saved and broadcast through onStatusChange as soon as the client
                // reports the start.
                mCurUploadTask.uploadInfo.setStatus(2);
                // 直接保存数据库
                mUploadDao.saveOrUpdate(mCurUploadTask.uploadInfo);
                updateStatus(mCurUploadTask.uploadInfo);
            }
        }

        @Override
        public void onProgressUpdate(final int progress, String localPath) {
            if (TextUtils.equals(mCurUploadTask.uploadInfo.getFilePath(), localPath)) {
                // Every progress tick is written to the database. Listeners are called on a copy
                // of the list so that a listener removing itself does not break the loop.
                mCurUploadTask.uploadInfo.setUploadPercent(progress);
                //保存数据库
                mUploadDao.saveOrUpdate(mCurUploadTask.uploadInfo);
                if (mUploadListenerList == null || mUploadListenerList.isEmpty())
                    return;
                List<UploadListener> list = new ArrayList<>(mUploadListenerList);
                for (UploadListener l : list) {
                    l.onProgressUpdate(mCurUploadTask.uploadInfo, progress);
                }
            }
        }

        @Override
        public void onSuccess(JSONObject response, String localPath) {
            if (TextUtils.equals(mCurUploadTask.uploadInfo.getFilePath(), localPath)) {
                mCurUploadTask.uploadInfo.setStatus(4);
                // The video_id from the upload response becomes the vid. commitUpload logs it, and
                // syncUpload matches it against the server's product ids.
                mCurUploadTask.uploadInfo.setVid(response.optString("video_id"));
                Logger.d(TAG,"upload success, title="+mCurUploadTask.uploadInfo.getTitle()+",videoid="+mCurUploadTask.uploadInfo.getVid());
                //保存数据库
                mUploadDao.saveOrUpdate(mCurUploadTask.uploadInfo);
                updateStatus(mCurUploadTask.uploadInfo);

                // The local file is deleted before the commit runs. A later status-8 pass through
                // upload() therefore reruns only the commit, never the file upload.
                FileUtils.deleteFile(mCurUploadTask.uploadInfo.getFilePath());
                // The commit makes its own network calls, and the queue moves on without waiting
                // for it.
                new DoCommitTask(mCurUploadTask.uploadInfo).start();
                // The task is removed and the flag cleared before uploadNext(), so that the next
                // upload() call can claim the client instead of being queued.
                synchronized (mUploadLock) {
                    // 从上传队列中移除
                    mUploadVideoList.remove(mCurUploadTask);
                    mIsUploading = false;
                }
                uploadNext();
            }
        }

        @Override
        public void onFailure(JSONObject reason, String localPath) {
            if (TextUtils.equals(mCurUploadTask.uploadInfo.getFilePath(), localPath)) {
                Logger.e(TAG,"upload fail, title="+mCurUploadTask.uploadInfo.getTitle()+",reason="+(reason!=null?reason.toString():"none"));
                // A null reason, or one without an "error" object, skips the switch and falls
                // through to the generic retry at the bottom.
                JSONObject error = reason != null ? reason.optJSONObject("error") : null;
                if (error != null) {
                    int errCode = error.optInt("code");
                    String errMsg = error.optString("description");
                    switch (errCode) {
                        // 参数错误
                        case 2000:
                        // Codes 2000 and 2003 fail the task with no retry: it gets status 7,
                        // leaves the queue, and the next task starts. For 2000, sendError replaces
                        // the listener message.
                        case 2003:
                            Logger.e(TAG,"params error");
                            mCurUploadTask.uploadInfo.setStatus(7);
                            mUploadDao.saveOrUpdate(mCurUploadTask.uploadInfo);
                            sendError(mCurUploadTask.uploadInfo, errCode, errMsg);
                            mUploadVideoList.remove(mCurUploadTask);
                            mIsUploading = false;
                            uploadNext();
                            return;
                        // 网络错误
                        case 2001:
                            // With no connection the whole run halts. The task stays in the queue
                            // with status 7, so a later start() reaches it again at the head,
                            // because only status 3 is skipped there.
                            if(!NetUtil.hasInternet()){
                                Logger.e(TAG,"wifi is unable, stop upload");
                                mCurUploadTask.uploadInfo.setStatus(7);
                                mUploadDao.saveOrUpdate(mCurUploadTask.uploadInfo);
                                sendError(mCurUploadTask.uploadInfo, errCode, "");
                                mIsUploading = false;
                                mIsRunning = false;
                                sendDone();
                                return;
                            }
                            // While a connection exists, a 2001 error draws on the shared retry
                            // budget.
                            mIsUploading = false;
                            tryUpload(mCurUploadTask);
                            return;
                        // accessToken 过期
                        case 1009:
                            // The token is dropped and the same task is submitted again without
                            // using a retry. upload() then sees the empty token and fetches a new
                            // one first.
                            mAccessToken = null;
                            mIsUploading = false;
                            Logger.e(TAG,"accessToken expire, to refresh");
                            upload(mCurUploadTask);
                            return;
                        default:
                            break;
                    }
                }
                // Unknown codes and a missing error object both go through the retry budget.
                Logger.e(TAG,"response error");
                mIsUploading = false;
                tryUpload(mCurUploadTask);
            }
        }

        @Override
        public void onFinished(String path) {

        }
    };

    private UploadUtils mUploadUtils = UploadUtils.getInstance();

    /**
     * The upload queue. uploadNext() always takes index 0, and upload() puts a newly active task
     * there. Entries with status 3 are dropped when they reach the head.
     */
    private List<UploadTask> mUploadVideoList = new ArrayList<>();
    /**
     * Built from the application's database helper when this object is constructed.
     */
    private UploadInfoDao mUploadDao = new UploadInfoDao(YoukuApplication.getInstance().getDBHelper());

    private List<UploadListener> mUploadListenerList = new ArrayList<>();
    /**
     * Listeners that receive the counts computed by syncUpload().
     */
    private List<UploadSyncChangeListener> mUploadSyncChangeListenerList = new ArrayList<>();

    private UploadManager() {

    }

    /**
     * Returns the AliOSSUploadManager singleton rather than an instance of this class.
     */
    public static IUploadManager getInstance() {
        return AliOSSUploadManager.getInstance();
    }
    
    /**
     * Stores the client id and initializes UploadUtils with it. This runs each time a token is
     * fetched.
     */
    private void setUploadClient(String id) {
        mClientId = id;
        mUploadUtils.initByClient(YoukuApplication.getInstance(), id);
    }

    /**
     * Requires a logged-in user, and without one the run halts. On success, the token callback
     * clears mIsUploading, which upload() set before calling here, and re-enters
     * upload(mCurUploadTask) so that the second pass takes the token branch.
     */
    private void getAccessToken() {
        if (!LoginManager.getInstance().isLogin()) {
            Logger.d(TAG,"unlogin");
            mIsUploading = false;
            mIsRunning = false;
            Logger.e(TAG,"不能上传,没有登录无法获取到AccessToken");
            sendDone();
            return;
        }
        ApiServiceManager.getInstance().getUserApi().getCloudToken(new Callback<ApiResponse<CloudTokenResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<CloudTokenResponse>> call, Response<ApiResponse<CloudTokenResponse>> response) {
                // An unsuccessful response, a null body or null data halts the run without a
                // retry, and the current task keeps its status.
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    CloudTokenResponse tokenBean = response.body().data;
                    mAccessToken = tokenBean.access_token;
                    setUploadClient(tokenBean.client_id);
                    mIsUploading = false;
                    upload(mCurUploadTask);
                } else {
                    mIsUploading = false;
                    mIsRunning = false;
                    sendDone();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<CloudTokenResponse>> call, Throwable t) {
                mIsUploading = false;
                mIsRunning = false;
                sendDone();
            }
        });
    }


    /**
     * Entry point for every attempt, including retries and the second pass after a token fetch.
     * Callers must clear mIsUploading first; otherwise the task is only queued. The retry budget
     * resets only when a different task starts than the one last retried.
     */
    public synchronized void upload(UploadTask videoTask) {
        Logger.d(TAG,"upload task");
        // Status 8 is set when DoCommitTask's cover upload or commit fails. Such a task skips the
        // file upload, reruns only the commit, and the queue moves on.
        if (videoTask.uploadInfo.getStatus() == 8) {
            Logger.d(TAG,"upload status is commit fail,commit again");
            new DoCommitTask(videoTask.uploadInfo).start();
            mUploadVideoList.remove(videoTask);
            uploadNext();
            return;
        }

        // 加入到数据库
        if(!mUploadDao.hasSame(videoTask.uploadInfo)){
            videoTask.uploadInfo.setStatus(1);
            mUploadDao.saveOrUpdate(videoTask.uploadInfo);
        }

        // This blocks only when the wifi-only preference rejects the current network while some
        // connection exists. With no connection at all the check passes and the attempt goes
        // ahead.
        if(!isCanUpload() && NetUtil.hasInternet()){
            Logger.e(TAG,"当前不能上传,wifiUpload="+",wifi="+NetUtil.isWifi());
            videoTask.uploadInfo.setStatus(7);
            mUploadDao.saveOrUpdate(videoTask.uploadInfo);
            // Listeners receive code 2006 directly rather than through sendError, so no error log
            // is uploaded.
            if (mUploadListenerList != null && !mUploadListenerList.isEmpty()) {
                List<UploadListener> list = new ArrayList<>(mUploadListenerList);
                for (UploadListener l : list) {
                    l.onFailure(videoTask.uploadInfo, 2006, "当前没有wifi");
                }
            }
            mIsUploading = false;
            mIsRunning = false;
            sendDone();
            return;
        }

        synchronized (mUploadLock) {
            mIsRunning = true;
            if (mIsUploading) {
                Logger.d(TAG, "当前上传中,进入队列等待");
                if (!mUploadVideoList.contains(videoTask)) {
                    mUploadVideoList.add(videoTask);
                }
                return;
            }
            mIsUploading = true;
            // The retry budget starts fresh only for a task other than the one tryUpload last
            // retried.
            if (mTryTask != videoTask) {
                mTryCount = TRY_COUNT;
            }
        }

        if (TextUtils.isEmpty(mAccessToken)) {
            // mCurUploadTask is set so that the token callback knows which task to resume. The
            // task is not queued here; the second pass adds it.
            mCurUploadTask = videoTask;
            Logger.d(TAG,"get accessToken");
            getAccessToken();
        } else {
            mCurUploadTask = videoTask;
            // A task not yet queued goes to index 0, so the list holds the active task and a
            // halted run resumes it first. A task that is already queued keeps its position.
            if (!mUploadVideoList.contains(mCurUploadTask)) {
                mUploadVideoList.add(0, mCurUploadTask);
            }
            Map<String, String> map = new HashMap<String, String>();
            // The local path sent as file_name must equal getFilePath(), because each callback
            // filters its events by that path.
            map.put("file_name", videoTask.uploadInfo.getFilePath());
            map.put("title", videoTask.uploadInfo.getTitle());
            Logger.d(TAG,"to upload");
            mUploadUtils.upload(mAccessToken, map, mCallback);
        }
    }

    public void upload(UploadTask videoTask, boolean isImmediately) {
        // Delegates to upload(UploadTask), so queueing and token handling follow the same rules.
        upload(videoTask);
    }

    private void tryUpload(UploadTask task) {
        // A negative count ends this task with status 7, resets the budget for the next task,
        // reports -1, and moves the queue on. Both callers pass mCurUploadTask, so sendError
        // reports the same task.
        if (mTryCount < 0) {
            Logger.e(TAG,"upload error, title=" + task.uploadInfo.getTitle() + "upload next");
            task.uploadInfo.setStatus(7);
            mUploadDao.saveOrUpdate(task.uploadInfo);
            mTryCount = TRY_COUNT;
            sendError(mCurUploadTask.uploadInfo, -1, "上传失败");
            mUploadVideoList.remove(task);
            uploadNext();
        } else {
            mCurUploadTask = task;
            // Recording the task here stops upload() from resetting the count on this retry.
            mTryTask = mCurUploadTask;
            mTryCount--;
            upload(mCurUploadTask);
        }
    }

    private void uploadNext() {
        // Recurses past heads with status 3, removing each one. An empty queue ends the run and
        // sends onDone.
        if (!mUploadVideoList.isEmpty()) {
            UploadTask video = mUploadVideoList.get(0);
            if (video.uploadInfo.getStatus() == 3) {
                // 跳过已暂停的
                mUploadVideoList.remove(0);
                uploadNext();
            } else {
                // 继续
                upload(video);
            }
        } else {
            Logger.d(TAG,"uploadlist is empty");
            mIsRunning = false;
            sendDone();
        }
    }

    public void start() {
        // Does nothing while the network policy forbids uploading or a run is active. Otherwise it
        // resumes from the queue head.
        if (!isCanUpload() || isRunning()) {
            return;
        }
        uploadNext();
    }


    public synchronized void pause(UploadInfo uploadInfo) {
        // Pausing the active task cancels the client and starts the next queued task. Pausing a
        // waiting task only removes it from the queue. In both cases status 3 is saved, even for
        // info that was never queued.
        if (mIsUploading &&  mCurUploadTask.uploadInfo.equals(uploadInfo)) {
            if (mUploadUtils != null) {
                mUploadUtils.cancel();
            }
            mIsUploading = false;
            mIsRunning = false;
            mUploadVideoList.remove(mCurUploadTask);
            uploadNext();
        } else {
            // 如果在等待队列
            UploadTask task = findTask(uploadInfo);
            if (task != null) {
                mUploadVideoList.remove(task);
            }
        }
        uploadInfo.setStatus(3);
        mUploadDao.saveOrUpdate(uploadInfo);
    }

    public synchronized void stop() {
        Logger.d(TAG,"停止上传");
        // The client is cancelled and the flags are cleared first. Queued tasks with status 1 or 2
        // become status 3 and are broadcast before the queue is emptied. An empty queue returns
        // before onDone is sent.
        if (mUploadUtils != null) {
            mUploadUtils.cancel();
        }
        mIsUploading = false;
        mIsRunning = false;
        if (mUploadVideoList == null || mUploadVideoList.isEmpty()) {
            return;
        }

        List<UploadTask> tempList = new ArrayList<>(mUploadVideoList);
        for (UploadTask task : tempList) {
            if(task.uploadInfo.getStatus() == 1 || task.uploadInfo.getStatus() == 2) {
                task.uploadInfo.setStatus(3);
                mUploadDao.saveOrUpdate(task.uploadInfo);
                updateStatus(task.uploadInfo);
            }
        }
        tempList.clear();
        mUploadVideoList.clear();
        sendDone();
    }

    public void delete(UploadInfo uploadInfo) {

    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Matches by UploadInfo.equals against every queued task, including the active one.
     */
    public boolean contains(UploadInfo uploadInfo) {
        if (mUploadVideoList != null)
            for (int i = 0; i < mUploadVideoList.size(); i++) {
                if (uploadInfo.equals(mUploadVideoList.get(i).uploadInfo)) {
                    return true;
                }
            }
        return false;
    }

    public void addUploadListener(UploadListener l) {
        Logger.e("addUploadListener: "+l);
        mUploadListenerList.add(l);
    }

    public void removeUploadLisetener(UploadListener l) {
        Logger.e("removeUploadLisetener: "+l);
        mUploadListenerList.remove(l);
    }

    public void addUploadEncodeChangeListener(UploadSyncChangeListener l) {
        mUploadSyncChangeListenerList.add(l);
    }

    public void removeUploadEncodeChangeListener(UploadSyncChangeListener l) {
        mUploadSyncChangeListenerList.remove(l);
    }

    private UploadTask findTask(UploadInfo info) {
        for (UploadTask task : mUploadVideoList) {
            if(task.uploadInfo.equals(info)) {
                return task;
            }
        }
        return null;
    }

    private boolean isCanUpload() {
            // Returns true unless wifi-only is on and the device is not on wifi. For example,
            // wifi-only on with a mobile connection gives false, and wifi-only off gives true on
            // any network.
            return (PreferenceManager.isUploadOnOnlyWifi() && NetUtil.isWifi()) || !PreferenceManager.isUploadOnOnlyWifi();
    }

    /**
     * Runs after each successful file upload: it uploads the cover if needed, then adds the
     * product, then uploads the subtitle. Its image-upload retry count is separate from the
     * file-upload budget.
     */
    class DoCommitTask {

        private UploadInfo mUploadInfo;
        private int mUploadTryCount = 0;

        public DoCommitTask(UploadInfo uploadInfo) {
            mUploadInfo = uploadInfo;
            mUploadTryCount = 3;
        }

        public void start() {
            // Status 2 is set and broadcast before any network call. A cover that starts with
            // "http" is treated as already remote and goes straight to the commit.
            mUploadInfo.setStatus(2);
            updateStatus(mUploadInfo);
            if (mUploadInfo.getCover().startsWith("http")) {
                commitUpload();
            } else {
                uploadImage();
            }
        }

        private void uploadImage() {
            ApiServiceManager.getInstance().getUserApi().uploadImage(mUploadInfo.getCover(), new Callback<ApiResponse<ImgResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<ImgResponse>> call, Response<ApiResponse<ImgResponse>> response) {
                    // On errno 0 the cover is replaced by the returned URL, so that addProduct
                    // sends the remote address.
                    if (response != null && response.body() != null && response.body().errno == 0) {
                        Logger.d(TAG,"upload image success,url=" + response.body().data.imgUrl);
                        String url = response.body().data.imgUrl;
                        mUploadInfo.setCover(url);
                        commitUpload();
                    } else {
                        // Post-decrement from 3 allows three retries, four calls in all. Both
                        // onResponse and onFailure share this counter.
                        if (mUploadTryCount-- > 0) {
                            Logger.e(TAG,"upload image error, try again,tyr count="+ mUploadTryCount);
                            uploadImage();
                        } else {
                            try {

                            // Falls back to the cover of the Material found by mid. A non-numeric
                            // mid makes parseLong throw, which lands in the catch and sets status
                            // 8.
                            Material material = YoukuApplication.getInstance().getDBHelper().getMaterialDao().findById(Long.parseLong(mUploadInfo.getMid()));
                            if (material != null && !TextUtils.isEmpty(material.cover)) {
                                mUploadInfo.setCover(material.cover);
                                // The commit proceeds with the material's cover, and the failure
                                // goes only to the log upload, not to listeners.
                                commitUpload();
                                String error = "上传图片失败,response=" + response+","+(response!=null?String.valueOf(response.body()):"no body");
                                sendUploadError(mUploadInfo, -1,error);
                            } else {
                                // Status 8 makes a later upload() of this task redo only the
                                // commit.
                                mUploadInfo.setStatus(8);
                                mUploadDao.saveOrUpdate(mUploadInfo);
                                Logger.e(TAG,"upload image error, send error");
                                sendError(mUploadInfo, -1, "error");
                            }
                            }catch (Exception e){
                                mUploadInfo.setStatus(8);
                                mUploadDao.saveOrUpdate(mUploadInfo);
                                Logger.e(TAG,"upload image error, send error");
                                sendError(mUploadInfo, -1, "error");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<ImgResponse>> call, Throwable t) {
                    if (mUploadTryCount-- > 0) {
                        Logger.e(TAG,"upload image error,try agina, try count="+ mUploadTryCount);
                        uploadImage();
                    } else {
                        mUploadInfo.setStatus(8);
                        mUploadDao.saveOrUpdate(mUploadInfo);
                        Logger.e(TAG,"upload image error, send error");
                        sendError(mUploadInfo, -1, "error");
                    }
                }
            });
        }

        private void commitUpload() {
            Logger.d(TAG,"commit upload,vid=" + mUploadInfo.getVid());
            ApiServiceManager.getInstance().getUserApi().addProduct(mUploadInfo, new Callback<ApiResponse<AddProductResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<AddProductResponse>> call, Response<ApiResponse<AddProductResponse>> response) {
                    // Success also requires data.xx. The cloud id, link and status 5 are then
                    // saved together.
                    if (response.isSuccessful() && response.body() != null && response.body().data != null && response.body().data.xx != null) {
                        AddProductResponse produt = response.body().data;
                        Logger.d(TAG, "commit upload success,cloud id=" + produt.xx.id);
                        mUploadInfo.setCloudId(produt.xx.id);
                        mUploadInfo.setDetailUrl(produt.xx.link);
                        mUploadInfo.setStatus(5);
                        // 保存到数据库
                        mUploadDao.saveOrUpdate(mUploadInfo);
                        try {
                            // A subtitle failure is only logged, so status 5 stays and
                            // onStatusChange is still sent.
                            uploadSubtitle(mUploadInfo);
                        } catch (Exception e) {
                            Logger.e("upload subtitle error");
                        }

                        updateStatus(mUploadInfo);
                    } else {
                        ApiResponse api = response.body();
                        if (api != null) {
                            Logger.e(TAG,"upload commit error, errNo=" + api.errno + ",msg=" + api.errmsg);
                        }
                        // Any failure of the commit leaves status 8, so a later upload() retries
                        // only the commit.
                        mUploadInfo.setStatus(8);
                        mUploadDao.saveOrUpdate(mUploadInfo);
                        sendError(mUploadInfo, -1, "error");
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<AddProductResponse>> call, Throwable t) {
                    Logger.e(TAG,"upload commit error", t);
                    mUploadInfo.setStatus(8);
                    mUploadDao.saveOrUpdate(mUploadInfo);
                    sendError(mUploadInfo, -1, "error");
                }
            });

        }
    }

    private void doCommit() {
    }

    @Override
    public void syncUpload() {
        ApiServiceManager.getInstance().getUserApi().getWorksInfo(LoginManager.getInstance().getUserId(), 0, new PageInfo(1, 20), new Callback<ApiResponse<VideosResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<VideosResponse>> call, Response<ApiResponse<VideosResponse>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    ApiResponse<VideosResponse> rsp = response.body();
                    List<VideoInfo> videos = rsp.data.videoInfoList;
                    List<UploadInfo> uploadList = mUploadDao.getUnComplete();
                    int count = 0;
                    if (uploadList != null && !uploadList.isEmpty()) {
                        Iterator<UploadInfo> its = uploadList.iterator();
                        while (its.hasNext()) {
                            UploadInfo info = its.next();
                            if (info.getStatus() == 5) {
                                VideoInfo tempVideo = null;
                                if (!StringUtil.isNull(videos)) {
                                    for (VideoInfo video : videos) {
                                        // The loop does not stop early, so when several videos
                                        // match, the last one wins.
                                        if (TextUtils.equals(video.getProductId(), info.getVid())) {
                                            tempVideo = video;
                                        }
                                    }
                                }

                                if (tempVideo == null) {
                                    info.setStatus(6);
                                    mUploadDao.saveOrUpdate(info);
                                    its.remove();
                                } else {
                                    if (!info.isCloud()) {
                                        info.setCloudId("" + tempVideo.getId());
                                        // A server status of 3 moves a record that is not yet
                                        // cloud to status 9, which is saved.
                                        if (tempVideo.status == 3) {
                                            info.setStatus(9);
                                            mUploadDao.saveOrUpdate(info);
                                        }
                                    }
                                    videos.remove(tempVideo);
                                }
                            }
                        }
                    }
                    if (uploadList != null) {
                        count += uploadList.size();
                    }
                    if (videos != null) {
                        count += videos.size();
                    }
                    // 刷新
                    if (mUploadSyncChangeListenerList != null) {
                        List<UploadSyncChangeListener> tempList = new ArrayList<>(mUploadSyncChangeListenerList);
                        for (UploadSyncChangeListener l : tempList) {
                            l.onChange(count);
                        }
                        tempList.clear();
                    }
                } else {
                    if (mUploadSyncChangeListenerList != null) {
                        List<UploadSyncChangeListener> tempList = new ArrayList<>(mUploadSyncChangeListenerList);
                        for (UploadSyncChangeListener l : tempList) {
                            // When the works request fails or returns no data, listeners get the
                            // DAO's unfinished count instead.
                            l.onChange(mUploadDao.getUnFinishCount());
                        }
                        tempList.clear();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<VideosResponse>> call, Throwable t) {
                if (mUploadSyncChangeListenerList != null) {
                    List<UploadSyncChangeListener> tempList = new ArrayList<>(mUploadSyncChangeListenerList);
                    for (UploadSyncChangeListener l : tempList) {
                        l.onChange(mUploadDao.getUnFinishCount());
                    }
                    tempList.clear();
                }
            }
        });
    }

    private void updateStatus(UploadInfo info) {
        if (mUploadListenerList == null || mUploadListenerList.isEmpty()) {
            return;
        }
        // Listeners are called on a copy so that a listener can unregister during the callback.
        List<UploadListener> list = new ArrayList<>(mUploadListenerList);
        for (UploadListener l: list) {
            Logger.e("updateStatus: "+l);
            l.onStatusChange(info);
        }
    }

    private void sendError(UploadInfo info, int errorCode, String errorMsg) {
        String msg = errorMsg;
        // For code 2000 only the listener message is replaced. The log upload still receives the
        // original errorMsg, and it is sent only when isCanUpload() allows it.
        if (errorCode == 2000) {
            msg = "必须包含title和videoAddress（视频绝对路径）";
        }
        if (mUploadListenerList != null && !mUploadListenerList.isEmpty()) {
            List<UploadListener> list = new ArrayList<>(mUploadListenerList);
            for (UploadListener l : list) {
                l.onFailure(info, errorCode, msg);
            }
        }
        if (isCanUpload()) {
            sendUploadError(info, errorCode, errorMsg);
        }
    }

    private void sendUploadError(UploadInfo info, int errorCode, String errorMsg) {
        // Packs the task's fields into JSON and posts it with the current time. The response is
        // ignored, and a JSONException is only printed.
        JSONObject object = new JSONObject();
        try {
            object.put("errMsg", errorMsg==null?"NONE":errorMsg);
            object.put("code=", errorCode);
            object.put("uploadstatus", info.getStatus());
            object.put("percent=", info.getUploadPercent());
            object.put("cover", info.getCover());
            object.put("dest", info.getDesc());
            object.put("cloudId", info.getCloudId());
            object.put("size", info.getSize());
            object.put("title", info.getTitle());
            ApiServiceManager.getInstance().getVideoDataSource().uploadLog(object.toString(), System.currentTimeMillis(), new Callback<ApiResponse>() {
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

    private void sendDone() {
        // Tells every listener that the run has ended, whether the queue emptied or the run
        // halted.
        if (mUploadListenerList != null && !mUploadListenerList.isEmpty()) {
            List<UploadListener> list = new ArrayList<>(mUploadListenerList);
            for (UploadListener l : list) {
                l.onDone();
            }
        }
    }

    private void uploadSubtitle(UploadInfo uploadInfo) {
        String content = null;
        // A temporary lyric file is built only when a subtitle exists with an empty id. It is
        // named by the current milliseconds under the cache folder, read back as content, then
        // deleted.
        if (uploadInfo.getSubtitle() != null && TextUtils.isEmpty(uploadInfo.getSubtitle().getId())) {
            String temp = Constants.ROOT_DIRECTORY + "/cache/" + System.currentTimeMillis() + ".txt";
            if (LyricParse.writeFile(uploadInfo.getLyricPath(), temp, uploadInfo.getLyricList())) {
                content = FileUtils.parseFile(temp);
                if (!TextUtils.isEmpty(content)) {

                }
            }
            FileUtils.deleteFile(temp);
        }
        // The request is sent even when content is still null.
        ApiServiceManager.getInstance().getUserApi().uploadSubtitle(content, uploadInfo, new Callback<ApiResponse>() {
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
