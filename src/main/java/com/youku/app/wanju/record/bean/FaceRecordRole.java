/*
 * Extends RecordRole with a mask path and a face location string, both stored exactly as given
 * without parsing or checks.
 */
package com.youku.app.wanju.record.bean;

public class FaceRecordRole extends RecordRole {
    
    private String maskPath;
    private String faceLocation;

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public String getFaceLocation() {
        return faceLocation;
    }

    public void setFaceLocation(String faceLocation) {
        this.faceLocation = faceLocation;
    }
    
}
