/*
 * Holds one video work as both the JSON layer and the local database see it: Gson fills the
 * fields, some under the wire names given by @SerializedName. The accessors turn stored ints and
 * optional fields into values callers can use. is_like and is_favorite are kept as ints where only
 * 1 means true, and their setters write 1 or 0. getVideoUrl, getProductId and getMaterialId each
 * fall back to a second source when the first is empty, and equals compares only the few fields
 * that change when a work is refreshed.
 */
package com.youku.app.wanju.db.model;

import com.google.gson.annotations.SerializedName;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoInfo extends DBObject {
    /** 状态：正常，不可同步时使用 */
    public static final int PRODUCT_STATUS_NORMAL = 0;
    /** 状态：已删除，不可同步时使用 */
    public static final int PRODUCT_STATUS_DELETED = 4;

    /**
     * Same key text as the constant of that name in VideoInfoTemp, so both types signal changes
     * under one key.
     */
    public static final String OBSERVER_VIDEOINFO_CHANGED = "OBSERVER_VIDEOINFO_CHANGED";
    @SerializedName("rid")
    public int showId; // 作品id，后台返回
    @SerializedName("mid")
    public int materialId;// 灵感id
    @SerializedName("vid")
    public String videoId; // 视频在aliyun的id
    @SerializedName("video_url")
    public String videoUrl; // 视频在aliyun的下载地址，由接口直接返回的字段
    public int status;// 1-草稿 2-暂存箱 3-发布删除 4-饶了我吧删除
    public int product_status;// 同步产品状态：0-正常（默认）
    /**
     * Private, so reads go through getProductId, which falls back to the inherited id when this is
     * null.
     */
    private String product_id;// 产品id
    public String title;// 作品标题，默认空
    public String roles;// 自定义角色名，默认空
    public int type;// 类型
    @SerializedName("author")
    public List<Author> authorList;// 作者信息
    public long create_time;// 创建时间
    public long update_time;// 更新时间
    public int likes = 0;// 获赞数，默认为0
    public int comments = 0;// 评论数，默认为0
    public int views;// 浏览数，默认为0
    public int is_like;// 是否喜欢
    public int is_favorite;// 是否收藏
    public long favorite_time;// 收藏时间
    @SerializedName("dur")
    public int duration;// 视频时长
    public String cover;// 封面地址
    public String desc;// 描述
    @SerializedName("link")
    public String shareLink; // 分享链接
    public String jump; // 活动分享
    public Editor editor;
    public Series series;// 合集
    public String like_uid;// 喜欢用户id
    public Material material; // 替代materialId
    public Activities activities;

    public long like_time;// 消息使用（喜欢时间）
    public long msg_id;// 消息使用（消息ID）
    public int is_read;// 消息是否已读
    public String msg_content;// 消息内容
    public long progress;// 播放进度
    public LiteUser like_user;// 喜欢我的用户信息
    public LiteUser comment_user;// 我的评论信息

    public int player_type;// 类型
    private long authorId;// 作者id
    public int pid;// 父Id
    public String comment_id;// 父评论id
    public CommentInfo comment_msg;// 评论的信息

    /**
     * Returns the direct URL, or videoId when StringUtil.isNull reports the URL empty; if both are
     * missing the result is videoId's value, which may be null.
     */
    public String getVideoUrl() {
        if (StringUtil.isNull(videoUrl)) {
            return videoId;
        }
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isFavorite() {
        return is_favorite == 1;
    }

    public boolean isPraised() {
        return is_like == 1;
    }

    public void setPraised(boolean praised) {
        this.is_like = praised ? 1 : 0;
    }

    public void setFavorite(boolean isFavorite) {
        is_favorite = isFavorite ? 1 : 0;
    }

    public String getProductId() {
        // String.valueOf turns the inherited id into text only when product_id is null; an empty
        // product_id is returned as it is. Example: product_id null and id 42 gives "42".
        return String.valueOf(product_id == null ? id : product_id);
    }

    public void setProductId(String productId) {
        product_id = productId;
    }

    public Author getAuthor() {
        // Only the first author is returned; null when StringUtil.isNull reports the list empty.
        return StringUtil.isNull(authorList) ? null : authorList.get(0);
    }

    // 作者数据处理
    public void addAuthor(Author author) {
        // The list is created on first add, so a payload without an author field still accepts
        // appends.
        if (authorList == null) {
            authorList = new ArrayList<Author>();
        }
        authorList.add(author);
    }

    // materialId处理
    public int getMaterialId() {
        // A positive materialId wins; otherwise the attached Material's id narrowed to int;
        // otherwise the raw materialId, 0 or below. Example: materialId 0 with material id 7 gives
        // 7.
        if (materialId > 0) {
            return materialId;
        } else if (material != null) {
            return (int) material.getId();
        }
        return materialId;
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not a VideoInfo goes to DBObject's equals.
        if (o == null || !(o instanceof VideoInfo)) {
            return super.equals(o);
        }
        // Equal only when id, update_time, views, likes and the favorite flag all match, so a
        // refreshed copy with a new like count is unequal while a changed title alone is not
        // noticed.
        return ((VideoInfo) o).getId() == this.getId() && ((VideoInfo) o).update_time == this.update_time
                        && this.views == ((VideoInfo) o).views && this.likes == ((VideoInfo) o).likes
                        && this.isFavorite() == ((VideoInfo) o).isFavorite();
    }
}
