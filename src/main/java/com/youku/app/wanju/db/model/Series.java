/*
 * Holds a series with its covers, counts, favourite state and a jump target. The type field is
 * read as bit flags, so the value 3 marks both kinds of material.
 */
package com.youku.app.wanju.db.model;

public class Series extends DBObject {
    private String title;
    public int type;// 位标志：1-配音素材 2-大头秀素材
    public String desc;
    public String category;
    public String actor;
    public String author;// 导演
    public String big_cover;
    public String small_cover;
    public String link;// 分享链接
    public int material_count;
    public int product_count;
    public int is_favorite;// 1-已收藏
    public YoukuJump jumpto_youku;
    public long lastSyncTimeStamp;// 本地：上次同步时间

    public String getTitle() {
        return title;
    }
}
