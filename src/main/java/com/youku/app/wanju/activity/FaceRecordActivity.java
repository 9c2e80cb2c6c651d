/*
 * Records the user's camera over a material's edited video, with the material passed in the intent
 * and parsed into a property object and a lyric list. On first window focus, camera permission and
 * a test open of the camera decide whether the preview is shown, and the player is created. The
 * record button runs a countdown through the handler, then starts a camera segment at the player's
 * position and plays the video while a 33 ms loop moves the progress bar and lyrics. Pausing or
 * reaching the end stops the segment and pauses the player; a stop that succeeds after playback
 * has finished opens the completion screen with a RecordOutput. mIsDelRecord, cleared by a draft
 * save or a saved result, decides whether onDestroy resets the recorder.
 */
package com.youku.app.wanju.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.base.image.ImageLoaderManager;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.manager.DoubleClickManager;
import com.youku.app.wanju.record.CameraRecord;
import com.youku.app.wanju.record.RecordDebugLog;
import com.youku.app.wanju.record.bean.FaceRecordRole;
import com.youku.app.wanju.record.bean.RecordData;
import com.youku.app.wanju.record.bean.RecordFilePropery;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.record.cache.LyricListCache;
import com.youku.app.wanju.record.lyric.LyricBean;
import com.youku.app.wanju.record.lyric.LyricParse;
import com.youku.app.wanju.record.lyric.LyricView;
import com.youku.app.wanju.record.player.CorePlayer;
import com.youku.app.wanju.record.player.IPlayer;
import com.youku.app.wanju.record.utils.MaterialFaceParseUtils;
import com.youku.app.wanju.utils.PermissionCheckUtils;
import com.youku.app.wanju.widget.NumberReadyView;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.Logger;
import com.youku.camera.camera.CameraController;
import com.youku.camera.camera.StopRecordInterface;
import com.youku.camera.widget.YouKuCameraView;
import com.youku.ykvideoeditor.YKVideoEditorNativeLib;
import com.youku.ykvideoeditor.YKVideoEditorSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.annotation.view.ViewInjector;

/**
 * 造脸接口 录制界面
 */
public class FaceRecordActivity extends BaseToolsActivity implements View.OnClickListener {

    /**
     * Player position in milliseconds (10 s) that must be reached before the next-step button is
     * enabled and before leaving asks about saving a draft.
     */
    private static final int ENTER_DURATION = 10000;

    private static final String TAG = "face_record";

    /**
     * Handler message codes; MSG_READY drives the countdown and MSG_REFRESH the progress loop.
     */
    private static final int MSG_READY = 2;
    private static final int MSG_REFRESH = 1;
    private static final int MSG_PERMISSION = 3;
    /**
     * Delay in milliseconds between progress refreshes while the player is playing, about 30
     * refreshes per second.
     */
    private static final int REFRESH_TIME = 33;

    /**
     * Request code for the completion screen, matched in onActivityResult.
     */
    private static final int REQUEST_COM = 333;

    @ViewInject(id = R.id.lyricView)
    private LyricView mLyricView;

    @ViewInject(id = R.id.progressBar)
    private ProgressBar mProgressBar;

    @ViewInject(click = "onClick", id = R.id.iv_back)
    private View mViewBack;

    @ViewInject(id = R.id.iv_hint_center)
    private View mViewHintCenter;

    @ViewInject(id = R.id.iv_video_bg)
    private ImageView mIvVideoBg;

    @ViewInject(id = R.id.txt_record)
    private TextView mTxtRecord;

    // 人像渲染动画相关
    @ViewInject(id = R.id.iv_head_hair)
    private ImageView mIvHeadHair;

    @ViewInject(id = R.id.iv_mask)
    private ImageView mIvMask;

    @ViewInject(id = R.id.cameraview)
    private YouKuCameraView mCameraView;

    @ViewInject(click = "onClick", id = R.id.txt_next)
    private TextView mTxtNext;

