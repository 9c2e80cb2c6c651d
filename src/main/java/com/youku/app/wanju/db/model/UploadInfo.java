/*
 * Records one upload job in the db_upload table. It stores who owns the job, its status and
 * progress, the video file with its metadata, the material and series it came from, and the ids
 * returned once the upload is done. Lyrics and subtitles are stored as serialized blobs, so
 * LyricBean and SubtitleData must stay Serializable and able to read rows that were already
 * written. The fields are reached through plain getters and setters. Equality and hashing use only
 * the inherited id, so separate instances loaded for the same row compare equal and collapse into
 * one entry in sets and maps.
 */
package com.youku.app.wanju.db.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.youku.app.wanju.record.bean.SubtitleData;
import com.youku.app.wanju.record.lyric.LyricBean;

import java.util.ArrayList;

@DatabaseTable(tableName = "db_upload")
public class UploadInfo extends DBObject {
    @DatabaseField
    private String userId;
    @DatabaseField
    private int status;
    @DatabaseField
    private int uploadPercent;
    @DatabaseField
    private String title;
    @DatabaseField
    private String desc;
    @DatabaseField
    private String cover;
    @DatabaseField
    private String filePath;
    @DatabaseField
    private long size;
    @DatabaseField
    private int duration;
    @DatabaseField
    private long createTime;
    @DatabaseField
    private int type;
    @DatabaseField
    private int channel;
    @DatabaseField
    private String dialect;
    @DatabaseField
    private String mid;// 素材id
    @DatabaseField
    private String rid;// 专区id
    @DatabaseField
    private String roles;
    @DatabaseField
    private String series;
    @DatabaseField
    private int flagSync;
    /**
     * The Java field names differ from the column names, so any query or delete by column has to
     * name video_id and video_db_id rather than vid and videoDbId.
     */
    @DatabaseField(columnName = "video_id")
    private String vid;// 上传后的视频id
    @DatabaseField(columnName = "video_db_id")
    private long videoDbId;
    @DatabaseField
    private String cloudId;// 提交后的作品id
    @DatabaseField
    private String detailUrl;
    @DatabaseField
    private String lyricPath;
    /**
     * The whole list is written and read as one serialized blob, so it cannot be queried by its
     * contents, and changing the serialized form of LyricBean can make older rows fail to load.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<LyricBean> lyricList;
    /**
     * Also stored as a serialized blob, with the same compatibility rule as the lyric list.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SubtitleData subtitle;
    /**
     * Starts as true on a new instance; when a row is loaded, ORMLite overwrites it with the
     * stored column value.
     */
    @DatabaseField
    private boolean isUploadSubtitle = true;

    /**
     * An upload counts as submitted once cloudId holds text; a null or empty cloudId means it has
     * not been submitted yet.
     */
    public boolean isCloud() {
        return !TextUtils.isEmpty(cloudId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUploadPercent() {
        return uploadPercent;
    }

    public void setUploadPercent(int uploadPercent) {
        this.uploadPercent = uploadPercent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getDialect() {
        return dialect;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public int getFlagSync() {
        return flagSync;
    }

    public void setFlagSync(int flagSync) {
        this.flagSync = flagSync;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    /**
     * Returns the stored list itself, so any change made through it is included the next time the
     * row is saved.
     */
    public ArrayList<LyricBean> getLyricList() {
        return lyricList;
    }

    public void setLyricList(ArrayList<LyricBean> lyricList) {
        this.lyricList = lyricList;
    }

    public SubtitleData getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(SubtitleData subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isUploadSubtitle() {
        return isUploadSubtitle;
    }

    public void setUploadSubtitle(boolean isUploadSubtitle) {
        this.isUploadSubtitle = isUploadSubtitle;
    }

    /**
     * The same upload read at different times is one object per read, so rows are matched by id.
     */
    @Override
    public boolean equals(Object o) {
        // The instanceof check also rejects null, and a subclass instance with the same id still
        // counts as equal.
        if (!(o instanceof UploadInfo)) {
            return false;
        }
        // Two objects that have not been saved both hold id 0, so they compare equal to each
        // other.
        return getId() == ((UploadInfo) o).getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits, so equal ids give equal hashes. For example, id 5
        // hashes to 5, and id 2^32 becomes (2^32 XOR 1) cut to an int, which is 1.
        return (int) (getId() ^ (getId() >>> 32));
    }
}
