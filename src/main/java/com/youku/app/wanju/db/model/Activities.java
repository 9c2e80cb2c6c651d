/*
 * Holds one activity as a database-backed object, with a cover, text content and colours, jump and
 * share links, a time window and a launch-page display time.
 */
package com.youku.app.wanju.db.model;

import java.io.Serializable;

public class Activities extends DBObject {
    public long activity_id;
    public Cover cover;
    public Content content;
    public String jump_url;
    public String link;// 分享链接
    public long start_time;// 秒，0 表示不限
    public long end_time;// 秒，0 表示不限
    public int life_time;// 启动页展示秒数

    /**
     * Cover and Content are Serializable so that an Activities instance, which is Serializable
     * through DBObject, can be serialized together with them.
     */
    public static class Cover implements Serializable {
        public String url;
        public String boot_cover;// 启动页图片
        public String width;
        public String height;
    }

    public static class Content implements Serializable {
        public String name;
        public String description;
        public String font_color;
        public String background_color;
    }
}
