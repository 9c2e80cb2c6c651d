/*
 * Stores and looks up UserInfo rows keyed by their uid column, using BaseDao's query, save and
 * delete helpers on the UserInfo DAO that getDao returns.
 */
package com.youku.app.wanju.db.ormlite;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.youku.app.wanju.db.model.UserInfo;

import java.sql.SQLException;

public class UserInfoDao extends BaseDao<UserInfo, Integer> {

	public UserInfoDao(Context context) {
		super(context);
	}

	public UserInfoDao(OrmLiteDBHelper dbHelper) {
		super(dbHelper);
	}

	@Override
	public Dao<UserInfo, Integer> getDao() throws SQLException {
		return ormLiteDBHelper.getDao(UserInfo.class);
	}

	/**
	 * Queries through the base class's queryById on the uid column. An SQLException is printed and
	 * gives null.
	 */
	public UserInfo getUserInfoByUid(String uid) {
		UserInfo userInfo = null;
		try {
			userInfo = queryById("uid", uid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * Copies the id of the stored row with the same uid onto the argument, so the save is aimed at
	 * that row's id. The caller's object is changed in place.
	 */
	public int saveOrUpdateUserInfo(UserInfo userInfo) {
		UserInfo localUser = getUserInfoByUid(userInfo.uid);
		if (localUser != null) {
			userInfo.setId(localUser.getId());
		}
		return saveOrUpdate(userInfo);
	}

	/**
	 * Returns -1 when no row matches the uid or the lookup throws; otherwise it returns delete's
	 * result for the found row.
	 */
	public int deleteUserInfoByUid(String uid) {
		try {
			UserInfo temp_userInfo = getUserInfoByUid(uid);
			if (temp_userInfo != null) {
				return delete(temp_userInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}
}
