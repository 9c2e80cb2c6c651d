/*
 * A task's action button: a jump target, titles for its enabled and disabled states, and the
 * enabled flag. Gson reads the snake_case JSON names given in the annotations.
 */
package com.youku.app.wanju.vo;

import com.google.gson.annotations.SerializedName;

public class TaskButton {

    public String jump;
    @SerializedName("enable_title")
    public String enableTitle;
    @SerializedName("disable_title")
    public String disableTitle;
    @SerializedName("is_enable")
    public boolean isEnable;
}
