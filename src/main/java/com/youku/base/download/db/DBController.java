/*
 * An OrmLite SQLite helper that keeps DownloadEntry rows in "download.db", with url as the row id.
 * getInstance shares one instance per process. The data methods are synchronized. Their SQL errors
 * are printed and swallowed, and queryAll returns an empty list on failure.
 */
package com.youku.base.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.youku.base.download.entity.DownloadEntry;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBController extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "download.db";
    /**
     * onUpgrade is empty, so raising this number alone leaves the existing table unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    private static DBController instance;

    private DBController(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DBController getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an Activity.
            instance = new DBController(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DownloadEntry.class);
        } catch (SQLException e) {
            // onCreate cannot throw SQLException, so a failed table creation is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    private Dao<DownloadEntry, String> getEntryDao() throws SQLException {
        return getDao(DownloadEntry.class);
    }

    public synchronized void newOrUpdate(DownloadEntry entry) {
        try {
            // Inserts a new row or updates the one with the same url.
            getEntryDao().createOrUpdate(entry);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized void delete(DownloadEntry entry) {
        try {
            // Deletes by url, the entry's id.
            getEntryDao().deleteById(entry.url);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized List<DownloadEntry> queryAll() {
        try {
            return getEntryDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // On failure callers get an empty list, the same as when there are no rows.
        return new ArrayList<DownloadEntry>();
    }
}
