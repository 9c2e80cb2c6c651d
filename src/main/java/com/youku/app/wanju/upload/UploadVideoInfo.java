/*
 * Carries the state of one video upload: a string map that arrives holding the file path under
 * "file_name" and that checkUploadInfo fills with "file_size", "file_md5" and "ext", plus a step,
 * a token and a server address that callers set as the upload goes on. The map is held rather than
 * copied, so entries added here also appear in the caller's map; those three entries exist only
 * after checkUploadInfo has returned true.
 */
package com.youku.app.wanju.upload;

import com.youku.base.security.MD5Util;

import java.io.File;
import java.util.Map;

public class UploadVideoInfo {
    /**
     * The same map object the constructor received; getUploadInfo returns that object too.
     */
    private Map<String, String> mUploadInfo;
    private int mStep;
    private int mExpireStep;
    private String mUploadToken;
    private String mUploadServerUri;
    private String mUploadServerIp;
    private boolean mIsCancel;

    public UploadVideoInfo(Map<String, String> uploadInfo) {
        mUploadInfo = uploadInfo;
    }

    /**
     * Checks that the file exists and adds its size, md5 and extension to the upload info.
     */
    public boolean checkUploadInfo() {
        File file = new File(mUploadInfo.get("file_name"));
        if (!file.isFile()) {
            return false;
        }
        mUploadInfo.put("file_size", String.valueOf(file.length()));
        mUploadInfo.put("file_md5", MD5Util.getFileMD5String(file));
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Takes the text after the last dot: "clip.mp4" gives "mp4", "a.tar.gz" gives "gz", and a
        // name without a dot gives "".
        mUploadInfo.put("ext", dot >= 0 ? name.substring(dot + 1) : "");
        return true;
    }

    public Map<String, String> getUploadInfo() {
        return mUploadInfo;
    }

    public int getStep() {
        return mStep;
    }

    public void setStep(int step) {
        mStep = step;
    }

    public void setExpireStep(int expireStep) {
        mExpireStep = expireStep;
    }

    public String getUploadToken() {
        return mUploadToken;
    }

    public void setUploadToken(String uploadToken) {
        mUploadToken = uploadToken;
    }

    public String getUploadServerUri() {
        return mUploadServerUri;
    }

    public void setUploadServerUri(String uploadServerUri) {
        mUploadServerUri = uploadServerUri;
    }

    public String getUploadServerIp() {
        return mUploadServerIp;
    }

    public void setUploadServerIp(String uploadServerIp) {
        mUploadServerIp = uploadServerIp;
    }

    public void setCancel(boolean cancel) {
        mIsCancel = cancel;
    }
}
