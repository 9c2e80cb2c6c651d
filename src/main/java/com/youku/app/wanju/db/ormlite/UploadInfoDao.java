/*
 * Queries UploadInfo rows of the logged-in user and repairs them once when a preference flag is
 * unset. getUnComplete and getUnEncode filter on the user id from LoginManager and return null
 * when no one is logged in or the query fails. getUnFinishCount and fixDb build on getUnComplete.
 * fixDb sets the flag before it repairs anything.
 */
package com.youku.app.wanju.db.ormlite;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.base.util.StringUtil;

import java.sql.SQLException;
import java.util.List;

public class UploadInfoDao extends BaseDao<UploadInfo, Integer> {
    public UploadInfoDao(Context context) {
        super(context);
    }

    public UploadInfoDao(OrmLiteDBHelper ormLiteDBHelper) {
        super(ormLiteDBHelper);
    }

    @Override
    public Dao<UploadInfo, Integer> getDao() throws SQLException {
        return ormLiteDBHelper.getDao(UploadInfo.class);
    }

    /**
     * 获得未完成的任务
     */
    public List<UploadInfo> getUnComplete() {
        List<UploadInfo> uploadInfos = null;
        String userId = LoginManager.getInstance().getUserId();
        // With no logged-in user the result is null, not an empty list.
        if (!TextUtils.isEmpty(userId)) {

            try {
                // Every row of this user with a status other than 6 counts as incomplete.
                uploadInfos = getDao().queryBuilder().where().ne("status", 6).and()
                                .eq("userId", userId).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return uploadInfos;
    }

    public int getUnFinishCount() {
        List<UploadInfo> uploadInfos = getUnComplete();
        // A null list, from no login or an error, counts as zero.
        return uploadInfos != null ? uploadInfos.size() : 0;
    }

    public List<UploadInfo> getUnEncode() {
        List<UploadInfo> uploadInfos = null;
        String userId = LoginManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            try {
                // Only status 5 rows of this user, ordered by id with the highest first.
                uploadInfos = getDao().queryBuilder().orderBy("id", false).where()
                                .eq("status", 5).and().eq("userId", userId).query();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return uploadInfos;
    }

    public boolean hasSame(UploadInfo uploadVideo) {
        // True when a row with the same id exists; the lookup runs twice, once for the log line
        // and once for the result. False also on error.
        try {
            Log.d("DD", "hasSame=" + (queryById("id", String.valueOf(uploadVideo.getId())) != null));
            return queryById("id", String.valueOf(uploadVideo.getId())) != null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据id删除云端视屏
     */
    public int deleteVideo(VideoInfo video) {
        try {
            // Prefers the local database id; only when it is 0 or below does it match on the
            // remote videoId. With neither, nothing is deleted and -1 is returned, as on error.
            if (video.getId() > 0) {
                DeleteBuilder<UploadInfo, Integer> builder = getDao().deleteBuilder();
                builder.where().eq("video_db_id", video.getId());

                return builder.delete();
            } else if (!TextUtils.isEmpty(video.videoId)) {
                DeleteBuilder<UploadInfo, Integer> builder = getDao().deleteBuilder();
                builder.where().eq("video_id", video.videoId);
                return builder.delete();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Synchronized, and the flag is set before the work, so the repair runs at most once even when
     * called again or concurrently; rows left unrepaired by a crash midway are not retried.
     */
    public synchronized void fixDb() {
        if (!PreferenceManager.isFixAliyun()) {
            Log.e("DD", "fixdb");
            PreferenceManager.setFixAliyun(true);

            List<UploadInfo> uploadings = getUnComplete();
            if (!StringUtil.isNull(uploadings)) {
                if (uploadings != null) {
                    for (UploadInfo uploadInfo : uploadings) {
                        // Partial progress is reset to 0, and status 5 becomes 6. Each changed
                        // object is written back to the database.
                        if (uploadInfo.getUploadPercent() < 100) {
                            uploadInfo.setUploadPercent(0);
                        }
                        if (uploadInfo.getStatus() == 5) {
                            uploadInfo.setStatus(6);
                        }
                        try {
                            // Every row is written back, changed or not, each in its own try, so
                            // one failed update does not stop the others.
                            getDao().update(uploadInfo);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }

    }
}
