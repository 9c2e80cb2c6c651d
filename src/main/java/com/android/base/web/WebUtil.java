/*
 * Helpers for opening pages in the in-app browser and for reading, merging, writing and expiring
 * WebView cookies through the platform CookieManager. Cookie strings are parsed into name-to-value
 * maps by getCookie, and the setCookie overloads all end in the map-based version, which writes
 * one cookie per entry. Expiring a URL's cookies reads them back, rewrites each with an Expires
 * attribute set to the current time and stores them again through setCookie. The domain attached
 * to written cookies comes from getTopDomain, which uses isIP to leave numeric hosts whole.
 */
package com.android.base.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.base.R;
import com.youku.base.util.Logger;
import com.youku.base.util.PreferencesUtil;
import com.youku.base.util.Profile;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 页面跳转
 * 
 *
 */
public class WebUtil {
    public interface ClearCookieFilter {
        public boolean shouldClearUrl(String url);
    }

    public static final String URL_MAIN = "http://www.youku.com";
    public static final String TAG = WebUtil.class.getSimpleName();

    /**
     * Starts WebEntry with the URL and title under the extras "key_url" and "key_title"; any
     * failure while starting is caught and reported with a short toast instead of propagating.
     */
    public static void load(Context context, String url, String newTitle) {
        try {
            Intent intent = new Intent(context, WebEntry.class);
            intent.putExtra("key_url", url);
            intent.putExtra("key_title", newTitle);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // otherwise the platform throws.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getResources().getString(R.string.base_start_page_error_tips), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Returns whatever is stored under the "cookie" preference key.
     */
    public static String getAppCookie() {
        return PreferencesUtil.getString("cookie");
    }

    public static Map<String, String> getCookieFromURL(String forUrl) {
        // An empty URL is turned into an empty cookie string, so the result is an empty map rather
        // than a CookieManager lookup.
        return getCookie(TextUtils.isEmpty(forUrl) ? "" : CookieManager.getInstance().getCookie(forUrl));
    }

    /**
     * Splits a "name=value; name=value" string into a map with trimmed names and values; null or
     * empty input gives an empty map, and a later duplicate name overwrites an earlier one.
     */
    public static Map<String, String> getCookie(String cookieString) {
        Map<String, String> cookieMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(cookieString)) {
            // Group 1 is the text after the start or a ';' up to the first '=', and group 3 is the
            // text after that '=' up to the next ';' or the end. Example: "a=1; b=2" gives group 1
            // "a" and group 3 "1", then " b" and "2", which trim to {a=1, b=2}; "a=" stores a with
            // an empty value.
            String regex = "((?<=(^|;)).*?(?=\\=))\\=((?<=(\\=)).*?(?=(;|$)))";
            Pattern pat = Pattern.compile(regex);
            Matcher mat = pat.matcher(cookieString);
            while (mat.find()) {
                if (mat.groupCount() > 3) {
                    String Key = mat.group(1);
                    String Value = mat.group(3);
                    if (!TextUtils.isEmpty(Key) && Value != null) {
                        cookieMap.put(Key.trim(), Value.trim());
                    }
                }
            }
            Logger.e(TAG, "Cookie MAP: " + cookieMap.keySet());
        }
        return cookieMap;
    }

    /**
     * Both strings are parsed and the second map is laid over the first, so on a duplicate name
     * the value from srcCookie2 wins.
     */
    public static Map<String, String> mergeCookie(String srcCookie1, String srcCookie2) {
        Map<String, String> cookieMap1 = getCookie(srcCookie1);
        Map<String, String> cookieMap2 = getCookie(srcCookie2);
        cookieMap1.putAll(cookieMap2);
        return cookieMap1;
    }

    @SuppressWarnings("deprecation")
    public static void clearAllCookies() {
        try {
            // Uses the static Profile.mContext, so it must be set before this is called; every
            // exception below is swallowed by the empty catch.
            CookieSyncManager.createInstance(Profile.mContext);
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager.hasCookies()) {
                CookieSyncManager.getInstance().startSync();
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
                cookieManager.removeExpiredCookie();
                CookieSyncManager.getInstance().sync();

                // Blocks the calling thread for 150 ms after the sync whenever cookies existed.
                Thread.sleep(150);
            }
        } catch (Exception e) {

        }
    }

    public static void clearCookie(Context context, WebView webView) {
        clearCookie(context, webView, null);
    }

