/*
 * Does the same segment bookkeeping as CameraRecord, but hands recording to
 * CameraView2.startRecord and stopRecord. start opens a .mp4 named by timestamp, and stop appends
 * a RecordData with its duration. Unlike CameraRecord, start does not stop a running recording
 * first, and stop keeps every segment without checking its length or file. reset deletes the
 * listed files, and the remaining interface methods do nothing or return fixed values.
 */
package com.youku.app.wanju.record;

import android.util.Log;

import com.youku.app.wanju.record.bean.RecordData;
import com.youku.app.wanju.record.camera.CameraView2;
import com.youku.app.wanju.utils.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * 摄像头录制逻辑
 */
public class CameraRecord2 implements IRecordLogic {
    private static final String FILE_FOLDER = Constants.ROOT_DIRECTORY + "record/camera/";

    private CameraView2 mCameraView;
    private ArrayList<RecordData> mRecordList;
    private RecordData mCurRecordBean;   //当前录制的位置信息
    private boolean mIsRecord;    //是否录制中｛和内部执行录制对应｝


    public CameraRecord2(CameraView2 cameraView) {
        mCameraView = cameraView;
        mRecordList = new ArrayList<>();
        File file = new File(FILE_FOLDER);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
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
        // The path is named by the current millisecond, so two starts within the same millisecond
        // would get the same path.
        mCurRecordBean.setFilePath(filePath);
        Log.e("DD", "record file=" + filePath);

        mIsRecord = true;
        //开始录制
        mCameraView.startRecord(filePath);
    }

    @Override
    public boolean isRecord() {
        return mIsRecord;
    }

    @Override
    public void stop(int time) {
        mIsRecord = false;
        mCameraView.stopRecord();
        if (null != mCurRecordBean) {
            // The duration is the stop time minus the start position; for example, a start of 1200
            // and a stop at 4000 give 2800.
            mCurRecordBean.setDuration(time - mCurRecordBean.getStartPosition());
            mRecordList.add(mCurRecordBean);
            mCurRecordBean = null;
        }
    }


    @Override
    public void reset() {
        // Each file is deleted in turn and any error is printed; the segment in progress and the
        // recording flag are not touched.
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