    @ViewInject(id = R.id.txt_title)
    private TextView mTxtTitle;

    @ViewInject(id = R.id.surface)
    private YKVideoEditorSurfaceView mSurface;

    @ViewInject(id = R.id.iv_ready_number)
    private NumberReadyView mNumberView;

    @ViewInject(click = "onClick", id = R.id.iv_record)
    private ImageView mIvRecord;

    @ViewInject(click = "onClick", id = R.id.iv_del)
    private ImageView mIvDel;

    @ViewInject(click = "onClick", id = R.id.iv_change_camera)
    private ImageView mIvChangeCamera;

    @ViewInject(id = R.id.view_cover)
    private View mViewCover;

    private CameraController mCameraController;

    /**
     * True from the record click (including the countdown) until a pause or the end of playback;
     * refreshView picks the button state from it.
     */
    private boolean mIsRecord = false;

    /**
     * Set when the video plays to the end; makes the stop callback open the next screen and makes
     * the record button ask for a reset instead of recording.
     */
    private boolean mIsPlayFinish = false;

    /**
     * When true, onDestroy resets the recorder; cleared when the work is kept as a draft or saved
     * by the completion screen.
     */
    private boolean mIsDelRecord = true;

    /**
     * Makes onWindowFocusChanged run its setup only on the first focus.
     */
    private boolean mIsFirstEnter = true;

    /**
     * Cleared by showNoRecordDialog; while false, clicks are ignored and onPause and onDestroy
     * leave the camera view alone.
     */
    private boolean mIsCameraPrepare = true;

    /**
     * Set once the player reports the video prepared; clicks are ignored until then.
     */
    private boolean mIsVideoPrepare = false;

    /**
     * Set by reset so the next startRecord starts the segment at 0 instead of the player's current
     * position.
     */
    private boolean mIsReset = false;

    // 倒数几秒开始时间
    private int mWaitTime;

    /**
     * Parsed material folder: supplies the video, edited video, lyric and role paths used
     * throughout.
     */
    private RecordFilePropery mPropery;

    private ArrayList<LyricBean> mLyricList;

    private CameraRecord mCameraRecord;

    private CorePlayer mPlayer;

    private Material mMaterial;

    private RecordOutput mRecordOutput;

