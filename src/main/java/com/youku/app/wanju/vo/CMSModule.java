/*
 * A page module with a hide flag and properties that carry a jump string and task progress.
 */
package com.youku.app.wanju.vo;

public class CMSModule {

    public boolean hide;
    public Property property;

    public static class Property {
        public String jump;
        public TaskProgress progress;

        public boolean isFinish() {
            // Also true past the total, e.g. 4 of 3; false when there is no progress object.
            return progress != null && progress.progress >= progress.total;
        }
    }
}
