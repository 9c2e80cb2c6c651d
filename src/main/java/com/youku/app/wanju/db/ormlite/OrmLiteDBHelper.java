/*
 * Opens the app's SQLite database through ORMLite, creates its five tables, migrates older schemas
 * and hands out DAOs bound to this helper. The constructor stores itself in a static field, so
 * getInstance returns null until a helper has been built and the latest one after that. Upgrades
 * from below version 16 drop and recreate tables; later versions run one private upgradeVersionN
 * method per version step, found by name through reflection. DAO getters build each DAO on first
 * use and cache it on this helper, and every DAO reads tables through it.
 */
package com.youku.app.wanju.db.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.vo.UserMessage;
import com.youku.base.util.Logger;
import com.youku.app.wanju.utils.ReflectionUtils;

import java.io.File;
import java.sql.SQLException;

public class OrmLiteDBHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Each version from 17 up to this one has a private upgradeVersionN method that onUpgrade
     * finds by name, so raising this needs a method of the new number.
     */
    private static final int DATABASE_VERSION = 22;

    /**
     * Static and mutable: initDtaBasePath overwrites it, and the journal path below, with a file
     * under the chosen databases folder.
     */
    private static String DATABASE_PATH = Environment.getExternalStorageDirectory() + "/database.db";// 存放在SD卡文件夹
    private static String DATABASE_PATH_JOURN = Environment.getExternalStorageDirectory() + "/database.db-journal";// 存放在SD卡文件夹
    /**
     * Set by the constructor; the shared helper DAOs and other callers reach through getInstance.
     */
    private static OrmLiteDBHelper instance;
    private MaterialDao materialDao;

    public static OrmLiteDBHelper getInstance() {
        return instance;
    }

    public OrmLiteDBHelper(Context context) {
        // The plain DATABASE_NAME puts the helper's own database in the app's standard database
        // folder, not at DATABASE_PATH.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Each new helper replaces the previous static instance.
        instance = this;
    }

    // 在数据库路径下不存在数据库时创建
    private void initDB() {
        try {
            // The path is resolved first so the existence check and openOrCreateDatabase below use
            // the updated DATABASE_PATH.
            initDtaBasePath();
            File f = new File(DATABASE_PATH);
            if (!f.exists()) {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DATABASE_PATH, null);
                // Calls the base class's one-argument onCreate, which builds the tables on this
                // freshly opened database.
                onCreate(db);
                db.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initDtaBasePath() {
        try {
            String rootPath = "";
            // Prefers external storage when mounted, else the internal files folder; both paths
            // end in the package name followed by databases and a separator.
            if (existSDCard()) {
                rootPath = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName()
                                + File.separator + "databases" + File.separator;
            } else {
                rootPath = context.getFilesDir().getAbsolutePath() + File.separator + context.getPackageName()
                                + File.separator + "databases" + File.separator;
            }
            File fileDir = new File(rootPath);
            if (!fileDir.exists()) {// 判断文件夹是否存在,如果不存在就创建文件夹
                if (!fileDir.getParentFile().exists()) {
                    fileDir.getParentFile().mkdirs(); // 先创建上级目录
                }
                fileDir.mkdir(); // 再创建自己
            }
            Logger.e("DATABASE_PATH: " + DATABASE_PATH + " DATABASE_PATH_JOURN: " + DATABASE_PATH_JOURN);
            // The path is replaced only after the folder steps succeed; an exception above leaves
            // the previous values in place.
            DATABASE_PATH = rootPath + "hourglass.db";
            DATABASE_PATH_JOURN = rootPath + "hourglass.db-journal";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean existSDCard() {
        // True only for MEDIA_MOUNTED; a read-only mount reports a different state and counts as
        // absent.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static final String DATABASE_NAME = "database.db";
    private static final String UPGRADE_METHOD_PREFIX = "upgradeVersion";
    private Context context;

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Creates all five tables; rethrowing as RuntimeException makes a failed creation abort
        // opening instead of leaving tables missing.
        try {
            TableUtils.createTable(connectionSource, UserInfo.class);
            TableUtils.createTable(connectionSource, Material.class);
            TableUtils.createTable(connectionSource, UploadInfo.class);
            TableUtils.createTable(connectionSource, RecordOutput.class);
            TableUtils.createTable(connectionSource, UserMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Versions below 16 are not migrated step by step: four tables are dropped with their
            // rows, then onCreate creates all five.
            if (oldVersion < 16) {
                TableUtils.dropTable(connectionSource, UserInfo.class, true);
                TableUtils.dropTable(connectionSource, Material.class, true);
                TableUtils.dropTable(connectionSource, UploadInfo.class, true);
                TableUtils.dropTable(connectionSource, RecordOutput.class, true);
                onCreate(db, connectionSource);
            } else {
                // 依次调用每个版本对应的 upgradeVersionN 方法
                for (int i = oldVersion + 1; i <= newVersion; i++) {
                    // Passes db as the only argument to match the private signatures. Example:
                    // going from 18 to 22 runs upgradeVersion19, 20, 21 and 22 in that order.
                    ReflectionUtils.invokeMethod(this, UPGRADE_METHOD_PREFIX + i, new Object[] { db });
                }

            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private void upgradeVersion17(SQLiteDatabase db) {
        // Each step catches and prints its own errors, so a failed ALTER, for instance on a column
        // already present, does not stop the later steps.
        try {
            db.execSQL("ALTER TABLE 'Material' ADD COLUMN integrity VARCHAR ;");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upgradeVersion18(SQLiteDatabase db) {
        try {
            // SqlType is an enum, so concatenation writes its name, such as SERIALIZABLE, as the
            // column type text.
            db.execSQL("ALTER TABLE 'db_record_output' ADD COLUMN " + "cameraDataList" + " "
                            + SqlType.SERIALIZABLE + " ;");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upgradeVersion19(SQLiteDatabase db) {
        try {
            // Adds the same column to both tables; if the first statement fails, the second is
            // skipped because both share one try.
            db.execSQL("ALTER TABLE 'db_record_output' ADD COLUMN " + "dialect" + " " + SqlType.STRING + " ;");
            db.execSQL("ALTER TABLE 'db_upload' ADD COLUMN " + "dialect" + " " + SqlType.STRING + " ;");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upgradeVersion20(SQLiteDatabase db) {
        try {
            // Five statements in one try: a failure stops the rest of this step, while later
            // version steps still run.
            db.execSQL("ALTER TABLE 'db_record_output' ADD COLUMN " + "lyricList" + " " + SqlType.SERIALIZABLE + " ;");
            db.execSQL("ALTER TABLE 'db_record_output' ADD COLUMN " + "isChangeLyric" + " " + SqlType.BOOLEAN + " ;");
            db.execSQL("ALTER TABLE 'db_upload' ADD COLUMN " + "lyricList" + " " + SqlType.SERIALIZABLE + " ;");
            db.execSQL("ALTER TABLE 'db_upload' ADD COLUMN " + "isChangeLyric" + " " + SqlType.BOOLEAN + " ;");
            db.execSQL("ALTER TABLE 'db_upload' ADD COLUMN " + "lyricPath" + " " + SqlType.STRING + " ;");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upgradeVersion21(SQLiteDatabase db) {
        try {
            Logger.w("upgradeVersion21:");
            // Uses the helper's connection source rather than db, since TableUtils works through
            // ORMLite connections.
            TableUtils.createTable(getConnectionSource(), UserMessage.class);
        } catch (Exception e) {
            Logger.w("upgradeVersion21 with error" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void upgradeVersion22(SQLiteDatabase db) {
        try {
            // A failure on any statement skips the remaining ones in this step.
            db.execSQL("ALTER TABLE 'db_record_output' ADD COLUMN " + "subtitle" + " " + SqlType.SERIALIZABLE + " ;");
            db.execSQL("ALTER TABLE 'db_record_output' ADD COLUMN " + "isUploadSubtitle" + " " + SqlType.BOOLEAN
                            + " ;");
            db.execSQL("ALTER TABLE 'db_upload' ADD COLUMN " + "subtitle" + " " + SqlType.SERIALIZABLE + " ;");
            db.execSQL("ALTER TABLE 'db_upload' ADD COLUMN " + "isUploadSubtitle" + " " + SqlType.BOOLEAN + " ;");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDB() {
        // Does nothing when no context was stored.
        if (context != null) {
            File file = context.getDatabasePath(DATABASE_NAME);
            // Deletes the file at the standard location directly, or falls back to
            // Context.deleteDatabase when no file is found there.
            if (file.exists()) {
                file.delete();
            } else {
                context.deleteDatabase(DATABASE_NAME);
            }

            // Also removes the custom database and its journal when those files exist.
            File file1 = context.getDatabasePath(DATABASE_PATH);
            if (file1.exists()) {
                file1.delete();
            }

            File file2 = context.getDatabasePath(DATABASE_PATH_JOURN);
            if (file2.exists()) {
                file2.delete();
            }

        }

    }

    @Override
    public void close() {
        super.close();
    }

    private BaseDao<UserMessage, Integer> userMessageDao;

    public BaseDao<UserMessage, Integer> getUserMessageDao() {
        if (userMessageDao == null) {
            // Anonymous BaseDao subclass whose getDao returns ORMLite's DAO for UserMessage;
            // cached on first call.
            userMessageDao = new BaseDao<UserMessage, Integer>(this) {
                @Override
                public Dao<UserMessage, Integer> getDao() throws SQLException {
                    return ormLiteDBHelper.getDao(UserMessage.class);
                }
            };
        }
        return userMessageDao;
    }

    private UploadInfoDao uploadInfoDao;

    /**
     * Synchronized so concurrent first calls share one UploadInfoDao, which matters because fixDb
     * locks on that instance.
     */
    public synchronized UploadInfoDao getUploadInfoDao() {
        if (uploadInfoDao == null) {
            uploadInfoDao = new UploadInfoDao(this);
        }
        return uploadInfoDao;
    }

    private UserInfoDao userInfoDao;

    public UserInfoDao getUserInfoDao() {
        if (userInfoDao == null) {
            userInfoDao = new UserInfoDao(this);
        }
        return userInfoDao;
    }

    /**
     * 获取灵感Dao
     */
    public MaterialDao getMaterialDao() {
        // Created on first call and reused afterwards, bound to this helper.
        if (materialDao == null) {
            materialDao = new MaterialDao(this);
        }
        return materialDao;
    }

}
