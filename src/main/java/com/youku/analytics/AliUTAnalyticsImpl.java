/*
 * Adapts IAnalytics to the UT SDK's shared UTAnalytics instance. init registers the Application
 * with an IUTApplication callback that supplies the app version, channel, request authentication
 * and the log and crash-handler switches, and in debug mode it also turns on real-time debug
 * upload. The user calls map to userRegister and updateUserAccount. Button clicks become custom
 * hits that carry the page and optional key/value properties, and they are sent through the
 * default tracker.
 */
package com.youku.analytics;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecurityThridRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.ut.mini.internal.UTTeamWork;

import java.util.HashMap;
import java.util.Map;

/**
 * Title ： 通用分析工具：阿里UT
 */
public class AliUTAnalyticsImpl implements IAnalytics {

    @Override
    public void setDebug(boolean debug) {
        // Only turns off automatic page tracking on the shared UT instance.
        UTAnalytics.getInstance().turnOffAutoPageTrack();
    }

    @Override
    public void init(Application application) {
        // Delegates with a null channel and debug false, so SDK logging stays off and the SDK
        // crash handler stays enabled.
        this.init(application, null, false);
    }

    @Override
    public void init(final Application application, final String channel, final boolean debug) {
        // The anonymous callback reads the init parameters channel and debug, which is why they
        // are declared final.
        UTAnalytics.getInstance().setAppApplicationInstance(application, new IUTApplication() {
            @Override
            public String getUTAppVersion() {
                // Falls back to "unknown" when the lookup of the app's own package, with flags 0,
                // throws NameNotFoundException.
                String name = "unknown";
                try {
                    PackageManager manager = application.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(application.getPackageName(), 0);
                    name = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return name;
            }

            @Override
            public String getUTChannel() {
                return channel;
            }

            @Override
            public IUTRequestAuthentication getUTRequestAuthInstance() {
                return new UTSecurityThridRequestAuthentication("YOUR_UT_APP_KEY", "YOUR_UT_APP_SECRET");
            }

            @Override
            public boolean isUTLogEnable() {
                return debug;
            }

            @Override
            public boolean isAliyunOsSystem() {
                return false;
            }

            @Override
            public IUTCrashCaughtListner getUTCrashCraughtListener() {
                return null;
            }

            @Override
            public boolean isUTCrashHandlerDisable() {
                // Returns debug, so in debug mode the SDK crash handler is turned off while SDK
                // logging is turned on.
                return debug;
            }
        });

        // Real-time debug is turned on only when debug is true; the map passes an upload endpoint,
        // a debug key and a sampling option to UTTeamWork.
        if (debug) {

            Map<String, String> tMap = new HashMap<String, String>();
            tMap.put("debug_api_url", "http://debug.example/online/UploadRecords.do");
            tMap.put("debug_key", "com.youku.app.wanju.android");
            tMap.put("debug_sampling_option", "true");
            UTTeamWork.getInstance().turnOnRealTimeDebug(tMap);

        }
    }

    @Override
    public void setChannel(String channel) {

    }

    @Override
    public void register(String userId) {
        UTAnalytics.getInstance().userRegister(userId);
    }

    @Override
    public void login(String preID, String userId) {
        UTAnalytics.getInstance().updateUserAccount(preID, userId);
    }

    @Override
    public void logout() {
        // Passes empty strings for both account fields, where login passes preID and userId.
        UTAnalytics.getInstance().updateUserAccount("", "");
    }

    @Override
    public void sendPage(String page, String from) {
    }

    @Override
    public void sendBtnClick(String page, String action) {
        // Passes one empty filter; a length of 1 is odd, so the guard below adds no properties and
        // only the page and action are sent.
        sendBtnClick(page, action, "");
    }

    @Override
    public void sendBtnClick(String page, String action, String... filters) {
        UTHitBuilders.UTCustomHitBuilder customHitBuilder = new UTHitBuilders.UTCustomHitBuilder(action);
        customHitBuilder.setEventPage(page);
        // Properties are added only for a non-empty array of even length; for example
        // {"a","1","b","2"} sets a=1 and b=2, while a three-item array adds none of them.
        if (filters != null && filters.length > 0 && filters.length%2 == 0) {
            // i advances twice per pass inside the setProperty call, and Java evaluates arguments
            // left to right, so filters[i] is the key and filters[i+1] is its value.
            for (int i=0; i<filters.length;) {
                // 输入到key
                customHitBuilder.setProperty(filters[i++], filters[i++]);
            }
        }

        UTAnalytics.getInstance()
                .getDefaultTracker()
                .send(customHitBuilder.build());
    }


}
