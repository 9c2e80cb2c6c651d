/*
 * Queries and deletes RecordOutput rows by their material_id column, using the DAO that
 * OrmLiteDBHelper supplies. Failures are printed and turned into 0, -1 or null instead of being
 * thrown.
 */
package com.youku.app.wanju.db.ormlite;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.record.bean.RecordOutput;

import java.sql.SQLException;
import java.util.List;

public class RecordOutputDao extends BaseDao<RecordOutput, Integer> {

    public RecordOutputDao(Context context) {
        super(context);
    }

    public RecordOutputDao(OrmLiteDBHelper ormLiteDBHelper) {
        super(ormLiteDBHelper);
    }

    @Override
    public Dao<RecordOutput, Integer> getDao() throws SQLException {
        return ormLiteDBHelper.getDao(RecordOutput.class);
    }

    /**
     * 查询灵感的record数量
     */
    public long getRecordCountByMaterial(Material material) {
        try {
            // Counts rows in the database instead of loading them; the Material's numeric id is
            // compared with material_id.
            long count = getDao().queryBuilder().where().eq("material_id", material.getId()).countOf();

            return count;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 0 on error, the same value as for a material with no records.
        return 0;
    }

    public int removeByMaterial(String materialID) {

        try {
            // Deletes every row whose material_id equals the given text; -1 on SQLException.
            return delete(new String[] { "material_id" }, new String[] { materialID });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 查询灵感的record
     */
    public List<RecordOutput> getRecordListByMaterial(String materialId) {
        try {
            // Takes the id as a string, unlike getRecordCountByMaterial, which passes the
            // Material's numeric id; null on error.
            List<RecordOutput> recordList = getDao().queryBuilder().where().eq("material_id", materialId).query();

            return recordList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
