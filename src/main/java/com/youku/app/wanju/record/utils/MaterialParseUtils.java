/*
 * Turns a material folder into a RecordFilePropery with video, lines and full-audio paths and up
 * to two roles. parseFileFolder first reads the property.txt JSON, building roles through
 * parseRole. If that yields nothing, it scans the folder's subdirectories: with a sole
 * subdirectory it descends into it, and with several it hands the folder to searchFile. searchFile
 * matches the fixed folder names 视频, 全配, 角色一 and 角色二, using searchListStr to pick files by
 * extension text. The result is null when neither route produces a record.
 */
package com.youku.app.wanju.record.utils;

import android.text.TextUtils;

import com.youku.app.wanju.record.bean.RecordFilePropery;
import com.youku.app.wanju.record.bean.RecordRole;
import com.youku.base.util.Logger;

import java.io.File;
import java.io.FileFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析配置文件
 */
public class MaterialParseUtils {

    private static final String TAG = "record";

    /**
     * An empty path or a non-directory returns null. A record built from property.txt is returned
     * as is, even without roleInfo. Only a missing, empty or malformed property.txt triggers the
     * directory scan.
     */
    public static RecordFilePropery parseFileFolder(String fileFolder) {
        if (TextUtils.isEmpty(fileFolder)) {
            Logger.e(TAG, "filepath is null");
            return null;
        }

        File file = new File(fileFolder);
        if (!file.exists() || !file.isDirectory()) {
            Logger.e(TAG, "file not found");
            return null;
        }
        RecordFilePropery record = null;
        String propertyJson = FileUtils.parseFile(fileFolder + "/property.txt");
        if (TextUtils.isEmpty(propertyJson)) {
            Logger.e(TAG, "no property file");
        } else {
            Logger.d(TAG, "has property file");
            try {
                JSONObject obj = new JSONObject(propertyJson);
                record = new RecordFilePropery();
                record.setName(obj.optString("materialName"));
                // getString throws JSONException for a missing videoPath or linesPath, which
                // discards the record so the scan below runs.
                record.setVideoPath(fileFolder + File.separator + obj.getString("videoPath"));
                record.setLyric(fileFolder + File.separator + obj.getString("linesPath"));
                JSONObject obAudioPath = obj.optJSONObject("allRoleInfo");
                if (obAudioPath != null) {
                    record.setAllAudioPath(fileFolder + File.separator + obAudioPath.optString("audioPath"));
                } else {
                    JSONObject allAudioPath = obj.optJSONObject("allAudioPath");
                    if (allAudioPath != null) {
                        record.setAllAudioPath(fileFolder + File.separator + allAudioPath.optString("audioPath"));
                    } else {
                        record.setAllAudioPath(fileFolder + File.separator + obj.optString("allAudioPath"));
                    }
                }

                RecordRole roleOne = null;
                RecordRole roleTwo = null;
                // Only the first two roleInfo entries are parsed, but roleCount is the full array
                // length. For example, three entries give two roles and a count of 3.
                JSONArray array = obj.optJSONArray("roleInfo");
                if (array != null && array.length() > 0) {
                    roleOne = parseRole(fileFolder, array.optJSONObject(0));
                    record.setRoleOne(roleOne); //只有一个角色，也是这个角色
                    if (array.length() >= 2) {
                        roleTwo = parseRole(fileFolder, array.optJSONObject(1));
                        record.setRoleTwo(roleTwo);
                    } else if (TextUtils.isEmpty(record.getAllAudioPath())
                            || record.getAllAudioPath().equals(fileFolder + File.separator)) {
                        // With a single role and no full-audio path in the JSON, the fallback
                        // above yields just the folder plus a separator. In that case the role's
                        // audio is used as the full audio.
                        record.setAllAudioPath(record.getRoleOne().getAudioPath());
                    }
                    record.setRoleCount(array.length());
                }

            } catch (JSONException e) {
                record = null;
                Logger.e(TAG, "property fill parse error");
                e.printStackTrace();
            }
        }

        if (record == null) {
            Logger.d(TAG, "parse by search file");
            // Only subdirectories count, and any whose lowercased name contains "macosx" is
            // skipped. This keeps archive metadata folders from turning a single-folder package
            // into a multi-folder one.
            File[] files = file.listFiles(new FileFilter() { //去除__MACOSX文件夹
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory() && pathname.getName().toLowerCase().indexOf("macosx") == -1) {
                        return true;
                    }
                    return false;
                }
            });
            try {
                // Several subdirectories mean this folder is itself the package, laid out by
                // folder name. Exactly one means the package sits one level down, so that folder
                // is parsed recursively (property file first, then scanning) and its result is
                // returned directly. With none, record stays null.
                if (files.length > 1) {
                    record = searchFile(fileFolder);
                } else if (files.length == 1) {
                    record = parseFileFolder(files[0].toString());
                    return record;
                }
            } catch (Exception e) {
                // Any runtime failure in the scan is logged and leaves record null. One example is
                // an image name without "-" in searchFile.
                Logger.e(TAG, "search file error", e);
            }
        }
        Logger.d(TAG, "parse result, record=" + record);
        return record;
    }

    /**
     * 搜索目录里面的文件
     */
    private static RecordFilePropery searchFile(String fileFolder) {
        // Every child is looked up by exact name, and children with other names are ignored.
        // Breaking with record null ends the scan early, and the checks after the loop then leave
        // it null.
        RecordFilePropery record = null;
        File file = new File(fileFolder);
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            record = new RecordFilePropery();
            for (File f : files) {
                if (f.getName().equals("视频")) {
                    // The first name containing "mp4" is taken. The material name is the text
                    // before the first "-", so "song-v2.mp4" gives "song"; without a "-" it is the
                    // whole file name, extension included.
                    String videoFile = searchListStr(f.list(), "mp4");
                    if (TextUtils.isEmpty(videoFile)) {
                        record = null; //没有视频，无效素材包
                        break;
                    }

                    int index = videoFile.indexOf("-");
                    if (index >= 0) {
                        record.setName(videoFile.substring(0, index));
                    } else {
                        record.setName(videoFile);
                    }
                    record.setVideoPath(fileFolder + "/视频/" + videoFile);
                } else if (f.getName().equals("全配")) {
                    // An srt and an mp3 are both required here, or the package is rejected. Images
                    // are checked as jpg, then png, then jpeg, and each builds a new role one that
                    // replaces the previous one, so jpeg wins over png, which wins over jpg.
                    String[] strs = f.list();
                    String lyricFile = searchListStr(strs, "srt");
                    if (TextUtils.isEmpty(lyricFile)) {
                        record = null;
                        break;
                    }
                    record.setLyric(fileFolder + "/全配/" + lyricFile);
                    String audioFile = searchListStr(strs, "mp3");
                    if (TextUtils.isEmpty(audioFile)) {
                        record = null;
                        break;
                    }
                    record.setAllAudioPath(fileFolder + "/全配/" + audioFile);
                    String imageFile = searchListStr(strs, "jpg");
                    if (!TextUtils.isEmpty(imageFile)) {
                        RecordRole roleOne = new RecordRole();
                        roleOne.setAudioPath(record.getAllAudioPath());
                        roleOne.setImagePath(fileFolder + "/全配/" + imageFile);
                        // Image names must look like roleName-sortName.ext, so "Tom-T.jpg" gives
                        // roleName "Tom" and sortName "T". A name without "-" makes substring
                        // throw, and parseFileFolder's catch turns that into a null result.
                        roleOne.setRoleName(imageFile.substring(0, imageFile.indexOf("-")));
                        roleOne.setSortName(imageFile.substring(imageFile.indexOf("-") + 1, imageFile.indexOf(".jpg")));
                        record.setRoleOne(roleOne);
                    }
                    imageFile = searchListStr(strs, "png");
                    if (!TextUtils.isEmpty(imageFile)) {
                        RecordRole roleOne = new RecordRole();
                        roleOne.setAudioPath(record.getAllAudioPath());
                        roleOne.setImagePath(fileFolder + "/全配/" + imageFile);
                        roleOne.setRoleName(imageFile.substring(0, imageFile.indexOf("-")));
                        roleOne.setSortName(imageFile.substring(imageFile.indexOf("-") + 1, imageFile.indexOf(".png")));
                        record.setRoleOne(roleOne);
                    }
                    imageFile = searchListStr(strs, "jpeg");
                    if (!TextUtils.isEmpty(imageFile)) {
                        RecordRole roleOne = new RecordRole();
                        roleOne.setAudioPath(record.getAllAudioPath());
                        roleOne.setImagePath(fileFolder + "/全配/" + imageFile);
                        roleOne.setRoleName(imageFile.substring(0, imageFile.indexOf("-")));
                        roleOne.setSortName(imageFile.substring(imageFile.indexOf("-") + 1, imageFile.indexOf(".jpeg")));
                        record.setRoleOne(roleOne);
                    }

                } else if (f.getName().equals("角色一")) {
                    // Role one from this folder replaces any role one set by 全配 if it comes later
                    // in the listing, and vice versa. Unlike 全配, a missing mp3 or image only
                    // leaves those fields unset; the role is stored even when the folder holds
                    // neither.
                    String[] strs = f.list();
                    if (strs != null) {
                        String audioFile = searchListStr(strs, "mp3");
                        RecordRole roleOne = new RecordRole();
                        if (!TextUtils.isEmpty(audioFile)) {
                            roleOne.setAudioPath(fileFolder + "/角色一/" + audioFile);
                        }
                        String imageFile = searchListStr(strs, "jpg");
                        if (!TextUtils.isEmpty(imageFile)) {
                            roleOne.setImagePath(fileFolder + "/角色一/" + imageFile);
                            roleOne.setRoleName(imageFile.substring(0, imageFile.indexOf("-")));
                            roleOne.setSortName(imageFile.substring(imageFile.indexOf("-") + 1, imageFile.indexOf(".jpg")));
                        }
                        imageFile = searchListStr(strs, "png");
                        if (!TextUtils.isEmpty(imageFile)) {
                            roleOne.setImagePath(fileFolder + "/角色一/" + imageFile);
                            roleOne.setRoleName(imageFile.substring(0, imageFile.indexOf("-")));
                            roleOne.setSortName(imageFile.substring(imageFile.indexOf("-") + 1, imageFile.indexOf(".png")));
                        }
                        imageFile = searchListStr(strs, "jpeg");
                        if (!TextUtils.isEmpty(imageFile)) {
                            roleOne.setImagePath(fileFolder + "/角色一/" + imageFile);
                            roleOne.setRoleName(imageFile.substring(0, imageFile.indexOf("-")));
                            roleOne.setSortName(imageFile.substring(imageFile.indexOf("-") + 1, imageFile.indexOf(".jpeg")));
                        }
                        record.setRoleOne(roleOne);
                    }

                } else if (f.getName().equals("角色二")) {
                    // The same parsing as 角色一, stored as role two. Its presence alone makes
                    // roleCount 2 below.
                    String[] strs = f.list();
                    if (strs != null) {
                        String audioFile = searchListStr(strs, "mp3");
                        RecordRole roleOne = new RecordRole();
                        if (!TextUtils.isEmpty(audioFile)) {
                            roleOne.setAudioPath(fileFolder + "/角色二/" + audioFile);
                        }

                        String imageFile = searchListStr(strs, "jpg");
                        if (!TextUtils.isEmpty(imageFile)) {
                            roleOne.setImagePath(fileFolder + "/角色二/" + imageFile);
                            roleOne.setRoleName(imageFile.substring(0, imageFile.indexOf("-")));
                            roleOne.setSortName(imageFile.substring(imageFile.indexOf("-") + 1, imageFile.indexOf(".jpg")));
                        }
                        imageFile = searchListStr(strs, "png");
                        if (!TextUtils.isEmpty(imageFile)) {
                            roleOne.setImagePath(fileFolder + "/角色二/" + imageFile);
                            roleOne.setRoleName(imageFile.substring(0, imageFile.indexOf("-")));
                            roleOne.setSortName(imageFile.substring(imageFile.indexOf("-") + 1, imageFile.indexOf(".png")));
                        }
                        imageFile = searchListStr(strs, "jpeg");
                        if (!TextUtils.isEmpty(imageFile)) {
                            roleOne.setImagePath(fileFolder + "/角色二/" + imageFile);
                            roleOne.setRoleName(imageFile.substring(0, imageFile.indexOf("-")));
                            roleOne.setSortName(imageFile.substring(imageFile.indexOf("-") + 1, imageFile.indexOf(".jpeg")));
                        }
                        record.setRoleTwo(roleOne);
                    }
                }
            }
            // A package without a first role is rejected. Otherwise the count is 2 or 1, depending
            // only on whether role two was found.
            if (record != null && record.getRoleOne() == null) {
                record = null; //没有主角，无效素材包
            }
            if (record != null && record.getRoleTwo() != null) {
                record.setRoleCount(2);
            } else if (record != null) {
                record.setRoleCount(1);
            }
        }
        return record;
    }

    /**
     * Returns the first non-empty entry whose name contains match anywhere, not only as a suffix,
     * in listing order, or null when none does. A null list throws NullPointerException.
     */
    private static String searchListStr(String[] list, String match) {
        for (String s : list) {
            if (!TextUtils.isEmpty(s) && s.indexOf(match) >= 0) {
                return s;
            }
        }
        return null;
    }

    /**
     * Missing keys read as "", so an absent audioPath or imagePath still yields the folder path
     * plus a trailing separator rather than null.
     */
    private static RecordRole parseRole(String fileFolder, JSONObject obj) {
        RecordRole roleOne = new RecordRole();
        roleOne.setRoleName(obj.optString("roleName"));
        roleOne.setSortName(obj.optString("shortName"));
        roleOne.setAudioPath(fileFolder + File.separator + obj.optString("audioPath"));
        roleOne.setImagePath(fileFolder + File.separator + obj.optString("imagePath"));
        return roleOne;
    }

}
