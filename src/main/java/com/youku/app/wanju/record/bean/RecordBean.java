/*
 * Carries a title and a zip file path; only the path can be read back.
 */
package com.youku.app.wanju.record.bean;

public class RecordBean {

    private String title;
    private String zipPath;

    public void setTitle(String title) {
        this.title = title;
    }
    public String getZipPath() {
        return zipPath;
    }
    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }
}
