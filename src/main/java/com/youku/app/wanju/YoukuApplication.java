/*
 * The application object. In onCreate it stores itself as the singleton, sets the global profile
 * and device data, and creates the shared services in a fixed order: disk cache, database helper,
 * image loader, API client, first data request, passport, analytics and, when enabled, push. A
 * lifecycle callback records the activity in front and points the upload status handler at it, so
 * upload outcomes reach the visible screen. It also holds the dialect and category lists that
 * other code sets, and looks up a category selection by its id.
 */
package com.youku.app.wanju;

import android.app.Activity;
import android.os.Bundle;

import com.android.base.image.ImageLoaderManager;
import com.mcxiaoke.packer.helper.PackerNg;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.SignInterceptor;
import com.youku.app.wanju.api.TokenInterceptor;
import com.youku.app.wanju.db.model.Selection;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.db.ormlite.OrmLiteDBHelper;
import com.youku.app.wanju.manager.DataInitManager;
import com.youku.app.wanju.manager.UploadStatusHandler;
import com.youku.app.wanju.push.PushManager;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.base.cache.DiskLruCacheManager;
import com.youku.base.security.MD5Util;
import com.youku.base.util.Device;
import com.youku.base.util.Logger;
import com.youku.base.util.Profile;
import com.youku.player.YoukuPlayerApplication;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YoukuApplication extends YoukuPlayerApplication {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static YoukuApplication instance;

    /**
     * Videos deleted in this run, by product id: the lists drop them when they show again.
     */
    public Map<String, VideoInfo> deleteVideoMap = new HashMap<>();

    private OrmLiteDBHelper dbHelper;
    private DiskLruCacheManager diskLruCacheManager;
    /**
     * The activity now in front, or null after it pauses and before the next one resumes.
     */
    private Activity currentResumedActivity;
    private UploadStatusHandler uploadStatusHandler;
    /**
     * These lists are only stored here and stay null until their setters are called.
     */
    private List<String> dialectList;
    private List<List<Selection>> groupSelections;
    private List<Selection> indexCategories;
    private List<Selection> filterCategories;

    public static YoukuApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set straight after super so that the init steps below, and anything they call, can
        // already use getInstance.
        instance = this;
        Profile.mContext = this;
        Device.init(this);
        // Device.init must run first, because the GUID hashes the package name together with
        // Device.mac and Device.imei.
        Profile.GUID = MD5Util.getMD5Str(getPackageName() + Device.mac + Device.imei);
        // Passes the current DEBUG value back in so that Logger.DEBUG matches Profile.DEBUG.
        initProfile(Profile.DEBUG);
        diskLruCacheManager = new DiskLruCacheManager(this);
        // Reuses a helper that already exists, so only one is created.
        dbHelper = OrmLiteDBHelper.getInstance() != null ? OrmLiteDBHelper.getInstance() : new OrmLiteDBHelper(this);
        ImageLoaderManager.init(this);
        ApiServiceManager.init(this, new SignInterceptor(), new TokenInterceptor(this));
        DataInitManager.getInstance().doRequestData();
        PassportManager.getInstance().init(new PassportConfig.Builder(this).setSNSLoginSupport(true, true, false, false, false).build());
        // Analytics (and the crash handler it sets up) with the channel of the package; push unless switched off.
        AnalyticsManager.getInstance().init(this, PackerNg.getMarket(this, "youku"), Profile.DEBUG);
        if (PreferenceManager.isPushEnable()) {
            PushManager.getInstance().initPush(this);
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentResumedActivity = activity;
                // Upload outcomes show on the screen in front.
                if (uploadStatusHandler == null) {
                    // Created on the first resume and reused for every later one.
                    uploadStatusHandler = new UploadStatusHandler();
                }
                uploadStatusHandler.registerUploadListener(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only the activity recorded as current is cleared. A match means
                // onActivityResumed already ran for it, so uploadStatusHandler is not null here.
                if (currentResumedActivity == activity) {
                    currentResumedActivity = null;
                    uploadStatusHandler.unRegisterUploadListener();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void initProfile(boolean isShowLog) {
        // Both flags are always set together, so logging in the two packages stays in step.
        Profile.DEBUG = isShowLog;
        Logger.DEBUG = isShowLog;
    }

    public OrmLiteDBHelper getDBHelper() {
        return dbHelper;
    }

    public DiskLruCacheManager getDiskLruCacheManager() {
        return diskLruCacheManager;
    }

    public Activity getCurrentResumedActivity() {
        return currentResumedActivity;
    }

    public List<String> getDialectList() {
        return dialectList;
    }

    public void setDialectList(List<String> dialectList) {
        this.dialectList = dialectList;
    }

    public List<List<Selection>> getGroupSelections() {
        return groupSelections;
    }

    public void setGroupSelections(List<List<Selection>> groupSelections) {
        this.groupSelections = groupSelections;
    }

    public List<Selection> getIndexCategories() {
        return indexCategories;
    }

    public void setIndexCategories(List<Selection> indexCategories) {
        this.indexCategories = indexCategories;
    }

    public List<Selection> getFilterCategories() {
        return filterCategories;
    }

    public void setFilterCategories(List<Selection> filterCategories) {
        this.filterCategories = filterCategories;
    }

    /**
     * The "category" selection whose value is the given id, or null.
     */
    public Selection getSelectionById(int id) {
        // Returns null until setGroupSelections has been called.
        if (groupSelections == null) {
            return null;
        }
        for (List<Selection> group : groupSelections) {
            for (Selection selection : group) {
                // Matches only selections whose condition is "category" and whose boxed type
                // equals the id; the null check keeps the comparison from unboxing null. For
                // example, getSelectionById(3) returns a category selection of type 3 and skips
                // one whose type is null.
                if ("category".equals(selection.condition) && selection.type != null && selection.type == id) {
                    return selection;
                }
            }
        }
        return null;
    }
}
