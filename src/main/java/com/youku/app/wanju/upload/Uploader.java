/*
 * Uploads a video to a remote service as a chain of asynchronous HTTP requests. The chain is
 * driven by a step number stored on UploadVideoInfo. upload() checks the input, then either starts
 * a fresh create or resumes from a cached "token__uri" pair stored under clientId_md5. Every reply
 * reaches HttpResponseHandler.onSuccess, which picks a do* method by the current step. That method
 * sets the next step and sends the next request with the same handler, so the step must always be
 * set before each call. The normal path is create, createFile, newSlice, repeated uploadSlice,
 * polled check, then commit, and mIsLoop lets cancel() or a failure stop the chain.
 */
package com.youku.app.wanju.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.thx.loopj.http.JsonHttpResponseHandler;
import com.youku.base.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance tracks one upload at a time through mVideoInfo and mCallback, so a new upload()
 * call replaces the callback that later replies report to.
 */
public class Uploader implements IUploader {
    private final static String TAG = "upload";
    /**
     * Prefix of every token cache key ("clientId_md5") and passed to Apis.
     */
    private String mClientId;

    private String mAccessToken;
    /**
     * Read only in handleFailureMessage; when empty, a 1009 error goes straight to the callback.
     */
    private String mRefreshToken;
    private Context mContext;
    private Apis mApis;
    private UploadCallback mCallback;
    /**
     * Checked by onSuccess; while false every reply is ignored, which is how cancel() and failures
     * end the chain.
     */
    private boolean mIsLoop = false;
    private UploadVideoInfo mVideoInfo;
    /**
     * True only when upload() resumed from a cached token; doCheck restarts slicing on status 4
     * only in that case.
     */
    private boolean mIsBreakUpload = false;

    public Uploader(Context context, String clientId) {
        mContext = context;
        mClientId = clientId;
        mApis = new Apis(context, mClientId);
    }

    public Uploader(String clientId, String clientsecret) {
    }

    @Override
    public synchronized void upload(String accessToken, Map<String, String> fileParams,
            UploadCallback callback) {
        mCallback = callback;
        mAccessToken = accessToken;
        mIsLoop = true;
        mIsBreakUpload = false;
        if (TextUtils.isEmpty(accessToken)) {
            if (mCallback != null) {
                sendErrorCallback(null, Utils.getErrorMsg("SystemException",
                        "Necessary accessToken missing", 2002));
            }
        } else {
            // Only null is rejected here; empty title or file_name values pass.
            if (fileParams == null || (fileParams.get("title") == null)
                    || (fileParams.get("file_name") == null)) {
                sendErrorCallback(
                        null,
                        Utils.getErrorMsg("SystemException", "Necessary file title、file_name",
                                2000));
            } else {
                mVideoInfo = new UploadVideoInfo(fileParams);
                if (!mVideoInfo.checkUploadInfo()) {
                    sendErrorCallback(null, Utils.getErrorMsg("SystemException",
                            "The video clip does not exist", 2003));
                } else {
                    try {
                        // file_size must parse to a nonzero long: "" or "0" fail here, and "abc"
                        // throws NumberFormatException, which is caught below with the same error.
                        if (TextUtils.isEmpty(mVideoInfo.getUploadInfo().get("file_size"))
                                || Long.parseLong(mVideoInfo.getUploadInfo().get("file_size")) == 0) {
                            sendErrorCallback(mVideoInfo, Utils.getErrorMsg("SystemException",
                                    "The video file size is 0", 2003));
                            return;
                        }
                    } catch (Exception e) {
                        sendErrorCallback(mVideoInfo, Utils.getErrorMsg("SystemException",
                                "The video file size is 0", 2003));
                        return;
                    }
                    // 检测是否已经上传到服务端，
                    String uploadToken = UploadTokenCache.getUploadToken(mContext, mClientId + "_"
                            + mVideoInfo.getUploadInfo().get("file_md5"));
                    Logger.d(TAG, "check is upload = " + !TextUtils.isEmpty(uploadToken));
                    if (TextUtils.isEmpty(uploadToken)) {
                        // 没有记录
                        mVideoInfo.setStep(1);
                        mApis.create(accessToken, fileParams, new HttpResponseHandler(mVideoInfo));
                    } else {
                        // A usable entry must split into exactly two parts; "tok__" splits to one
                        // part because split drops trailing empty strings, so it falls back to
                        // create.
                        String[] token = uploadToken.split("__");
                        if (token.length == 2) {
                            // 有记录，跳过upload和create步骤，直接走到check步骤,更新upload_token和uploadServerUri
                            Log.d(TAG, "upload has upload,use uploadtoken to upload");
                            mVideoInfo.setUploadToken(token[0]);
                            mVideoInfo.setUploadServerUri(token[1]);
                            mVideoInfo.setStep(2);
                            mIsBreakUpload = true;
                            // Ends on step 5 so the first reply of a resumed upload is handled by
                            // doCheck.
                            mVideoInfo.setStep(5);
                            String uploadServerUri = mVideoInfo.getUploadServerUri();
                            if (uploadServerUri == null) {
                                if (callback != null) {
                                    sendErrorCallback(mVideoInfo, Utils.getErrorMsg(
                                            "ConnectException", "connect exception", 2001));
                                }
                            } else {
                                // For a resumed upload, the check status decides whether to
                                // commit, poll again, or start a new slice.
                                mApis.check(mVideoInfo.getUploadToken(),
                                        mVideoInfo.getUploadServerUri(),
                                        new HttpResponseHandler(mVideoInfo));
                            }
                        } else {
                            // 记录错误，直接返回走到create步骤
                            mVideoInfo.setStep(1);
                            mApis.create(accessToken, fileParams,
                                    new HttpResponseHandler(mVideoInfo));
                        }
                    }
                }
            }
        }

    }

