/*
 * Removes saved recordings by deleting the audio and camera files each output references and then
 * deleting the database rows through RecordOutputDao. It works either for one output or for every
 * output tied to a material id.
 */
package com.youku.app.wanju.record.utils;

import android.text.TextUtils;

import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.record.bean.RecordData;
import com.youku.app.wanju.record.bean.RecordOutput;

import java.sql.SQLException;
import java.util.List;

public class RecordOutputUtils {
    /**
     * Null or empty file lists are skipped. A SQLException from the DAO is printed and swallowed,
     * so the files may already be gone while the row remains.
     */
    public static void delete(RecordOutput out) {
        List<RecordData> list = out.getRecordDataList();
        if (list != null && !list.isEmpty()) {
            for (RecordData data : list) {
                FileUtils.deleteFile(data.getFilePath());
            }
        }
        List<RecordData> cameraList = out.getCameraDataList();
        if (cameraList != null && !cameraList.isEmpty()) {
            for (RecordData data : cameraList) {
                FileUtils.deleteFile(data.getFilePath());
            }
        }
        try {
            new RecordOutputDao(YoukuApplication.getInstance()).delete(out);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * A null or empty material id does nothing. Files of every matching output are removed first,
     * then all rows for the material are removed in one call whose exceptions are silently
     * ignored.
     */
    public static void delete(String materialId) {
        if(!TextUtils.isEmpty(materialId)){
            RecordOutputDao dao = new RecordOutputDao(YoukuApplication.getInstance());
            List<RecordOutput> recordList = dao.getRecordListByMaterial(materialId);
            if (recordList != null && !recordList.isEmpty()) {
                for(RecordOutput out : recordList){
                    List<RecordData> list = out.getRecordDataList();
                    if (list != null && !list.isEmpty()) {
                        for (RecordData data : list) {
                            FileUtils.deleteFile(data.getFilePath());
                        }
                    }
                    List<RecordData> cameraList = out.getCameraDataList();
                    if (cameraList != null && !cameraList.isEmpty()) {
                        for (RecordData data : cameraList) {
                            FileUtils.deleteFile(data.getFilePath());
                        }
                    }
                }
            }
            try {
                dao.removeByMaterial(materialId);
            } catch (Exception e) {
            }
        }
    }
}
