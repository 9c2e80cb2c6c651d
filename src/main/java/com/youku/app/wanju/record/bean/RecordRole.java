/*
 * Holds four strings for a role: its name, a sort name, and paths to an audio file and an image.
 * Nothing is checked or derived, and every field stays null until it is set.
 */
package com.youku.app.wanju.record.bean;

public class RecordRole {

    private String roleName;
    private String sortName;
    private String audioPath;
    private String imagePath;

    public String getRoleName() {
        return roleName;
    }
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
    public String getSortName() {
        return sortName;
    }
    public void setSortName(String sortName) {
        this.sortName = sortName;
    }
    public String getAudioPath() {
        return audioPath;
    }
    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }
    public String getImagePath() {
        return imagePath;
    }
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
