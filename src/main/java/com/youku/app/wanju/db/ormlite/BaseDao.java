/*
 * Provides a generic data-access base over ORMLite. A subclass supplies the Dao through getDao,
 * and each method here builds its create, query, update or delete on that Dao. The helper is the
 * shared instance when one exists; otherwise a new one is built on the application context.
 * saveOrUpdate prints any SQLException and returns -1, while every other method passes the
 * exception up. Column values are wrapped in SelectArg, so they are bound as query arguments
 * rather than written into the SQL text.
 */
package com.youku.app.wanju.db.ormlite;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public abstract class BaseDao<T, ID> {

    protected OrmLiteDBHelper ormLiteDBHelper;

    public BaseDao(Context context) {
        // Builds the helper on the application context, so it does not keep a shorter-lived
        // context alive.
        this(OrmLiteDBHelper.getInstance() != null ? OrmLiteDBHelper.getInstance()
                        : new OrmLiteDBHelper(context.getApplicationContext()));
    }

    public BaseDao(OrmLiteDBHelper ormLiteDBHelper) {
        this.ormLiteDBHelper = ormLiteDBHelper;
    }

    public abstract Dao<T, ID> getDao() throws SQLException;

    public int save(T t) throws SQLException {
        // Returns the number of rows created, as reported by ORMLite.
        return getDao().create(t);
    }

    public int update(T t) throws SQLException {
        return getDao().update(t);
    }

    /**
     * Creates the row when its id is unset or unknown, else updates it. -1 on failure.
     */
    public int saveOrUpdate(T t) {
        try {
            return getDao().createOrUpdate(t).getNumLinesChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * First row whose column equals the value, or null.
     */
    public T queryById(String columnName, Object value) throws SQLException {
        // Any column can be given here, not only the id. queryForFirst returns null when no row
        // matches.
        return getDao().queryBuilder().where().eq(columnName, new SelectArg(value)).queryForFirst();
    }

    public List<T> query(String columnName, Object value) throws SQLException {
        return getDao().queryBuilder().where().eq(columnName, new SelectArg(value)).query();
    }

    public List<T> queryAll(String orderColumn, boolean ascending) throws SQLException {
        return getDao().queryBuilder().orderBy(orderColumn, ascending).query();
    }

    public long countOf() throws SQLException {
        return getDao().countOf();
    }

    public int delete(T t) throws SQLException {
        return getDao().delete(t);
    }

    public int delete(List<T> list) throws SQLException {
        return getDao().delete(list);
    }

    public int deleteById(String columnName, String value) throws SQLException {
        return delete(new String[] { columnName }, new String[] { value });
    }

    /**
     * Deletes the rows where every column equals its value at the same index.
     */
    public int delete(String[] columnNames, String[] values) throws SQLException {
        DeleteBuilder<T, ID> builder = getDao().deleteBuilder();
        Where<T, ID> where = builder.where();
        // values must have at least as many entries as columnNames, or the loop throws
        // ArrayIndexOutOfBoundsException. For example, the columns uid and mid with the values 7
        // and 9 delete only the rows where uid = 7 and mid = 9.
        for (int i = 0; i < columnNames.length; i++) {
            if (i > 0) {
                where.and();
            }
            where.eq(columnNames[i], new SelectArg(values[i]));
        }
        // Returns the number of rows deleted.
        return builder.delete();
    }
}
