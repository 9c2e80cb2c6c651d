/*
 * ORMLite-mapped record of one finished recording, stored in table db_record_output. Each
 * @DatabaseField member is a column, the lists and subtitles are written as Java-serialized blobs,
 * and material is a required foreign key loaded with each row. Fields without the annotation (the
 * check flag, enum lyric type, lyric path and edit-cache subtitle) exist only in memory. The lyric
 * type is kept in two forms, an enum and its persisted name string. syncFlag is a bit set tested
 * by the static helpers.
 */
package com.youku.app.wanju.record.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.youku.app.wanju.db.model.DBObject;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.record.lyric.LyricBean;
import com.youku.app.wanju.record.player.ISubTitlePlayer;

import java.util.ArrayList;

@DatabaseTable(tableName = "db_record_output")
public class RecordOutput extends DBObject{

    @DatabaseField
    private String title;
    @DatabaseField
    private String desc;
    @DatabaseField
    private String videoPath;//编辑后输出的高清视频
    @DatabaseField
    private String dialect;
    @DatabaseField
    private String localCover;
    /**
     * The whole list is stored as one serialized blob, so LyricBean must stay Serializable and
     * compatible for existing rows to load.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<LyricBean> lyricList;
    @DatabaseField
    private int roleType;
    @DatabaseField
    private int recordDuration;
    @DatabaseField
    private int duration;
    /**
     * Both RecordData lists are stored as serialized blobs under the same Serializable
     * requirement.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<RecordData> recordDataList;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<RecordData> cameraDataList;
    @DatabaseField
    private String bgmPath;
    /**
     * Both volumes start at −1 rather than 0, so a row that never set them keeps −1.
     */
    @DatabaseField
    private float bgmVolume = -1;
    @DatabaseField
    private float recordVolume = -1;
    @DatabaseField
    private String properyPath;
    @DatabaseField
    private String outputPath;//编辑后完成输出的视频
    @DatabaseField
    private long createTime;
    @DatabaseField
    private String cover;
    @DatabaseField
    private String roleStr;
    /**
     * Not persisted, so every object loaded from the database starts with false.
     */
    private boolean isCheck;
    @DatabaseField
    private long selectCoverPosition = 0;
    /**
     * Stored as column material_id, which cannot be null. foreignAutoRefresh loads the full
     * Material whenever this row is queried.
     */
    @DatabaseField(canBeNull = false, foreign = true, columnName = "material_id", foreignAutoRefresh = true)
    private Material material;
    /**
     * The default 7 is 1|2|4, so all three sync bits are set.
     */
    @DatabaseField
    private int syncFlag = 7;
    
    /**
     * Defaults to TYPE_DUB, value 1.
     */
    @DatabaseField
    private int recordType = TYPE_DUB;
    
    public static final int TYPE_DUB = 1;
    public static final int TYPE_FACE = 2;
    public static final int TYPE_DUB_FACE = 3;
    
    /**
     * Persisted form of lyricType: the enum constant's name.
     */
    @DatabaseField
    private String lyricValue;//LYRIC_TYPE
    
    /**
     * In-memory cache, rebuilt from lyricValue by getLyricType.
     */
    private ISubTitlePlayer.LYRIC_TYPE lyricType;
    
    private String mLyricPath;
    
    @DatabaseField
    private boolean isChangeLyric = true;
    
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SubtitleData subtitle;
    
    /**
     * Not persisted; only subtitle is saved with the row.
     */
    private SubtitleData editCacheSubtitle;
    
    @DatabaseField
    private boolean isUploadSubtitle = true;
    
    /**
     * Each flag is a distinct power of two, so several can be combined in one int.
     */
    public static final int SYNC_LOCAL = 1;//本地
    public static final int SYNC_YOUKU = 2;//优酷
    public static final int SYNC_YK_FAN = 4;//优酷玩聚粉丝
    
    /**
     * Each helper tests one bit. Example: syncFlag 5 is local and fan but not Youku.
     */
    public static boolean isSyncLocal(int syncFlag) {
        return (syncFlag & SYNC_LOCAL) != 0;
    }
    
    public static boolean isSyncYouku(int syncFlag) {
        return (syncFlag & SYNC_YOUKU) != 0;
    }
    
