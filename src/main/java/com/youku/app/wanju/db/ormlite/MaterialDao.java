/*
 * Reads and writes Material rows through the ORMLite DAO that OrmLiteDBHelper supplies, using
 * BaseDao's query and delete helpers. Each method catches failures, prints the stack trace and
 * returns a sentinel instead of throwing: null for lookups and lists, -1 for writes. Callers must
 * therefore check results rather than catch exceptions.
 */
package com.youku.app.wanju.db.ormlite;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.youku.app.wanju.db.model.Material;

import java.sql.SQLException;
import java.util.List;

public class MaterialDao extends BaseDao<Material, Integer> {

    public MaterialDao(Context context) {
        super(context);
    }

    public MaterialDao(OrmLiteDBHelper ormLiteDBHelper) {
        super(ormLiteDBHelper);
    }

    @Override
    public Dao<Material, Integer> getDao() throws SQLException {
        return ormLiteDBHelper.getDao(Material.class);
    }

    /**
     * 从 id 读取
     */
    public Material findById(long id) {
        try {
            // The long id is passed as text and matched against the "id" column; null when no row
            // matches or the query fails.
            return queryById("id", id + "");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从 url 读取灵感
     */
    public Material findByUrl(String url) {
        try {
            // Several rows may share one download URL; only the first row the query returns is
            // used.
            List<Material> materilas = query("downloadUrl", url);

            if (materilas != null && materilas.size() > 0) {
                return materilas.get(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除灵感 from id
     */
    public int deleteById(long materialId) {
        try {
            // Delegates to BaseDao's two-argument deleteById with column "id"; -1 on any
            // exception.
            return deleteById("id", materialId + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 删除灵感 from List
     */
    public int deleteByList(List<Material> materialList) {
        try {
            // Returns BaseDao's delete result, or -1 on any exception.
            return delete(materialList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 新增或更新灵感
     */
    @Override
    public int saveOrUpdate(Material material) {
        try {
            // Looks up by primary key to choose between update and insert; the long id is cast to
            // int to fit the Integer key type, so an id beyond int range wraps to a different key.
            Material mate = getDao().queryForId((int) material.getId());

            if (mate != null) {
                return update(material);
            } else {
                return save(material);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取所有灵感列表
     */
    public List<Material> getAllMaterialList() {
        try {
            QueryBuilder<Material, Integer> qb = getDao().queryBuilder();
            qb.orderBy("create_time", false);// 按照时间逆序排列
            // Returns every row, newest create_time first; null on error.
            return qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
