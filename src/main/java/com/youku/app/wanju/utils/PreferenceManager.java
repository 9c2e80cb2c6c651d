/*
 * Reads and writes the app's settings and one-time flags in the default SharedPreferences file.
 * The methods without a context reach that file through Profile.mContext, so the field must be set
 * before any of them runs; getString and getBoolean take a context instead and can read any key.
 * Stored values fall into a few groups: network choices for auto play and transfers, per-user
 * entries keyed by a prefix plus the user id, single values such as the last comment time, and
 * guide flags that start true and turn false once viewed. Writes use apply(), so later reads see
 * the new value at once while the disk write runs in the background.
 */
package com.youku.app.wanju.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.youku.base.util.DateUtil;
import com.youku.base.util.Profile;

public class PreferenceManager {

    /**
     * These strings are the names under which values are stored on the device; renaming one leaves
     * the values saved under the old name unread.
     */
    private static final String KEY_AUTO_PLAY_VIDEO = "auto_play_video";
    private static final String KEY_UPLOAD_DOWNLOAD = "upload_download";
    private static final String KEY_PUSH_ENABLE = "push_enable";
    /**
     * These two are prefixes, not full keys. The user id is appended, so uid "42" is stored under
     * "secret_status_42", and a null id becomes the text "null".
     */
    private static final String KEY_SECRET_STATUS = "secret_status_";
    private static final String KEY_CHECK_IN_TIME = "check_in_time_";
    private static final String KEY_LAST_COMMENT_TIME = "last_comment_time";
    private static final String KEY_YOUKU_USER_NAME = "youku_user_name";
    private static final String KEY_FIX_ALIYUN = "fix_aliyun";
    private static final String KEY_API_STATE = "eggApi";
    private static final String KEY_LOG_STATE = "eggLog";

    private static final String GUIDE_APP = "guide_app";
    private static final String GUIDE_RECORD = "guide_record";
    private static final String GUIDE_DIALOGUE = "guide_dialogue";
    private static final String GUIDE_RECORD_FACE = "guide_record_face";
    private static final String GUIDE_FACE_PREVIEW = "guide_face_preview";
    private static final String GUIDE_EDIT_SUBTITLE = "guide_edit_subtitle";
    private static final String GUIDE_MATERIAL_WRAPPER = "guide_material_wrapper";
    private static final String GUIDE_MATERIAL_DETAIL = "guide_material_detail";

    // auto play: 0 Wi-Fi only, 1 all networks, 2 off; upload/download: 0 Wi-Fi only, 1 all networks
    private static final int STATE_ONLY_WIFI = 0;
    private static final int STATE_ALL = 1;
    private static final int STATE_NONE = 2;

    /**
     * Every read and write goes through this one default file, so all keys here share a namespace
     * with any other code that uses the same file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads Profile.mContext on each call, so every method that uses it depends on that field
     * being set first.
     */
    private static SharedPreferences getPreferences() {
        return getPreferences(Profile.mContext);
    }

    /**
     * Reads any key in the same file, including the ones the setters below write, as long as the
     * caller passes the same key string.
     */
    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void setApiState(String api) {
        getPreferences().edit().putString(KEY_API_STATE, api).apply();
    }

    public static void setLogState(boolean showLog) {
        getPreferences().edit().putBoolean(KEY_LOG_STATE, showLog).apply();
    }

    /**
     * When nothing has been stored yet, this returns STATE_ONLY_WIFI (0).
     */
    public static int autoPlayVideoState() {
        return getPreferences().getInt(KEY_AUTO_PLAY_VIDEO, STATE_ONLY_WIFI);
    }

    public static void autoPlayVideoOnlyOnWifi() {
        getPreferences().edit().putInt(KEY_AUTO_PLAY_VIDEO, STATE_ONLY_WIFI).apply();
    }

    public static void autoPlayVideoOnAll() {
        getPreferences().edit().putInt(KEY_AUTO_PLAY_VIDEO, STATE_ALL).apply();
    }

    public static void autoPlayVideoOnNone() {
        getPreferences().edit().putInt(KEY_AUTO_PLAY_VIDEO, STATE_NONE).apply();
    }

    public static int uploadDownLoadState() {
        return getPreferences().getInt(KEY_UPLOAD_DOWNLOAD, STATE_ONLY_WIFI);
    }

    public static void uploadDownLoadOnWifi() {
        getPreferences().edit().putInt(KEY_UPLOAD_DOWNLOAD, STATE_ONLY_WIFI).apply();
    }

    public static void uploadDownLoadOnAll() {
        getPreferences().edit().putInt(KEY_UPLOAD_DOWNLOAD, STATE_ALL).apply();
    }

    /**
     * Also true when nothing is stored, so transfers are treated as Wi-Fi only until
     * uploadDownLoadOnAll is called.
     */
    public static boolean isUploadOnOnlyWifi() {
        return uploadDownLoadState() == STATE_ONLY_WIFI;
    }