    public static boolean isSyncYkFan(int syncFlag) {
        return (syncFlag & SYNC_YK_FAN) != 0;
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
    public String getVideoPath() {
        return videoPath;
    }
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
    public int getRoleType() {
        return roleType;
    }
    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }
    public int getRecordDuration() {
        return recordDuration;
    }
    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }
    public int getDuration() {
        return duration;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }
    public ArrayList<RecordData> getRecordDataList() {
        return recordDataList;
    }
    public void setRecordDataList(ArrayList<RecordData> recordDataList) {
        this.recordDataList = recordDataList;
    }
    public ArrayList<RecordData> getCameraDataList() {
        return cameraDataList;
    }
    public void setCameraDataList(ArrayList<RecordData> cameraDataList) {
        this.cameraDataList = cameraDataList;
    }
    public String getProperyPath() {
        return properyPath;
    }
    public void setProperyPath(String properyPath) {
        this.properyPath = properyPath;
    }
    public long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public String getBgmPath() {
        return bgmPath;
    }
    public void setBgmPath(String bgmPath) {
        this.bgmPath = bgmPath;
    }
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
    
    public float getBgmVolume() {
        return bgmVolume;
    }
    public void setBgmVolume(float bgmVolume) {
        this.bgmVolume = bgmVolume;
    }
    public float getRecordVolume() {
        return recordVolume;
    }
    
    /**
     * Returns the same recordVolume field as getRecordVolume.
     */
    public float getUseVolume() {
        return recordVolume;
    }
    public void setRecordVolume(float recordVolume) {
        this.recordVolume = recordVolume;
    }
    public String getOutputPath() {
        return outputPath;
    }
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }
    public String getCover() {
        return cover;
    }
    public void setCover(String cover) {
        this.cover = cover;
    }
    public Material getMaterial() {
        return material;
    }
    public void setMaterial(Material material) {
        this.material = material;
    }
    public String getRoleStr() {
        return roleStr;
    }
    public void setRoleStr(String roleStr) {
        this.roleStr = roleStr;
    }
    public String getmLyricPath() {
        return mLyricPath;
    }
    public void setmLyricPath(String mLyricPath) {
        this.mLyricPath = mLyricPath;
    }
    public ISubTitlePlayer.LYRIC_TYPE getLyricType() {
        // Parses lazily on first use. It returns null when lyricValue is null or empty, and
        // Enum.valueOf throws IllegalArgumentException if the stored name matches no constant.
        if (lyricType == null && !TextUtils.isEmpty(lyricValue)) {
            lyricType = Enum.valueOf(ISubTitlePlayer.LYRIC_TYPE.class, lyricValue);
        }
        return lyricType;
    }
    public void setLyricType(ISubTitlePlayer.LYRIC_TYPE lyricType) {
        this.lyricType = lyricType;
        // Keeps both forms in step. A null argument throws NullPointerException at name().
        this.lyricValue = lyricType.name();
    }
    public String getLocalCover() {
        return localCover;
    }
    public void setLocalCover(String localCover) {
        this.localCover = localCover;
    }
    public String getLyricValue() {
        return lyricValue;
    }
    /**
     * The cached enum is not reset, so once getLyricType has run it keeps returning the earlier
     * value.
     */
    public void setLyricValue(String lyricValue) {
        this.lyricValue = lyricValue;
    }
    public long getSelectCoverPosition() {
        return selectCoverPosition;
    }
    
    public int getRecordType() {
        return recordType;
    }
    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }
    
    public int getSyncFlag() {
        return syncFlag;
    }
    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }
    /**
     * The default is 0 when this setter is never called.
     */
    public void setSelectCoverPosition(long selectCoverPosition) {
        this.selectCoverPosition = selectCoverPosition;
    }
    public String getDialect() {
        return dialect;
    }
    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public ArrayList<LyricBean> getLyricList() {
        return lyricList;
    }

    public void setLyricList(ArrayList<LyricBean> lyricList) {
        this.lyricList = lyricList;
    }

    public boolean isChangeLyric() {
        return isChangeLyric;
    }

    public void setChangeLyric(boolean isChangeLyric) {
        this.isChangeLyric = isChangeLyric;
    }

    public SubtitleData getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(SubtitleData subtitle) {
        this.subtitle = subtitle;
    }

    public SubtitleData getEditCacheSubtitle() {
        return editCacheSubtitle;
    }

    public void setEditCacheSubtitle(SubtitleData editCacheSubtitle) {
        this.editCacheSubtitle = editCacheSubtitle;
    }

    public boolean isUploadSubtitle() {
        return isUploadSubtitle;
    }

    public void setUploadSubtitle(boolean isUploadSubtitle) {
        this.isUploadSubtitle = isUploadSubtitle;
    }

    
    
}
