/*
 * Receives upload events for a file path; subclasses must handle success and failure, and the
 * other hooks do nothing by default.
 */
package com.youku.app.wanju.upload;

import org.json.JSONObject;

public abstract class UploadCallback {
    public abstract void onSuccess(JSONObject jsonObject, String path);

    public abstract void onFailure(JSONObject jsonObject, String path);
    
    public void onStart(String path) {
    }
    
    public void onProgressUpdate(int update, String path) {
    }
    public void onFinished(String path) {
    }
    public void onCancel(String path) {
    }
}
