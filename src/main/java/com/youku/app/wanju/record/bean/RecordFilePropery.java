/*
 * Plain holder for a recording's name, media paths, lyric text and up to two roles, with get/set
 * pairs only. It has no persistence annotations and no behaviour beyond field access.
 */
package com.youku.app.wanju.record.bean;

public class RecordFilePropery {
    
    private String name;
    private String videoPath;
    private String editVideoPath;
    private String lyric;
    private String allAudioPath;
    /**
     * Typed as RecordRole, so a FaceRecordRole can also be stored here.
     */
    private RecordRole mRoleOne;
    private RecordRole mRoleTwo;
    /**
     * Set independently: the code does not derive it from, or check it against, which role fields
     * are non-null.
     */
    private int roleCount;
    
    
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getVideoPath() {
        return videoPath;
    }
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
    public String getEditVideoPath() {
        return editVideoPath;
    }
    public void setEditVideoPath(String editVideoPath) {
        this.editVideoPath = editVideoPath;
    }
    public String getLyric() {
        return lyric;
    }
    public void setLyric(String lyric) {
        this.lyric = lyric;
    }
    public String getAllAudioPath() {
        return allAudioPath;
    }
    public void setAllAudioPath(String allAudioPath) {
        this.allAudioPath = allAudioPath;
    }
    public RecordRole getRoleOne() {
        return mRoleOne;
    }
    public void setRoleOne(RecordRole roleOne) {
        mRoleOne = roleOne;
    }
    public RecordRole getRoleTwo() {
        return mRoleTwo;
    }
    public void setRoleTwo(RecordRole roleTwo) {
        mRoleTwo = roleTwo;
    }
    public int getRoleCount() {
        return roleCount;
    }
    public void setRoleCount(int roleCount) {
        this.roleCount = roleCount;
    }
    
    
    

}
