/*
 * Head of a task list: title, description, avatar and points as strings, the tasks read from JSON
 * "task_list", and a jump inherited from TaskJump.
 */
package com.youku.app.wanju.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskHeader extends TaskJump {

    public String title;
    public String desc;
    public String avatar;
    public String points;
    @SerializedName("task_list")
    public List<TaskInfo> taskList;
}
