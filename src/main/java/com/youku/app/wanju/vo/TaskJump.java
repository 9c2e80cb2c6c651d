/*
 * Base type holding a jump string; the empty constructor leaves jump null.
 */
package com.youku.app.wanju.vo;

public class TaskJump {

    public String jump;

    public TaskJump() {
    }

    public TaskJump(String jump) {
        this.jump = jump;
    }
}