    /**
     * Expires cookies for every URL in the WebView's back/forward history and for the current URL;
     * a non-null filter limits this to the URLs it accepts.
     */
    public static void clearCookie(Context context, WebView webView, ClearCookieFilter filter) {
        WebBackForwardList urlList = webView.copyBackForwardList();
        for (int i = 0; urlList != null && i < urlList.getSize(); i++) {
            WebHistoryItem item = urlList.getItemAtIndex(i);
            if (item != null) {
                String url = item.getUrl();
                if (url != null && (filter == null || filter.shouldClearUrl(url))) {
                    clearCookie(context, url);
                }
            }
        }

        // The current URL is normally also a history entry, so it can be processed a second time
        // here.
        String url = webView.getUrl();
        if (url != null && (filter == null || filter.shouldClearUrl(url))) {
            clearCookie(context, url);
        }
    }

    public static void clearCookie(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            // Two separate maps are read: one is only iterated while the other receives the
            // rewritten values.
            Map<String, String> cookieFromURL = getCookieFromURL(url);
            Map<String, String> itemMap = getCookieFromURL(url);

            Iterator<Entry<String, String>> it = cookieFromURL.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entryMap = it.next();
                // Each value gets ";Expires=" plus the current GMT time appended, so writing it
                // back marks the cookie as already expired.
                itemMap.put(entryMap.getKey(), entryMap.getValue() + ";Expires=" + new Date().toGMTString());
            }

            cookieFromURL.clear();
            setCookie(context, url, itemMap);
        }
    }

    public static void setCookie(Context context, String url, String cookieStr) {
        setCookie(context, url, cookieStr, true);
    }

    public static void setCookie(Context context, String url, Map<String, String> cookieMap) {
        setCookie(context, url, cookieMap, true);
    }

    /**
     * Parses the string with getCookie and writes the resulting map; an empty or unparsable string
     * writes nothing.
     */
    public static void setCookie(Context context, String url, String cookieStr, boolean setToDomain) {
        Map<String, String> cookieMap = getCookie(cookieStr);
        setCookie(context, url, cookieMap, setToDomain);
    }

    @SuppressWarnings("deprecation")
    public static void setCookie(Context context, String url, Map<String, String> cookieMap, boolean setToDomain) {
        if (!TextUtils.isEmpty(url)) {
            String extraHeader = "";
            if (setToDomain) {
                String urlDomain = getTopDomain(url);
                if (!TextUtils.isEmpty(urlDomain)) {
                    // Example: for host "m.site.com" the top domain is "site.com", giving
                    // ";domain=.site.com;path=/;"; a numeric IP host is used without the leading
                    // dot.
                    extraHeader = ";domain=" + (isIP(urlDomain) ? "" : ".") + urlDomain + ";" + "path=/;";
                    Logger.e(TAG, "have got url domain for cookie: " + extraHeader);
                }
            }

            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();

            if (cookieMap != null && !cookieMap.isEmpty()) {
                Iterator<Entry<String, String>> iterator = cookieMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> it = iterator.next();
                    // The entry's string form is "name=value", so each call sets one cookie such
                    // as "k=v;domain=.site.com;path=/;".
                    cookieManager.setCookie(url, it + extraHeader);
                }

                // Sync is requested only when at least one cookie was written.
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    // 判断是否是IP
    private static boolean isIP(String sNum) {
        // Matches four dot-separated groups of one to three digits; the whole string must equal
        // the match, so extra text before or after makes it false.
        Pattern p = Pattern.compile("(([0-9]{1,3}\\.){3}[0-9]{1,3})", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(sNum);
        return m.find() && m.group().equals(sNum);
    }

    // 获取顶级域名
    private static String getTopDomain(String url) {
        // Keeps the last two host labels: for "m.site.com" the last '.' (char 46) leaves prefix
        // "m.site", whose last '.' is at 1, giving "site.com"; "site.com" has no dot in its prefix
        // and stays whole. A host without any dot makes substring throw, and the host is returned
        // unchanged; a null host yields null.
        String retDomain = "";
        try {
            Uri parser = Uri.parse(url);
            retDomain = parser.getHost();
            if (!isIP(retDomain)) {
                int end = retDomain.lastIndexOf(46);
                String prefix = retDomain.substring(0, end);
                int star = prefix.lastIndexOf(46);
                retDomain = retDomain.substring(star + 1);
            }
        } catch (Exception e) {
        }
        return retDomain;
    }
}
