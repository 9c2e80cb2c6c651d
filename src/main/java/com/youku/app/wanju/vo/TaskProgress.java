/*
 * Progress toward a goal: the current count, the total and a description.
 */
package com.youku.app.wanju.vo;

public class TaskProgress {

    public int progress;
    public int total;
    public String desc;
}