    /**
     * Opens the screen only when storage permission is granted; otherwise shows the permission
     * dialog on the currently resumed activity, if there is one.
     */
    public static void luanch(Context context, Material material) {

        if (PermissionCheckUtils.checkSdcardPermission()) {
            Intent intent = new Intent(context, FaceRecordActivity.class);
            intent.putExtra("data", material);
            // A start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, as Android
            // requires.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            if (YoukuApplication.getInstance().getCurrentResumedActivity() != null) {
                PermissionCheckUtils.showNoSdcardPermissionDialog(YoukuApplication.getInstance().getCurrentResumedActivity(), false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on for the whole recording session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        mCameraController = CameraController.getInstance();
        mCameraController.initialize(getApplicationContext());

        this.setContentView(R.layout.activity_face_record);
        ViewInjector.initInjectedView(this);

        mLyricView.setEnabled(false);

        // Without storage permission, no recorder or data is set up, so the null checks on
        // mCameraRecord and mPropery later skip their work.
        if (!PermissionCheckUtils.checkSdcardPermission()) {
            PermissionCheckUtils.showNoSdcardPermissionDialog(this, false);
        } else {
            mCameraRecord = new CameraRecord(mCameraView);
            // initData fails when the material, its parsed folder or its lyric file is missing;
            // the screen then reports the error and closes.
            if (initData()) {
                fillView();
            } else {
                ToastUtil.showError(R.string.dub_hint_no_full_res);
                Logger.e(TAG, "no full material, exit");
                setResult(257);
                this.finish();
            }

            Logger.d(TAG, "coreplayer version=" + YKVideoEditorNativeLib.NativeVersion());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs once, at first focus, when layout has been done, so initCameraView can read the
        // mask's measured size.
        if (mIsFirstEnter) {
            mIsFirstEnter = false;

            // checkRecordVersion returns false while a runtime permission request is pending; the
            // result callback then calls checkPermissionNext.
            if (checkRecordVersion()) {
                checkPermissionNext();
            }

            // The player is created whether or not the camera check passed, as long as the
            // material was parsed.
            if (mPropery != null) {
                initPlayer();
            }

        }
    }

    /**
     * 初始化人脸渲染相关界面
     */
    private void initCameraView() {
        Log.e("DD", "=================initCameraView");

        CameraController.CameraSize size = null;

        // The mask's measured size is the target area; the head-hair overlay is set to exactly
        // this size.
        int width = mIvMask.getMeasuredWidth();
        int height = mIvMask.getMeasuredHeight();
        if (mCameraController != null) {
            // Asks for a preview size fitting the mask's width and a height of 1.3 times that
            // width.
            size =
                    mCameraController.getSuitablePreViewSize(this, width, (int) (width * 1.3));
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIvHeadHair.getLayoutParams();
        params.width = width;
        params.height = height;
        mIvHeadHair.setLayoutParams(params);

        if (size != null) {
            // Fits the camera view inside the mask area keeping the preview's aspect ratio.
            // Example: preview 1280x720 gives scaleC 1.78; a 600x800 mask gives scaleV 0.75; since
            // scaleC is larger, height becomes 600 / 1.78 = 337 with width wrapping. With preview
            // 480x640 (0.75) and mask 600x700 (0.857), width becomes 700 * 0.75 = 525.
            float scaleC = 1f * size.width / size.height;

            float scaleV = 1f * width / height;
            if (scaleC > scaleV) {
                height = (int) (width / scaleC);
                params = (FrameLayout.LayoutParams) mCameraView.getLayoutParams();
                params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                params.height = height;
                mCameraView.setLayoutParams(params);
            } else {
                width = (int) (height * scaleC);
                params = (FrameLayout.LayoutParams) mCameraView.getLayoutParams();
                params.width = width;
                params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                mCameraView.setLayoutParams(params);
            }

        }
        // When no preview size was found, params still refers to the head-hair overlay, so its
        // size is what gets logged.
        Logger.d(TAG, "set camera view,width=" + params.width + ",height=" + params.height);

        // Shows the role's mask image over the preview; any failure here (for example a role that
        // is not a FaceRecordRole) is swallowed and the overlay stays empty.
        try {
            FaceRecordRole role = (FaceRecordRole) mPropery.getRoleOne();
            ImageLoaderManager.getInstance().displayImage("file://" + role.getMaskPath(), mIvHeadHair);
        } catch (Exception e) {

        }
    }

    /**
     * 数据初始化
     */
    private boolean initData() {
        // Each step must succeed for the next to run; the first null found is logged and the
        // method returns false.
        mMaterial = (Material) getIntent().getSerializableExtra("data");
        if (mMaterial != null) {
            mPropery = MaterialFaceParseUtils.parseFileFolder(mMaterial.outputPath);
            Logger.d(TAG, "========material face,path=" + mMaterial.outputPath);

            if (mPropery != null) {
                mLyricList = LyricParse.parseFile(mPropery.getLyric());
                if (mLyricList != null) {
                    // 清除日志缓存
                    RecordDebugLog.reset();
                    RecordDebugLog.appendLog("face record,material path=" + mMaterial.outputPath);
                    return true;
                } else {
                    Logger.e(TAG, "lyric is null");
                }
            } else {
                Logger.e(TAG, "propery is null");
            }
        } else {
            Logger.e(TAG, "material is null");
        }
        return false;
    }

    /**
     * 界面绘制
     */
    private void fillView() {
        if (mLyricList != null) {
            // Puts the lyrics in the shared cache, which onDestroy clears.
            LyricListCache.getInstance().setLyricList(mLyricList);
        }

        mLyricView.setSource(mLyricList, mPropery);
        mLyricView.setRecordRole(2);

        // Delete stays disabled until refreshView finds recorded segments.
        mIvDel.setEnabled(false);
    }

    private void initPlayer() {
        // 音视频播放初始化
        mPlayer = new CorePlayer();
        // Plays the material's edited video on the editor surface; prepared() at the end starts
        // the loading that fires the listeners below.
        mPlayer.init(mSurface, mPropery.getEditVideoPath());
        mSurface.setVisibility(View.VISIBLE);

        mPlayer.setOnVideoPreparedListener(new IPlayer.OnVideoPreparedListener() {
            @Override
            public void onVideoPrepared() {
                // The listener may be called off the UI thread, so view changes are posted to it.
                FaceRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // 活动正在退出时释放播放器
                        if (FaceRecordActivity.this.isFinishing() && mPlayer != null) {
                            mPlayer.destroy();
                        }

                        mIsVideoPrepare = true;
                        // Hides the placeholder background once the video surface has a frame to
                        // show.
                        mIvVideoBg.setVisibility(View.GONE);
                    }
                });
            }
        });
        mPlayer.setOnVideoCompleteListener(new IPlayer.OnVideoCompleteListener() {
            @Override
            public void onVideoComplete() {
                // Cleared right away on the callback thread; the rest runs on the UI thread.
                mIsRecord = false;
                Logger.d(TAG, "play complete");
                FaceRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Must be set before pauseRecord so the stop-success callback sees it and
                        // moves on to enterNext.
                        mIsPlayFinish = true;
                        pauseRecord();
                        Logger.d(TAG, "enter next");
                    }
                });
            }
        });
        mPlayer.prepared();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCameraView.getVisibility() == View.VISIBLE) {
            mCameraView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseRecord();
        if (mIsCameraPrepare) {
            mCameraView.onPause();
        }
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        // The camera segment is tagged with the video position it starts at, so segments line up
        // with the video when resumed; after a reset the position is forced to 0 because the seek
        // may not yet be reflected.
        if (mPlayer != null) {
            if (mIsReset) {
                mCameraRecord.start(0);
                mIsReset = false;
            } else {
                mCameraRecord.start(mPlayer.getCurPosition());
            }
        } else {
            mCameraRecord.start(0);
        }
        // Hides the cover overlay that refreshView shows while not recording.
        mViewCover.setVisibility(View.GONE);

        play();
    }

    /**
     * 开始播放
     */
    private void play() {
        Log.e("DD", "videoView play");
        mPlayer.play(IPlayer.PLAY_TYPE.TYPE_VIDEO);
        mLyricView.setRecord(true);
        // 开始刷新进度
        mHandler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * 暂停录制
     */
    public void pauseRecord() {
        // Also cancels a countdown in progress, so a pause during the countdown stops recording
        // from starting.
        mIsRecord = false;
        if (mWaitTime > 0) {
            mWaitTime = 0;
            mHandler.removeMessages(MSG_READY);
        }
        mNumberView.setVisibility(View.GONE);

        // Stops the current segment at the player's position; a progress dialog stays up until the
        // stop reports success or failure.
        if (mCameraRecord != null && mCameraRecord.isRecord()) {
            mCameraRecord.stop(mPlayer.getCurPosition(), new StopRecordInterface() {
                @Override
                public void onSuccess() {
                    // Dismisses the dialog 100 ms after success, then opens the next screen only
                    // if playback had ended.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBarManager.getInstance().dismiss();
                            if (mIsPlayFinish) {
                                // 播放完毕，自动去下一步
                                enterNext();
                            }
                        }
                    }, 100);
                }

                @Override
                public void onFail() {
                    // Failure may be reported off the UI thread, so the dismiss is posted to it.
                    FaceRecordActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBarManager.getInstance().dismiss();
                        }
                    });
                }
            });
            ProgressBarManager.getInstance().show(FaceRecordActivity.this, "生成视频中", false);
        }

        // The video is paused after the segment stop is requested, so the stop position matches
        // where playback halted.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }

        refreshView();
    }

    /**
     * 刷新位置
     */
    private void refreshPosition() {
        // Max is reset each time because the duration may not be known when the loop starts.
        mProgressBar.setMax(mPlayer.getDuration());
        mProgressBar.setProgress(mPlayer.getCurPosition());
        mLyricView.setPlayPosition(mPlayer.getCurPosition(), true);
    }

    /**
     * 刷新界面
     */
    private void refreshView() {

        // While recording, every control except the record button is disabled.
        if (mIsRecord) {
            mTxtRecord.setText(R.string.face_pause_record);
            mIvDel.setEnabled(false);
            mIvChangeCamera.setEnabled(false);
            mTxtNext.setEnabled(false);
            mIvRecord.setImageResource(R.drawable.upload_btn_pause);
            mViewHintCenter.setVisibility(View.GONE);
        } else {
            mTxtRecord.setText(R.string.face_start_record);
            mIvDel.setEnabled(true);
            mIvChangeCamera.setEnabled(true);
            // Next is allowed only once 10 s of video have played; for example at 9500 ms it stays
            // disabled and at 10000 ms it is enabled.
            if (mPlayer != null && mPlayer.getCurPosition() >= ENTER_DURATION) {
                mTxtNext.setEnabled(true);
            } else {
                mTxtNext.setEnabled(false);
            }

            mIvRecord.setImageResource(R.drawable.upload_btn_startfaceshow);
            mViewHintCenter.setVisibility(View.VISIBLE);
            // This check decides the delete button's final state, replacing the enable above: it
            // is enabled only when at least one segment exists.
            if (mCameraRecord != null && mCameraRecord.getRecordDataList() != null
                    && !mCameraRecord.getRecordDataList().isEmpty()) {
                mIvDel.setEnabled(true);
            } else {
                mIvDel.setEnabled(false);
            }

            mViewCover.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 准备进入下一步
     * 1、判断录制文件是否都存在，都存在时才能进入下一步
     * 2、跳转到完成页面
     */
    private void enterNext() {

        // 判断录制文件是否都存在，都存在时才能进入下一步
        List<RecordData> list = mCameraRecord.getRecordDataList();
        boolean isExist = true;
        // Every segment file must still exist; one missing file, or a null list, blocks the next
        // step and shows the dialog that closes the screen. An empty list passes.
        if (list != null) {
            Iterator<RecordData> iterator = list.iterator();
            while (iterator.hasNext()) {
                RecordData data = iterator.next();
                File file = new File(data.getFilePath());
                if (!file.exists()) {
                    isExist = false;
                    break;
                }
            }
        } else {
            isExist = false;
        }

        if (isExist) {
            CompleteFaceRecordActivity.launch(this, createRecordOutput(), REQUEST_COM);
        } else {
            showNoRecordDialog();
        }
    }

    /**
     * 初始化上传实体
     *
     * @return
     */
    private RecordOutput createRecordOutput() {
        // Reuses the output returned by the completion screen after a cancel, so changes made
        // there (such as the cover) carry over.
        ArrayList<RecordData> datas = mCameraRecord.getRecordDataList();
        RecordOutput recordOutput = null;
        if (mRecordOutput != null) {
            recordOutput = mRecordOutput;
        } else {
            recordOutput = new RecordOutput();
        }
        recordOutput.setRecordDataList(datas);
        recordOutput.setVideoPath(mPropery.getVideoPath());
        recordOutput.setBgmPath("");
        recordOutput.setTitle(mMaterial != null ? mMaterial.getTitle() : "test");
        recordOutput.setCreateTime(System.currentTimeMillis());
        // This duration is replaced below, so both the duration and the recorded duration end up
        // as the current player position; for example at 15000 ms both are 15000.
        recordOutput.setDuration(mPlayer.getDuration());
        recordOutput.setmLyricPath(mPropery.getLyric());
        recordOutput.setMaterial(mMaterial);
        // Stores the material folder path so the parsed properties can be loaded again later.
        recordOutput.setProperyPath(mMaterial.outputPath);
        recordOutput.setRoleStr("");
        recordOutput.setRecordType(2);
        recordOutput.setRecordDuration(mPlayer.getCurPosition());

        recordOutput.setDuration(mPlayer.getCurPosition());
        return recordOutput;
    }

    /**
     * 返回键点击逻辑
     *
     * @return 是否可以退出  录制时间超过10s时，退出弹出提示框保存内容保存在草稿箱
     */
    private boolean back() {

        boolean canExit = false;

        // Recording is stopped before deciding, so the position checked below is final.
        if (mIsRecord) {
            pauseRecord();
        }

        // Under 10 s of video, the screen may close with nothing kept; at 10 s or more the dialog
        // decides and this returns false so the caller does not close the screen.
        if (mPlayer != null && mPlayer.getCurPosition() >= ENTER_DURATION) {
            //保存到草稿箱
            Dialog dialog;
            dialog = DialogManager.createDialog(FaceRecordActivity.this, new DialogManager.OnDialogClickListener() {
                @Override
                public boolean onClick(int index) {
                    // Index 1 saves a draft and closes, index 2 closes without saving, any other
                    // choice leaves the screen open.
                    if (index == 1) {
                        // 确定
                        ToastUtil.showToast(R.string.dub_hint_save_draft_success);
                        saveToDraft();
                        FaceRecordActivity.this.finish();
                    } else if (index == 2) {
                        FaceRecordActivity.this.finish();
                    }
                    return true;
                }
            }, null, "是否将未完成的作品保存在草稿箱？", "保存", "不保存", "按错了");
            dialog.show();
        } else {
            canExit = true;
        }
        return canExit;
    }

    /**
     * 重置录制
     */
    private void reset() {
        mIsPlayFinish = false;
        // mIsReset makes the next start tag its segment at 0, since the seek below may not be
        // reflected yet.
        mIsReset = true;
        mCameraRecord.reset();
        mLyricView.reset();

        // Clears the cover kept from the completion screen, so a later draft falls back to the
        // material's cover.
        if (mRecordOutput != null) {
            mRecordOutput.setCover(null);
        }

        mLyricView.setRecordRole(2);

        mPlayer.seek(0);
        // The views are refreshed 10 ms later so that they read the position after the seek to 0.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPosition();
                refreshView();
            }
        }, 10);
    }

    @Override
    public void onBackPressed() {
        // back() returns true only when nothing needs to be asked.
        if (back()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first checks storage permission and shows the dialog if it is missing.
        if (!PermissionCheckUtils.checkSdcardPermission()) {
            PermissionCheckUtils.showNoSdcardPermissionDialog(this, false);
        } else {
            // Clicks are ignored when the same view was tapped too quickly, when the camera check
            // failed, or before the video is prepared.
            if (DoubleClickManager.getInstance().checkClick(v.getId()) && mIsCameraPrepare && mIsVideoPrepare) {
                if (v.getId() == R.id.iv_back) {
                    AnalyticsManager.getInstance().sendBtnClick("playhead_page", "playhead_outclick", "metarialId", String.valueOf(mMaterial.getId()));
                    if (back()) {
                        finish();
                    }
                } else if (v.getId() == R.id.iv_del) {
                    DialogManager.createDialog(FaceRecordActivity.this, new DialogManager.OnDialogClickListener() {
                        @Override
                        public boolean onClick(int index) {
                            if (index == 1) {
                                // 确定
                                reset();
                            }
                            return true;
                        }
                    }, "确认删除", "将全部删除重新录制", "删除", "取消").show();

                    AnalyticsManager.getInstance().sendBtnClick("playhead_page", "playhead_deleteclick", "metarialId", String.valueOf(mMaterial.getId()));
                } else if (v.getId() == R.id.iv_record) {
                    if (mIsRecord) {
                        pauseRecord();
                    } else {
                        AnalyticsManager.getInstance().sendBtnClick("playhead_page", "playhead_beginplayclick", "metarialId", String.valueOf(mMaterial.getId()));
                        // After playback has finished, recording can only start over, so the user
                        // must confirm deleting all segments.
                        if (mIsPlayFinish) {
                            DialogManager.createDialog(FaceRecordActivity.this, new DialogManager.OnDialogClickListener() {
                                @Override
                                public boolean onClick(int index) {
                                    if (index == 1) {
                                        // 确定
                                        reset();
                                        refreshView();
                                    }
                                    return true;
                                }
                            }, "确认删除", "将全部删除重新录制", "删除", "取消").show();
                        } else {
                            // Starts the countdown: mWaitTime 4 is decremented before it is shown,
                            // so 3, 2 and 1 are each shown for a second and recording starts about
                            // three seconds after the click.
                            mIsRecord = true;
                            mWaitTime = 4;
                            mHandler.sendEmptyMessage(MSG_READY);
                            refreshView();
                        }
                    }
                } else if (v.getId() == R.id.iv_change_camera) {
                    mCameraController.changeCamera(getApplication());
                    AnalyticsManager.getInstance().sendBtnClick("playhead_page", "playhead_changecameraclick", "metarialId", String.valueOf(mMaterial.getId()));
                } else if (v.getId() == R.id.txt_next) {
                    // Before the video ends, moving on asks for confirmation first.
                    if (mIsPlayFinish) {
                        enterNext();
                    } else {
                        DialogManager.createDialog(FaceRecordActivity.this, new DialogManager.OnDialogClickListener() {
                            @Override
                            public boolean onClick(int index) {
                                if (index == 1) {
                                    // 确定
                                    enterNext();
                                }
                                return true;
                            }
                        }, getResources().getString(R.string.face_hint_next_step), getResources().getString(R.string.face_hint_not_finish),
                                getResources().getString(R.string.face_comfirm), getResources().getString(R.string.face_cancel)).show();
                    }
                    AnalyticsManager.getInstance().sendBtnClick("playhead_page", "playhead_nextstepclick", "metarialId", String.valueOf(mMaterial.getId()));
                }
            }
        }

    }

    @Override
    public void onMenuClick(View v) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;

    }

    /**
     * Builds the same output as the next step and stores it with the DAO, using the material's
     * cover when none was set.
     */
    private void saveToDraft() {
        RecordOutput recordOutput = createRecordOutput();
        // 没有封面时使用素材封面
        if (TextUtils.isEmpty(recordOutput.getCover())) {
            recordOutput.setCover(mMaterial.cover);
        }

        RecordOutputDao recordOutputDao = new RecordOutputDao(getApplicationContext());
        // Cleared before saving so onDestroy keeps the segments the draft refers to.
        mIsDelRecord = false;
        recordOutputDao.saveOrUpdate(recordOutput);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the completion screen reports whether it saved the work; if it did, the
        // segments are kept on destroy. Either way this screen closes.
        if (requestCode == REQUEST_COM && resultCode == RESULT_OK) {
            if (data != null) {
                boolean isSave = data.getBooleanExtra("isSave", false);
                mIsDelRecord = !isSave;
            }
            this.finish();
        } else if (requestCode == REQUEST_COM && resultCode == RESULT_CANCELED) {
            if (data != null) {
                RecordOutput recordOutput = (RecordOutput) data.getSerializableExtra("data");
                if (recordOutput != null) {
                    mRecordOutput = recordOutput;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is reset before being destroyed.
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.destroy();
        }

        // Skipped when showNoRecordDialog ran.
        if (mIsCameraPrepare) {
            if (mCameraView != null) {
                mCameraView.onDestroy();
            }
        }
        if (mCameraController != null) {
            mCameraController = null;
        }

        // Resets the recorder unless the work was kept as a draft or saved by the completion
        // screen.
        if (mCameraRecord != null && mIsDelRecord) {
            mCameraRecord.reset();

        }
        LyricListCache.getInstance().clear();


    }

    /**
     * Returns true when the camera permission is already held or the system is older than API 23
     * (runtime permissions start at 23); otherwise it requests the permission with code 10 and
     * returns false.
     */
    private boolean checkRecordVersion() {
        boolean canVisiable = false;
        //Android6.0判断权限问题
        if (Build.VERSION.SDK_INT >= 23) {
            Log.e("DD", "checkPermission");
            Logger.d(TAG, "check android6.0 camera permission");
            int checkCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
            } else {
                Logger.d(TAG, "already get 6.0 camera permission");
                canVisiable = true;
            }
        } else {
            Logger.d(TAG, "not system 6.0");
            canVisiable = true;
        }
        return canVisiable;

    }

    /**
     * Tests the camera by opening the default one and writing back its own parameters; any
     * exception marks it unusable.
     */
    private boolean checkPermissionNext() {

        // 尝试打开相机判断是否可用
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;

        }

        // The test camera is always released so the camera view can open it; if the release
        // throws, the method returns without showing the preview or the dialog.
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
                return isCanUse;
            }
        }

        // An unusable camera shows the dialog whose only button closes the screen; otherwise the
        // preview is shown and sized.
        if (!isCanUse) {
            showNoRecordDialog();
            isCanUse = false;
        } else {
            mCameraView.setVisibility(View.VISIBLE);
            initCameraView();
        }
        return isCanUse;
    }

    private void showNoRecordDialog() {
        // Clearing this flag blocks further clicks and the camera view's pause and destroy calls.
        mIsCameraPrepare = false;
        Dialog dialog = DialogManager.createDialog(FaceRecordActivity.this, new DialogManager.OnDialogClickListener() {
            @Override
            public boolean onClick(int index) {
                FaceRecordActivity.this.finish();
                return true;
            }
        }, getResources().getString(R.string.face_permission_title),
                getResources().getString(R.string.face_permission_content),
                getResources().getString(R.string.dub_back));
        // Not cancelable, so the only way out is the button that closes the screen.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Matches the code used in checkRecordVersion; a granted camera permission goes on to
            // the camera test, and a refusal shows the dialog that closes the screen.
            case 10: {
                mHandler.removeMessages(MSG_PERMISSION);
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.d(TAG, "get 6.0 record permission");
                    checkPermissionNext();

                } else {
                    Logger.e(TAG, "get 6.0 record permission failed,finish RecordActivity");
                    showNoRecordDialog();
                }
            }
        }
    }

    /**
     * Runs on the main thread, so its messages can touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH:
                    refreshPosition();
                    // The loop ends when playback stops, after one last refresh of the position.
                    if (mPlayer.isPlaying()) {
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_TIME);
                    }
                    break;
                case MSG_READY:
                    // Counts down once per second; at 0 it hides the number and starts recording
                    // only if no pause cleared mIsRecord in the meantime.
                    mWaitTime--;
                    if (mWaitTime > 0) {
                        mNumberView.setVisibility(View.VISIBLE);
                        mNumberView.setNumber(mWaitTime);
                        mHandler.sendEmptyMessageDelayed(MSG_READY, 1000);
                    } else {
                        mNumberView.setVisibility(View.GONE);
                        if (mIsRecord) {
                            startRecord();
                        }
                    }
                    break;
                case MSG_PERMISSION:
                    checkPermissionNext();
                    break;
            }
        }

    };

}
