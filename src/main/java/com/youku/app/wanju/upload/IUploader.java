/*
 * Contract for starting an upload with a token, file info and callback, and for cancelling it.
 */
package com.youku.app.wanju.upload;

import java.util.Map;

public interface IUploader {
    public void upload(final String accessToken, final Map<String, String> uploadInfo, final UploadCallback callback);
    public void cancel();
}
