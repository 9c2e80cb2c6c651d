/*
 * Shows a camera preview with two buttons: one starts or stops recording an MP4 through the
 * CameraController singleton, and the other switches cameras. The record flag starts from the
 * TextureMovieEncoder singleton's recording state and flips on each press. updateRecordButton
 * turns the flag into the button label. The camera view's resume, pause and destroy calls follow
 * the activity lifecycle.
 */
package com.youku.app.wanju.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.youku.app.wanju.R;
import com.youku.camera.camera.CameraController;
import com.youku.camera.encoder.TextureMovieEncoder;
import com.youku.camera.widget.YouKuCameraView;

import java.io.File;

public class HeadShotActivity extends BaseToolsActivity implements
        View.OnClickListener {
    private YouKuCameraView mCameraView;
    private Button mRecordButton;
    private Button mChangeButton;
    private boolean mIsRecordEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before initView, because initView reads the encoder singleton's recording state.
        TextureMovieEncoder.initialize(getApplicationContext());
        setContentView(R.layout.activity_headshot);

        initView();
    }

    private void initView() {
        mCameraView = (YouKuCameraView) findViewById(R.id.cameraview);
        mRecordButton = (Button) findViewById(R.id.record_btn);
        mChangeButton = (Button) findViewById(R.id.change_btn);
        mChangeButton.setOnClickListener(this);
        mRecordButton.setOnClickListener(this);
        // Reading the encoder's state instead of starting at false keeps the label right when the
        // activity is recreated while a recording is still running.
        mIsRecordEnabled = TextureMovieEncoder.getInstance().isRecording();
        updateRecordButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mCameraView.onResume();
        updateRecordButton();
    }

    @Override
    protected void onPause() {
        mCameraView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mCameraView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_btn:
                if (!mIsRecordEnabled) {
                    // Each recording gets a new file in the mov22 folder on external storage,
                    // named by the current time in milliseconds, e.g. video-1700000000000.mp4.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mov22", "video-" + System.currentTimeMillis() + ".mp4");
                    CameraController.getInstance().startRecord(file, 320, -1);
                    mIsRecordEnabled = true;
                } else {
                    CameraController.getInstance().stopRecordImmediately();
                    mIsRecordEnabled = false;
                }
                // The label is refreshed after both branches, so it always matches the flag just
                // set.
                updateRecordButton();
                break;
            case R.id.change_btn:
                CameraController.getInstance().changeCamera(this);
                break;
        }
    }

    @Override
    public void onMenuClick(View v) {

    }

    public void updateRecordButton() {
        mRecordButton.setText((mIsRecordEnabled ? "停止录制" : "开始录制"));
    }

}
