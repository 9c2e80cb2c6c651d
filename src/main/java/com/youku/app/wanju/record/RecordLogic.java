/*
 * Records audio segments with Mp3RecorderG into a folder named after the RecordFilePropery. The
 * caller feeds the current position through setCurPosition. start opens a new .aac file named by
 * timestamp, and stop closes it and stores a RecordData running from the start time to the last
 * position fed, but only if the file exists. The largest position seen while recording becomes the
 * maximum duration. reset deletes the stored files and restores the initial state, and
 * checkRecordPermission probes the microphone on its own.
 */
package com.youku.app.wanju.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.youku.app.wanju.record.bean.RecordData;
import com.youku.app.wanju.record.bean.RecordFilePropery;
import com.youku.app.wanju.utils.Constants;
import com.youku.base.util.PreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import silicar.brady.libmp3lame.util.Mp3RecorderG;

/**
 * 录音数据接口逻辑
 */

public class RecordLogic implements IRecordLogic {
    private final static String TAG = "RecordLogic";

    private final static int SAMPLE_RATEIN_HZ = 44100;
    private static final String FILE_FOLDER = Constants.ROOT_DIRECTORY + "record";

    private Mp3RecorderG mMp3Recorder;
    private ArrayList<RecordData> mRecordDatadList;
    private String mRecordPath; //录音的路径
    private int mRecordDuration = 0;
    private RecordFilePropery mPropery;
    private int mCurPosition = -1;  //记录当前位置
    private int mStartTime = -1;    //开始录音时间
    private boolean mIsRecord;   //是否录制中
    private String mFolder;
    private boolean mIsComplete;

    public RecordLogic(RecordFilePropery propery) {
        mPropery = propery;
        // The folder is ROOT_DIRECTORY/record/<name>, created along with any missing parent
        // folders.
        mFolder = new StringBuilder(FILE_FOLDER).append(File.separator).append(mPropery.getName()).toString();
        File file = new File(mFolder);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        mRecordDatadList = new ArrayList<>();
    }

    @Override
    public void setCurPosition(int position) {
        mCurPosition = position;
        //是否重设录音最大时间
        if (isRecord() && position > mRecordDuration) {
            // The maximum only rises while recording. For example, positions 1000, 3000 and 2000
            // fed during recording leave it at 3000, while positions fed after stopping update
            // only mCurPosition.
            mRecordDuration = position;
        }
    }

    @Override
    public void start(int startTime) {
        mStartTime = startTime;
        mIsRecord = true;

        // A recorder left from an earlier start is stopped and dropped, so only one writes at a
        // time; its segment is not stored.
        if (null != mMp3Recorder) {
            try {
                mMp3Recorder.stopRecording(); //释放录音资源
            } catch (IOException e) {
                e.printStackTrace();
            }
            mMp3Recorder = null;
        }
        mRecordPath = new StringBuilder(mFolder).append(File.separator).append(System.currentTimeMillis()).append(".aac").toString();
        mMp3Recorder = new Mp3RecorderG(mRecordPath);

        // Start failures are logged and clear mIsRecord.
        try {
            mMp3Recorder.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            mIsRecord = false;
        }
    }

    @Override
    public void stop(int time) {
        // A repeated or unmatched stop returns here, so at most one segment is stored for each
        // start.
        if (!mIsRecord) {
            return;
        }

        mIsRecord = false;

        if (null == mMp3Recorder) {
            return;
        }
        try {
            mMp3Recorder.stopRecording();
            RecordData recordData = new RecordData();
            recordData.setStartPosition(mStartTime);
            // The duration comes from the last position fed, not from the time argument; for
            // example, a start of 1000 and a last position of 4200 give 3200.
            recordData.setDuration(mCurPosition - mStartTime);
            recordData.setFilePath(mRecordPath);
            File file = new File(mRecordPath);
            if (file.exists())
                mRecordDatadList.add(recordData);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reference is cleared even when stopRecording throws, so the next start always
            // creates a fresh recorder.
            mMp3Recorder = null;
        }
    }

    @Override
    public boolean isRecord() {
        return mIsRecord;
    }

    @Override
    public void reset() {
        mRecordDuration = 0;
        mCurPosition = -1;
        mStartTime = -1;
        mIsComplete = false;
        //移除录音数据
        if (null != mRecordDatadList && !mRecordDatadList.isEmpty()) {
            File file;
            // Deletes the files of whatever list is current, including one handed in through
            // addRecordDataList, and then clears that same list object.
            for (RecordData bean : mRecordDatadList) {
                file = new File(bean.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
            }
            mRecordDatadList.clear();
        }

        // Stopped only while still recording. The recorder reference is then dropped.
        if (null != mMp3Recorder && mMp3Recorder.isRecording()) {
            try {
                mMp3Recorder.stopRecording(); //释放录音资源
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mMp3Recorder = null;
        mIsRecord = false;
    }

    @Override
    public int getRecordMaxDuration() {
        return mRecordDuration;
    }

    @Override
    public void setRecordMaxDuration(int duration) {
        mRecordDuration = duration;
    }

    @Override
    public void setComplete(boolean isComplete) {
        mIsComplete = isComplete;
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    @Override
    public ArrayList<RecordData> getRecordDataList() {

        return mRecordDatadList;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later stops append to it and reset
     * deletes its files and empties it.
     */
    @Override
    public void addRecordDataList(ArrayList<RecordData> recordDataList) {
        mRecordDatadList = recordDataList;
    }

    /**
     * 检查是否有录音权限
     */
    public static boolean checkRecordPermission() {
        AudioRecord mRecorders = null;
        try {
            Boolean value = false;
            // Opens a 44100 Hz stereo 16-bit PCM recorder with the minimum buffer size and reads
            // one buffer; any positive byte count counts as access granted.
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATEIN_HZ, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            mRecorders = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATEIN_HZ, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            mRecorders.startRecording();
            byte[] buffer = new byte[bufferSize];
            // read returns 0 or a negative error code when no audio arrives, which leaves value
            // false.
            if (mRecorders.read(buffer, 0, bufferSize) > 0) {
                value = true;
            }
            mRecorders.stop();
            mRecorders.release();
            // The result is also stored under "checkRecord" in preferences; the exception path
            // below stores false there too.
            PreferencesUtil.putValue("checkRecord", value);
            return value;
        } catch (Exception ex) {
            // Any failure during setup, start or read releases the recorder if it was created and
            // reports false.
            if (null != mRecorders) {
                mRecorders.release();
            }
            PreferencesUtil.putValue("checkRecord", false);
            return false;
        }
    }

}
