/*
 * Reads and marks VideoInfo rows through BaseDao's helpers and ORMLite query builders. Listings
 * hide rows whose isDel column is true, so marking isDel (uploadDel) removes a video from them
 * without deleting the row. Any SQLException is printed and turns into null or -1 instead of
 * reaching the caller.
 */
package com.youku.app.wanju.db.ormlite;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.youku.app.wanju.db.model.VideoInfo;

import java.sql.SQLException;
import java.util.List;

public class VideoInfoDao extends BaseDao<VideoInfo, Integer> {

	public VideoInfoDao(Context context) {
		super(context);
	}

	public VideoInfoDao(OrmLiteDBHelper ormLiteDBHelper) {
		super(ormLiteDBHelper);
	}

	@Override
	public Dao getDao() throws SQLException {
		return ormLiteDBHelper.getDao(VideoInfo.class);
	}

	/**
	 * Looks up by the video_id column; null if the query throws.
	 */
	public VideoInfo getVideoInfoByVideoId(String videoId) {
		VideoInfo videoInfo = null;
		try {
			videoInfo = queryById("video_id", videoId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return videoInfo;
	}

	/**
	 * orderBy with false sorts create_time descending, so the newest video comes first. The ne
	 * filter drops every row whose isDel is true. Returns null, not an empty list, when the query
	 * throws.
	 */
	public List<VideoInfo> getVideoList() {
		List<VideoInfo> unloadList = null;
		try {
			unloadList = getDao().queryBuilder()
					.orderBy("create_time", false).where()
					.ne("isDel", true).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return unloadList;
	}

	/**
	 * Same filter and order, limited to startTime <= create_time <= endTime, both bounds inclusive.
	 */
	public List<VideoInfo> getVideoListByCreateTime(long startTime, long endTime) {
		// Stays null if the query throws, as in getVideoList.
		List<VideoInfo> unloadList = null;
		try {
			unloadList = getDao().queryBuilder()
					.orderBy("create_time", false).where()
					.ge("create_time", startTime).and().le("create_time", endTime)
					.and().ne("isDel", true).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return unloadList;
	}

	/**
	 * A row with an id above 0 is written back as the object stands, so isDel must already be set
	 * on it. Otherwise every row sharing its video_id gets isDel = true. Returns the builder's row
	 * count, or -1 on an SQLException.
	 */
	public int uploadDel(VideoInfo videoInfo) {
		int state = -1;
		try {
			if (videoInfo.getId() > 0) {
				state = update(videoInfo);
			} else {
				UpdateBuilder updateBuilder = getDao().updateBuilder();
				updateBuilder.updateColumnValue("isDel", true);
				updateBuilder.where().eq("video_id", videoInfo.videoId);
				state = updateBuilder.update();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return state;
	}

	public VideoInfo getById(long record_id) {
		VideoInfo temp_targetModel = null;
		try {
			// The long id is turned into text for queryById, e.g. 42 becomes "42".
			temp_targetModel = queryById("id", record_id + "");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return temp_targetModel;
	}

}
