/*
 * Records camera clips as a list of segments. Each start creates a RecordData with a start
 * position and a new .mp4 path named by timestamp, and each stop computes that segment's duration
 * and appends it to the list. reset deletes every listed file and empties the list. Recording goes
 * through the CameraController singleton, while the position, maximum-duration, completion and
 * list-import methods are no-ops or return fixed values.
 */
package com.youku.app.wanju.record;

import android.util.Log;

import com.youku.app.wanju.record.bean.RecordData;
import com.youku.app.wanju.utils.Constants;
import com.youku.camera.camera.CameraController;
import com.youku.camera.camera.StopRecordInterface;
import com.youku.camera.widget.YouKuCameraView;

import java.io.File;
import java.util.ArrayList;

/**
 * 摄像头录制逻辑
 */
public class CameraRecord implements IRecordLogic {
    /**
     * The same folder string is used by CameraRecord2, so both write clips into one directory.
     */
    private static final String FILE_FOLDER = Constants.ROOT_DIRECTORY + "record/camera/";

    private YouKuCameraView mCameraView;
    private CameraController mCameraController;
    private ArrayList<RecordData> mRecordList;
    private RecordData mCurRecordBean;   //当前录制的位置信息
    private boolean mIsRecord;    //是否录制中｛和内部执行录制对应｝


    public CameraRecord(YouKuCameraView cameraView) {
        mCameraView = cameraView;
        mRecordList = new ArrayList<>();
        File file = new File(FILE_FOLDER);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        mCameraController = CameraController.getInstance();
    }


    @Override
    public void setCurPosition(int position) {
    }

    @Override
    public void start(int startTime) {
        mCurRecordBean = new RecordData();
        mCurRecordBean.setStartPosition(startTime);
        //文件路径
        String filePath = FILE_FOLDER + System.currentTimeMillis() + ".mp4";
        mCurRecordBean.setFilePath(filePath);
        Log.e("DD", "record file=" + filePath);

        // A recording still in progress is stopped first, so the controller writes one file at a
        // time. The earlier segment was already replaced above and is not added to the list.
        if (mCameraController.isRecording()) {
            mCameraController.stopRecordImmediately();
        }
        mIsRecord = true;
        //开始录制
        mCameraController.startRecord(new File(filePath), 320, -1);
    }

    @Override
    public boolean isRecord() {
        return mIsRecord;
    }

    @Override
    public void stop(int time) {
        mIsRecord = false;
        mCameraController.stopRecordImmediately();
        if (null != mCurRecordBean) {
            // The duration is the stop time minus the start position; for example, a start of 2000
            // and a stop at 5500 give 3500, in whatever units the caller passes.
            mCurRecordBean.setDuration(time - mCurRecordBean.getStartPosition());
            mRecordList.add(mCurRecordBean);
            mCurRecordBean = null;
        }
    }

    public void stop(int time, StopRecordInterface listener) {
        mIsRecord = false;
        mCameraController.stopRecord(listener);
        if (null != mCurRecordBean) {
            mCurRecordBean.setDuration(time - mCurRecordBean.getStartPosition());
            // The segment is kept if it is longer than 500 or its file exists. For example, a
            // segment of 300 whose file is not present is dropped, but the bean is cleared in
            // either case.
            if (mCurRecordBean.getDuration() > 500 || new File(mCurRecordBean.getFilePath()).exists()) {
                mRecordList.add(mCurRecordBean);
            }
            mCurRecordBean = null;
        }
    }

    @Override
    public void reset() {
        // Errors from deleting a file are printed and the loop moves on to the remaining files.
        // mCurRecordBean and mIsRecord are left unchanged.
        for (RecordData bean : mRecordList) {
            try {
                File file = new File(bean.getFilePath());
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        mRecordList.clear();
    }

    @Override
    public int getRecordMaxDuration() {
        return 0;
    }

    @Override
    public void setRecordMaxDuration(int duration) {
    }

    @Override
    public void setComplete(boolean isComplete) {
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public ArrayList<RecordData> getRecordDataList() {
        return mRecordList;
    }

    @Override
    public void addRecordDataList(ArrayList<RecordData> recordDataList) {

    }

}
