/*
 * One task: its type, texts, icon, progress and button, plus the jump from TaskJump.
 */
package com.youku.app.wanju.vo;

public class TaskInfo extends TaskJump {

    public int type;// 101: 签到
    public String title;
    public String tip;
    public String desc;
    public String icon;
    public TaskProgress progress;
    public TaskButton button;

    /**
     * True once progress reaches total, e.g. 3 of 3; a missing progress object counts as
     * incomplete.
     */
    public boolean isComplete() {
        return progress != null && progress.progress >= progress.total;
    }
}
