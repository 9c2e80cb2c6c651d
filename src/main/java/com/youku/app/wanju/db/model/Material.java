/*
 * Describes a downloadable material kept in its own ORMLite table. Only the annotated fields are
 * persisted; the related products, the editor, the local output path, the deleted flag and the
 * download task exist only in memory. Roles are persisted as JSON text in roleJson, and getRoles
 * parses them back lazily and caches the list in the roles field. The JSON key download_url fills
 * downloadUrl.
 */
package com.youku.app.wanju.db.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.youku.base.download.entity.DownloadEntry;

import java.io.Serializable;
import java.util.List;

@DatabaseTable
public class Material extends DBObject {
    @DatabaseField
    private String title;
    @DatabaseField
    public String cover;
    @DatabaseField
    public int type;// 1-角色素材 2-演员素材
    @DatabaseField
    public int category;// 类别
    @DatabaseField
    public int duration;
    @DatabaseField
    public String rid;// 专区id
    @DatabaseField
    public String seriesTitle;// 专区标题
    @DatabaseField
    @SerializedName("download_url")
    private String downloadUrl;
    @DatabaseField
    public String video_url;// 预览视频
    @DatabaseField
    public String repo_cover;
    @DatabaseField
    public int lines_count;// 台词份数
    @DatabaseField
    public String integrity;// 素材文件md5
    @DatabaseField
    public long create_time;
    @DatabaseField
    public long update_time;// 秒
    @DatabaseField
    public String roleJson;// roles 的json，本地保存用
    private List<Role> roles;

    public Products reco_products;
    public Products rank_products;
    public ItemUserInfo materialEditor;

    public String outputPath;// 下载完成后的本地文件
    public boolean isDeleted;
    public DownloadEntry downloadEntry;// 下载任务，运行时从下载管理器获取

    public String getTitle() {
        return title;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * A material read back from the database has only roleJson, so the list is parsed from it.
     */
    public List<Role> getRoles() {
        // Parses only while roles is unset and roleJson has text. A null or empty roleJson leaves
        // the result null. Once a list is cached, it is returned even if roleJson is later
        // changed.
        if (roles == null && !TextUtils.isEmpty(roleJson)) {
            // The anonymous TypeToken subclass keeps the generic List<Role> type, so Gson builds
            // Role elements rather than generic maps.
            roles = new Gson().fromJson(roleJson, new TypeToken<List<Role>>() {
            }.getType());
        }
        return roles;
    }

    /**
     * Holds a product total and its video list. None of this is stored in the Material table,
     * because reco_products and rank_products carry no database annotation.
     */
    public static class Products implements Serializable {
        public int total;
        @SerializedName("msg_list")
        private List<VideoInfo> videoInfoList;

        public List<VideoInfo> getVideoInfoList() {
            return videoInfoList;
        }
    }
}
