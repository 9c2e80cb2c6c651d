package com.youku.player.util;

import android.os.Build;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.base.util.Profile;

import java.net.URI;

public class URLContainer {

    private static String statisticsParameter;

    /**
     * The parameters every statistics report carries, made once.
     */
    public static String getStatisticsParameter() {
        if (statisticsParameter == null) {
            statisticsParameter = "&guid=" + Profile.GUID + "&os_ver=" + Build.VERSION.RELEASE;
        }
        return statisticsParameter;
    }

    /**
     * otherSource is true for videos that do not come from the video service, such as local files.
     */
    public static String getStatVVBegin(String parameter, boolean otherSource) {
        return getStatUrl("vv/begin", parameter, otherSource);
    }

    public static String getStatVVEnd(String parameter, boolean otherSource) {
        return getStatUrl("vv/end", parameter, otherSource);
    }

    private static String getStatUrl(String path, String parameter, boolean otherSource) {
        String base = URI.create(ApiServiceManager.getApiBaseUrl()).resolve("../stat/").toString();
        return base + path + "?other_source=" + (otherSource ? 1 : 0) + getStatisticsParameter() + parameter;
    }
}