    @Override
    public void cancel() {
        mIsLoop = false;
        if (mVideoInfo != null)
            mVideoInfo.setCancel(true);
    }

    /**
     * login 操作后返回的结果
     */
    private void doLogin(int statusCode, JSONObject result, HttpResponseHandler handler) {
        // Step 0 reply: saves the new access token in mAccessToken, which later create and commit
        // calls use, then moves on to create.
        UploadVideoInfo videoInfo = handler.getUploadVideoInfo();
        try {
            mAccessToken = result.getString("access_token");
            videoInfo.setStep(1);
            Log.d(TAG, "upload login success, to create");
            mApis.create(mAccessToken, videoInfo.getUploadInfo(), handler);
        } catch (JSONException e) {
            Log.e(TAG, "upload login error", e);
            // A reply without access_token ends the chain with error 2004.
            parseError(videoInfo);
        }
    }

    /**
     * create 操作后返回的结果
     */
    private void doCreate(int statusCode, JSONObject result, HttpResponseHandler handler) {
        UploadVideoInfo videoInfo = handler.getUploadVideoInfo();
        try {
            // Both fields are required; if either is missing, JSONException leads to parseError
            // and error 2004.
            videoInfo.setUploadToken(result.getString("upload_token"));
            videoInfo.setUploadServerUri(result.getString("upload_server_uri"));

            // optString gives "" when the field is absent, so absence takes the normal createFile
            // branch.
            String ifInstantUpload = result.optString("instant_upload_ok");
            String uploadServerUri = videoInfo.getUploadServerUri();
            if (TextUtils.isEmpty(uploadServerUri)) {
                sendErrorCallback(mVideoInfo,
                        Utils.getErrorMsg("ConnectException", "connect exception", 2001));
            } else {
                // When instant_upload_ok matches this literal, no file bytes are sent and step 5
                // sends the reply to doCheck.
                if ("yse".equals(ifInstantUpload)) {
                    Log.d(TAG, "upload create success and instant upload ok, to check");
                    videoInfo.setStep(5); // 走instantUpload,直接做check
                    mApis.check(videoInfo.getUploadToken(), videoInfo.getUploadServerUri(), handler);
                } else {
                    videoInfo.setStep(2);
                    // 去创建文件
                    Log.d(TAG, "upload create success and wait to upload, to create file");
                    // Sends the file_size and ext values from the upload info; step 2 routes the
                    // reply to doCreateFile.
                    mApis.createFile(videoInfo.getUploadToken(),
                            videoInfo.getUploadInfo().get("file_size"), videoInfo.getUploadInfo()
                                    .get("ext"), videoInfo.getUploadServerUri(), handler);
                    // 缓存记录
                    UploadTokenCache.saveUploadToken(mContext, mClientId + "_"
                            + videoInfo.getUploadInfo().get("file_md5"),
                            result.getString("upload_token") + "__"
                                    + result.getString("upload_server_uri"));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "upload create error", e);
            parseError(videoInfo);
        }
    }

    /**
     * create file 操作后返回的结果
     */
    private void doCreateFile(int statusCode, JSONObject result, HttpResponseHandler handler) {
        UploadVideoInfo videoInfo = handler.getUploadVideoInfo();
        Log.d(TAG,
                "upload create file success, to doSilce, title="
                        + videoInfo.getUploadInfo().get("file_name")
                        + ",uri=" + videoInfo.getUploadServerUri());
        // The reply body is not read; step 3 routes the newSlice reply to doSlice.
        videoInfo.setStep(3);
        String uploadServerUri = videoInfo.getUploadServerUri();
        if (TextUtils.isEmpty(uploadServerUri)) {
            sendErrorCallback(mVideoInfo,
                    Utils.getErrorMsg("ConnectException", "connect exception", 2001));
        } else {
            mApis.newSlice(videoInfo.getUploadToken(), uploadServerUri, handler);
        }
    }

    /**
     * upload slice 操作后返回的结果
     */
    private void doSlice(int statusCode, JSONObject result, HttpResponseHandler handler) {
        // Handles replies from both newSlice (step 3) and uploadSlice (step 4); each reply names
        // the next byte range to send.
        UploadVideoInfo videoInfo = handler.getUploadVideoInfo();
        Map<String, String> params = new HashMap<String, String>();
        try {
            int sliceTaskId = result.getInt("slice_task_id");
            boolean finish = result.getBoolean("finished");
            // The value is discarded, but a missing transferred field still throws JSONException,
            // which gives error 2004.
            result.getLong("transferred");
            String offset = result.getString("offset");
            String length = result.getString("length");

            if (mCallback != null) {
                long offsetSize = Long.parseLong(offset);
                // Progress is reported only for 0 < offset < file size. For example, offset
                // 2,500,000 of 10,000,000 gives 100*2,500,000/10,000,000 = 25; multiplying before
                // dividing keeps integer precision.
                if (offsetSize > 0
                        && (offsetSize < Long.parseLong(videoInfo.getUploadInfo().get("file_size")))) {
                    Log.e("DD", "offsetSize=" + offsetSize + ",fileSize="
                            + videoInfo.getUploadInfo().get("file_size") + "filePath="
                            + videoInfo.getUploadInfo().get("file_name") + ",program="
                            + (int) (100 * offsetSize / Long.parseLong(videoInfo.getUploadInfo().get(
                                    "file_size"))));
                    mCallback.onProgressUpdate(
                            (int) (100 * offsetSize / Long.parseLong(videoInfo.getUploadInfo().get(
                                    "file_size"))),
                            videoInfo.getUploadInfo().get("file_name"));
                }
            }
            String uploadServerUri = videoInfo.getUploadServerUri();
            if (TextUtils.isEmpty(uploadServerUri)) {
                sendErrorCallback(mVideoInfo,
                        Utils.getErrorMsg("ConnectException", "connect exception", 2001));
            } else {
                // Either a finished flag or a slice_task_id of 0 ends slicing and moves on to
                // polling check.
                if (finish == true || sliceTaskId == 0) {
                    Log.d(TAG, "upload doSlice success and upload finish=" + finish
                            + ",or sliceTaskId=" + sliceTaskId + ", to check");
                    videoInfo.setStep(5);
                    mApis.check(videoInfo.getUploadToken(), uploadServerUri, handler);
                } else {
                    // The server's slice task id, offset and length are echoed back with the
                    // bytes.
                    params.put("slice_task_id", String.valueOf(sliceTaskId));
                    params.put("offset", offset);
                    params.put("length", length);
                    Log.d(TAG, "upload doSlice success, to do next Slice,offset=" + offset
                            + ",length=" + length);
                    videoInfo.setStep(4);
                    // The slice bytes come from Utils.readSliceData, using file_name and the
                    // offset and length parsed from this reply.
                    mApis.uploadSlice(videoInfo.getUploadToken(), uploadServerUri, params,
                            Utils.readSliceData(videoInfo.getUploadInfo().get("file_name"),
                                    Long.parseLong(offset), Integer.parseInt(length)), handler);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "doSlice error");
            parseError(videoInfo);
        }
    }

    /**
     * doChekc 操作后返回的结果
     */
    private void doCheck(int statusCode, JSONObject result, HttpResponseHandler handler) {
        UploadVideoInfo videoInfo = handler.getUploadVideoInfo();
        Log.e(TAG, "doCheck,result=" + result);
        try {
            // For this error code the cached token is dropped and the upload restarts at create
            // with mAccessToken, keeping the same handler.
            if (result.has("error")
                    && (result.getJSONObject("error").optInt("code") == 120010223)) {
                // 认证失败
                Log.e(TAG, "upload token expire, new upload agint");
                Log.e(TAG,
                        "check error,removeToken,title="
                                + videoInfo.getUploadInfo().get("file_name"));
                UploadTokenCache.removeUploadToken(mContext, mClientId + "_"
                        + videoInfo.getUploadInfo().get("file_md5"));
                videoInfo.setStep(1);
                mApis.create(mAccessToken, videoInfo.getUploadInfo(), handler);
            } else {
                // Both status and upload_server_ip are required; the IP is stored for the commit
                // request.
                int status = result.getInt("status");
                videoInfo.setUploadServerIp(result.getString("upload_server_ip"));
                Log.d(TAG, "upload doCheck success, status=" + status);
                switch (status) {
                    // Step 6 routes the commit reply to doSuccess.
                    case 1: // success get vid, commit
                        videoInfo.setStep(6);
                        Log.d(TAG, "upload doCheck success, to commit");
                        mApis.commit(mAccessToken, videoInfo.getUploadToken(),
                                videoInfo.getUploadServerIp(), handler);
                        break;
                    case 2: // uploading, check again
                    case 3: // exception, check again
                        videoInfo.setStep(5);
                        try {
                            Log.d(TAG, "upload doCheck success, wait upload success, thread sleep and doCheck");
                            // Sleeps 10 seconds on the thread delivering the reply before polling
                            // again; polling repeats while status stays 2 or 3 and mIsLoop holds.
                            // An interrupt stops the chain without a callback.
                            Thread.sleep(10000);
                            mApis.check(videoInfo.getUploadToken(),
                                    videoInfo.getUploadServerUri(), handler);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "upload wait upload thread error");
                            mIsLoop = false;
                        }
                        break;
                    case 4: // no exist, resume with a new slice
                        // Restarts slicing only for a resumed upload; otherwise no request follows
                        // and no callback is made.
                        if (mIsBreakUpload) {
                            videoInfo.setStep(3);
                            mApis.newSlice(videoInfo.getUploadToken(),
                                    videoInfo.getUploadServerUri(), handler);
                        }
                        break;
                    // Any other status ends the chain without a callback.
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "upload doCheck error", e);
            parseError(videoInfo);
        }
    }

    private void doRefreshToken(int statusCode, JSONObject result, HttpResponseHandler handler) {

    }

    /**
     * doCommit 操作后返回的结果
     */
    private void doSuccess(int statusCode, JSONObject result, HttpResponseHandler handler) {
        // Commit reply: removes the cache entry so the same file starts fresh next time, reports
        // 100 percent, then passes the full result to onSuccess.
        Log.d(TAG, "upload all success, result=" + result.toString());
        UploadVideoInfo videoInfo = handler.getUploadVideoInfo();
        Log.e(TAG, "doSuccess,removeToken,title=" + videoInfo.getUploadInfo().get("file_name"));
        UploadTokenCache.removeUploadToken(mContext,
                mClientId + "_" + videoInfo.getUploadInfo().get("file_md5"));
        if (mCallback != null) {
            mCallback.onProgressUpdate(100, videoInfo.getUploadInfo().get("file_name"));
            mCallback.onSuccess(result, videoInfo.getUploadInfo().get("file_name"));
        }
        // After success, getVideoInfo returns null.
        mVideoInfo = null;
    }

    /**
     * Shared end for malformed replies: stops the chain and reports error 2004 for the given
     * video.
     */
    private void parseError(UploadVideoInfo videoInfo) {
        mIsLoop = false;
        sendErrorCallback(videoInfo, Utils.getErrorMsg("SystemException",
                "Service exception occured", 2004));
    }

    public UploadVideoInfo getVideoInfo() {
        // Null before any upload() call and after a successful commit.
        return mVideoInfo;
    }

    /**
     * One handler is made per upload() start and reused for every request in the chain, so all
     * replies share one UploadVideoInfo and its step.
     */
    class HttpResponseHandler extends JsonHttpResponseHandler {
        private UploadVideoInfo videoInfo;

        HttpResponseHandler(UploadVideoInfo videoInfo) {
            this.videoInfo = videoInfo;
        }

        public UploadVideoInfo getUploadVideoInfo() {
            return videoInfo;
        }

        @Override
        protected void handleFailureMessage(Throwable e, String errorResponse) {
            // Every failure clears mIsLoop, so any reply that arrives later is ignored.
            super.handleFailureMessage(e, errorResponse);
            mIsLoop = false;
            // A network IOException (not an HTTP status error) reports 2001 and keeps the cached
            // token, so a later upload() of the same file can resume.
            if (!(e instanceof HttpResponseException) && e instanceof IOException) {
                Log.e(TAG, "upload error, connect exception");
                sendErrorCallback(videoInfo,
                        Utils.getErrorMsg("ConnectException", "connect exception", 2001));
            } else {
                try {
                    JSONObject response = new JSONObject(errorResponse);
                    JSONObject error = response.getJSONObject("error");
                    Log.e(TAG, "upload error, errorString=" + errorResponse);
                    // Error code 1009 saves the current step with setExpireStep and switches to
                    // step 7, then either requests a refresh with this handler or reports the raw
                    // body.
                    if (error.optInt("code") == 1009) {
                        videoInfo.setExpireStep(videoInfo.getStep());
                        videoInfo.setStep(7);
                        if (!TextUtils.isEmpty(mRefreshToken)) {
                            mApis.refreshToken(mRefreshToken, this);
                        } else {
                            sendErrorCallback(videoInfo, errorResponse.toString());
                        }
                    } else {
                        // Any other server error reports the raw body and removes the cache entry,
                        // so the next upload of this file starts at create.
                        sendErrorCallback(videoInfo, errorResponse.toString());
                        Log.e(TAG, "error, clean token cache");
                        Log.e(TAG,
                                "error,remove token,title=" + videoInfo.getUploadInfo().get("file_name"));
                        UploadTokenCache.removeUploadToken(mContext, mClientId + "_"
                                + videoInfo.getUploadInfo().get("file_md5"));
                    }
                } catch (JSONException e1) {
                    // A non-JSON body, or one without an error object, becomes error 2004.
                    parseError(videoInfo);
                }
            }
        }

        @Override
        public void onSuccess(int statusCode, JSONObject result) {
            // Steps 3 and 4 share doSlice; a step outside 0–7 matches no case and the reply is
            // ignored.
            if (mIsLoop) {
                switch (videoInfo.getStep()) {
                    case 0:
                        doLogin(statusCode, result, this);
                        break;
                    case 1:
                        doCreate(statusCode, result, this);
                        break;
                    case 2:
                        doCreateFile(statusCode, result, this);
                        break;
                    case 3:
                        doSlice(statusCode, result, this);
                        break;
                    case 4:
                        doSlice(statusCode, result, this);
                        break;
                    case 5:
                        doCheck(statusCode, result, this);
                        break;
                    case 6:
                        doSuccess(statusCode, result, this);
                        break;
                    case 7:
                        doRefreshToken(statusCode, result, this);
                        break;
                }
            }
        }
    }

    private void sendErrorCallback(UploadVideoInfo videoInfo, String errString) {
        // errString must be JSON text; if parsing fails, only a stack trace is printed and the
        // callback is not called. The file name is sent when videoInfo is present, otherwise
        // "error".
        try {
            if (mCallback != null) {
                if (videoInfo != null) {
                    mCallback.onFailure(new JSONObject(errString), videoInfo.getUploadInfo().get(
                            "file_name"));
                } else {
                    mCallback.onFailure(new JSONObject(errString), "error");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