    /**
     * Push counts as enabled when nothing has been stored.
     */
    public static boolean isPushEnable() {
        return getPreferences().getBoolean(KEY_PUSH_ENABLE, true);
    }

    public static void setPushEnable(boolean enable) {
        getPreferences().edit().putBoolean(KEY_PUSH_ENABLE, enable).apply();
    }

    /**
     * Returns 0 when nothing is stored for this user.
     */
    public static int getSecretStatus(String uid) {
        return getPreferences().getInt(KEY_SECRET_STATUS + uid, 0);
    }

    public static void saveSecretStatus(String uid, int status) {
        getPreferences().edit().putInt(KEY_SECRET_STATUS + uid, status).apply();
    }

    public static void setCheckInTime(String userId, long time) {
        getPreferences().edit().putLong(KEY_CHECK_IN_TIME + userId, time).apply();
    }

    /**
     * The check is done on text: the stored time and the current date are both formatted with
     * DEFAULT_SIMPLE_DATE_PARSE and compared as strings, so the answer changes as soon as the
     * formatted date differs. A stored value of 0 or less, including the "never checked in"
     * default, gives false.
     */
    public static boolean isTodayWasCheckIn(String userId) {
        long time = getPreferences().getLong(KEY_CHECK_IN_TIME + userId, 0);
        return time > 0 && DateUtil.formatDate(time, DateUtil.DEFAULT_SIMPLE_DATE_PARSE)
                .equals(DateUtil.getCurrentDate(DateUtil.DEFAULT_SIMPLE_DATE_PARSE));
    }

    public static long getLastCommentTime() {
        return getPreferences().getLong(KEY_LAST_COMMENT_TIME, 0);
    }

    public static void setLastCommentTime(long time) {
        getPreferences().edit().putLong(KEY_LAST_COMMENT_TIME, time).apply();
    }

    /**
     * Returns null when no name has been saved.
     */
    public static String getYoukuUserName() {
        return getPreferences().getString(KEY_YOUKU_USER_NAME, null);
    }

    public static void setYoukuUserName(String userName) {
        getPreferences().edit().putString(KEY_YOUKU_USER_NAME, userName).apply();
    }

    /**
     * Returns false until setFixAliyun(true) has been called.
     */
    public static boolean isFixAliyun() {
        return getPreferences().getBoolean(KEY_FIX_ALIYUN, false);
    }

    public static void setFixAliyun(boolean fixed) {
        getPreferences().edit().putBoolean(KEY_FIX_ALIYUN, fixed).apply();
    }

    // guides: is...() is true until the guide has been viewed
    private static boolean isGuide(String key) {
        return getPreferences().getBoolean(key, true);
    }

    /**
     * Only writes false; nothing in this class sets a guide key back to true, so each guide reads
     * as unviewed just once per stored data.
     */
    private static void viewGuide(String key) {
        getPreferences().edit().putBoolean(key, false).apply();
    }

    public static boolean isStartAppGuide() {
        return isGuide(GUIDE_APP);
    }

    public static void viewAppGuide() {
        viewGuide(GUIDE_APP);
    }

    public static boolean isRecordGuide() {
        return isGuide(GUIDE_RECORD);
    }

    public static void viewRecordGuide() {
        viewGuide(GUIDE_RECORD);
    }

    public static boolean isDialogueGuide() {
        return isGuide(GUIDE_DIALOGUE);
    }

    public static void viewDialogueGuide() {
        viewGuide(GUIDE_DIALOGUE);
    }

    public static boolean isRecordFaceGuide() {
        return isGuide(GUIDE_RECORD_FACE);
    }

    public static void viewRecordFaceGuide() {
        viewGuide(GUIDE_RECORD_FACE);
    }

    public static boolean isViewFacePreviewGuide() {
        return isGuide(GUIDE_FACE_PREVIEW);
    }

    public static void viewFacePreviewGuide() {
        viewGuide(GUIDE_FACE_PREVIEW);
    }

    public static boolean isEditSubtitleGuide() {
        return isGuide(GUIDE_EDIT_SUBTITLE);
    }

    /**
     * Marks the subtitle-editing guide as viewed, exactly like the view... methods despite its
     * different name.
     */
    public static void editSubtitleGuide() {
        viewGuide(GUIDE_EDIT_SUBTITLE);
    }

    public static boolean isMaterialWrapperGuide() {
        return isGuide(GUIDE_MATERIAL_WRAPPER);
    }

    public static void viewMaterialWrapperGuide() {
        viewGuide(GUIDE_MATERIAL_WRAPPER);
    }

    public static boolean isMaterialDetailGuide() {
        return isGuide(GUIDE_MATERIAL_DETAIL);
    }

    public static void viewMaterialDetailGuide() {
        viewGuide(GUIDE_MATERIAL_DETAIL);
    }
}
