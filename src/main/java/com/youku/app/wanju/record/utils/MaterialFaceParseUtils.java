/*
 * Builds a RecordFilePropery from a material folder described by a property.txt JSON file. It
 * fills the video, edited video, lines and full-audio paths, plus an optional single face role.
 * When the folder has no usable property.txt, it searches its children depth-first and returns the
 * first child folder that parses. All paths in the JSON are taken relative to the folder that
 * holds property.txt.
 */
package com.youku.app.wanju.record.utils;

import android.text.TextUtils;

import com.youku.app.wanju.record.bean.FaceRecordRole;
import com.youku.app.wanju.record.bean.RecordFilePropery;
import com.youku.base.util.Logger;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析配置文件
 */
public class MaterialFaceParseUtils {

    private static final String TAG = "record";

    /**
     * Returns null for an empty path, a non-directory, a tree with no parseable property.txt, or a
     * property.txt whose JSON fails to parse.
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
            // Entries are tried in listing order, including plain files, which fail the directory
            // check and return null. The first non-null result wins and ends the search.
            File[] fs = file.listFiles();
            for (File f : fs) {
                RecordFilePropery tmp = parseFileFolder(f.toString());
                if (tmp != null) {
                    record = tmp;
                    break;
                }
            }
        } else {
            Logger.d(TAG, "has property file");
            try {
                JSONObject obj = new JSONObject(propertyJson);
                record = new RecordFilePropery();
                record.setName(obj.optString("materialName"));
                // videoPath and linesPath are read with getString, which throws when a key is
                // absent. The catch then discards the record, so null is returned.
                record.setVideoPath(fileFolder + File.separator + obj.getString("videoPath"));
                // Without editedVideoPath, the edited video falls back to the plain video path.
                String editVideoPath = obj.optString("editedVideoPath");
                if (TextUtils.isEmpty(editVideoPath)) {
                    record.setEditVideoPath(record.getVideoPath());
                } else {
                    record.setEditVideoPath(fileFolder + File.separator + editVideoPath);
                }
                record.setLyric(fileFolder + File.separator + obj.getString("linesPath"));
                // The audio path comes from allRoleInfo.audioPath, else from
                // allAudioPath.audioPath when allAudioPath is an object, else from allAudioPath as
                // a string. If none is present, optString yields "" and the path ends up as the
                // folder plus a separator.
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

                // Only the first entry of maskPath and of faceLocation is used. The role count is
                // set only here, so without datouShow the record has no role and no role count.
                JSONObject datouShow = obj.optJSONObject("datouShow");
                if (datouShow != null) {
                    FaceRecordRole roleOne = new FaceRecordRole();
                    roleOne.setSortName("我");
                    JSONArray maskArrary = datouShow.optJSONArray("maskPath");
                    if (maskArrary != null && maskArrary.length() > 0) {
                        roleOne.setMaskPath(fileFolder + File.separator + maskArrary.optString(0));
                    }
                    JSONArray faceLocation = datouShow.optJSONArray("faceLocation");
                    if (faceLocation != null && faceLocation.length() > 0) {
                        roleOne.setFaceLocation(fileFolder + File.separator + faceLocation.optString(0));
                    }
                    record.setRoleOne(roleOne);
                    record.setRoleCount(1);
                }

            } catch (JSONException e) {
                Logger.e(TAG, "parse property failed: " + e.getMessage());
                record = null;
            }
        }
        Logger.d(TAG, "parse result, record=" + record);

        return record;
    }


}
