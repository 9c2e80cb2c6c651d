/*
 * Singleton that runs at most one upload at a time on a background thread. initByClient must come
 * first, because its context and client id build each Uploader. upload starts a thread that calls
 * onStart and then the Uploader with an inner callback. That callback clears the thread field, so
 * a later upload can start, and passes results on to the caller. A request made while an upload is
 * running fails at once with ERROR_UPLOAD_TASK_ONLY.
 */
package com.youku.app.wanju.upload;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtils {
    public static final String PARAM_FILEPATH = "file_name";
    
    private Context mContext;
    private String mClientId;
    private Uploader mUploader;
    private UploadCallback mUploadCallback;
    /**
     * Wraps the caller's callback; success and failure are forwarded and then followed by
     * onFinished.
     */
    private UploadCallback mInnerCallback = new UploadCallback(){

        @Override
        public void onSuccess(JSONObject result, String path) {
            mUploadThread = null;
            mUploadCallback.onSuccess(result,path);
            mUploadCallback.onFinished(path);
        }

        @Override
        public void onFailure(JSONObject result, String path) {
            Log.e("upload", "upload error,result="+result.toString());
            mUploadThread = null;
            mUploadCallback.onFailure(result,path);
            mUploadCallback.onFinished(path);
        }
        
        @Override
        public void onProgressUpdate(int update, String path) {             
            super.onProgressUpdate(update,path);
            if(mUploadCallback != null) {
                mUploadCallback.onProgressUpdate(update,path);
            }
        }
        
        // The caller gets only onFinished here, not onCancel.
        @Override
        public void onCancel(String path) {
            mUploadThread = null;
            mUploadCallback.onFinished(path);
        }
    };
    private Thread mUploadThread;
    
    private UploadUtils() {
        
    }
    
    private static UploadUtils sInstance = null;
    
    /**
     * Double-checked locking, so only the first call takes the lock to create the instance.
     */
    public static UploadUtils getInstance() {
        if(sInstance == null) {
            synchronized(UploadUtils.class) {
                if(sInstance == null) {
                    sInstance = new UploadUtils();
                }
            }
        }
        
        return sInstance;
    }
    
    public void initByClient(Context context,String clientId) {
        mClientId = clientId;
        mContext = context.getApplicationContext();
    }
    
    /**
     * synchronized so that the busy check and thread start cannot interleave with cancel or
     * another upload.
     */
    public synchronized void upload(final String accessToken,final Map<String,String> uploadInfo,final UploadCallback callback) {
        if(mUploadThread == null) {
            if(mUploader != null) {
                mUploader.cancel();
            }
            mUploader = new Uploader(mContext,mClientId);
            mUploadCallback = callback;
        }
        
        if(mUploadThread == null) {
            mUploadThread = new Thread(){
                @Override
                public void run() {
                    // Reads mUploader once; if cancel has already cleared it, the thread ends
                    // without uploading.
                    final Uploader uploader = mUploader;
                    if(uploader != null) {
                        if(mUploadCallback != null) {
                            mUploadCallback.onStart(uploadInfo.get(PARAM_FILEPATH));
                        }
                        uploader.upload(accessToken, uploadInfo, mInnerCallback);
                    }
                }
            };
            mUploadThread.start();
        } else {
            try {
                // Fails the new request on the caller's thread; the running upload and its
                // callback are left unchanged.
                callback.onFailure(new JSONObject(Utils.getErrorMsg("UploadTaskException","upload task only one thread",Config.ERROR_UPLOAD_TASK_ONLY)),uploadInfo.get("file_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Does nothing when no upload is running; clearing mUploadThread lets the next upload start at
     * once.
     */
    public synchronized void cancel() {
        if(mUploadThread != null) {
            mUploader.cancel();
            mUploader = null;
            if(!mUploadThread.isInterrupted()) {
                mUploadThread.interrupt();
            }
            mUploadThread = null;
        }
    }
    
}
